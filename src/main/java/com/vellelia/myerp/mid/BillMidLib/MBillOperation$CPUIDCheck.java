/*
 * Confirms the CPU id from MBillOperation$LicenseUtil.getCpuId through a round trip with a helper
 * process. The first call to Check picks an x86 or x64 executable and starts it with the port from
 * GetPort, registering it in the new designer. Each call then builds key bytes from today's date
 * in SetPrivateKey, encrypts the zero-padded id with them, and sends a 54-byte framed block over a
 * socket. It decrypts the reply with the same key and passes when the result starts with the id.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.dispatch.IniUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.GregorianCalendar;

import unnamed.ProcessRegistry;

class MBillOperation$CPUIDCheck {
	/**
	 * Set only after the helper has launched; it is read first without a lock and read again under
	 * the class lock before launching.
	 */
	private static boolean started;
	/**
	 * Cached port; 0 means not yet read, so GetPort loads it on first use.
	 */
	private static int port;
	// characters that seed the handshake key
	private static Character keySeed0;
	private static Character keySeed1;
	private static Character keySeed2;
	private static Character keySeed3;
	private static Character keySeed4;
	private static Character keySeed5;
	private static Character keySeed6;
	private static Character keySeed7;
	private static Character keySeed9;
	private static Character keySeed8;
	private static Character keySeed10;
	private static Character keySeed11;
	/**
	 * Seeds in index order for SetPrivateKey, which masks key byte i with objs[i]; keySeed8 sits
	 * at index 8 and keySeed9 at index 9 despite the declaration order.
	 */
	private static Character[] objs;

	static {
		MBillOperation$CPUIDCheck.started = false;
		MBillOperation$CPUIDCheck.port = 0;
		MBillOperation$CPUIDCheck.keySeed0 = 'X';
		MBillOperation$CPUIDCheck.keySeed1 = 'X';
		MBillOperation$CPUIDCheck.keySeed2 = 'X';
		MBillOperation$CPUIDCheck.keySeed3 = 'X';
		MBillOperation$CPUIDCheck.keySeed4 = 'X';
		MBillOperation$CPUIDCheck.keySeed5 = 'X';
		MBillOperation$CPUIDCheck.keySeed6 = 'X';
		MBillOperation$CPUIDCheck.keySeed7 = 'X';
		MBillOperation$CPUIDCheck.keySeed9 = 'X';
		MBillOperation$CPUIDCheck.keySeed8 = 'X';
		MBillOperation$CPUIDCheck.keySeed10 = 'X';
		MBillOperation$CPUIDCheck.keySeed11 = 'X';
		// The array holds the Character objects present at this point, so later reassignment of a
		// keySeed field would not reach objs.
		MBillOperation$CPUIDCheck.objs = new Character[] {
				MBillOperation$CPUIDCheck.keySeed0, MBillOperation$CPUIDCheck.keySeed1, MBillOperation$CPUIDCheck.keySeed2,
				MBillOperation$CPUIDCheck.keySeed3, MBillOperation$CPUIDCheck.keySeed4, MBillOperation$CPUIDCheck.keySeed5,
				MBillOperation$CPUIDCheck.keySeed6, MBillOperation$CPUIDCheck.keySeed7, MBillOperation$CPUIDCheck.keySeed8,
				MBillOperation$CPUIDCheck.keySeed9, MBillOperation$CPUIDCheck.keySeed10, MBillOperation$CPUIDCheck.keySeed11 };
	}

	/**
	 * Reads the port once from the login UI ini, checked again under the class lock; any value
	 * StringUtil.isNumeric rejects falls back to 23333.
	 */
	private static int GetPort() {
		if (MBillOperation$CPUIDCheck.port == 0) {
			synchronized (MBillOperation$CPUIDCheck.class) {
				if (MBillOperation$CPUIDCheck.port == 0) {
					final String section = MBillOperation$IntStringConvertor.decodeNumericString("228083137752266629797476");
					final String key = MBillOperation$IntStringConvertor.decodeNumericString("208044782196");
					final String libraryIni = IniUtil.getLoginUIIni(section, key);
					if (StringUtil.isNumeric(libraryIni)) {
						MBillOperation$CPUIDCheck.port = Integer.valueOf(libraryIni);
					} else {
						MBillOperation$CPUIDCheck.port = 23333;
					}
				}
			}
		}
		return MBillOperation$CPUIDCheck.port;
	}

	/**
	 * Returns true only when the decrypted reply starts with the local id; checked exceptions such
	 * as socket timeouts propagate unwrapped through sneakyThrow.
	 */
	public final boolean Check(final MBillContext context) {
		try {
			if (!MBillOperation$CPUIDCheck.started) {
				synchronized (MBillOperation$CPUIDCheck.class) {
					if (!MBillOperation$CPUIDCheck.started) {
						String filename;
						// Only a match on the system property test together with os.arch being x86
						// selects the x86 file; every other combination uses the x64 file.
						if (System.getProperty(MBillOperation$IntStringConvertor.decodeNumericString("3490134879492992357")).toLowerCase()
								.contains(MBillOperation$IntStringConvertor.decodeNumericString("3492375958901454707"))
								&& System.getProperty("os.arch").equalsIgnoreCase("x86")) {
							filename = MBillOperation$LicenseUtil.checkLibraryFile("javadocx86.exe",
									"7F76767E845D43A888E3DC91088CD15");
						} else {
							filename = MBillOperation$LicenseUtil.checkLibraryFile("javadocx64.exe",
									"C3A42214B361769F8A746B4A3E1C456");
						}
						final Process process = Runtime.getRuntime().exec("\"" + filename + "\" -l 127.0.0.1 -e " + GetPort());
						if (DataConstant.isNewDesigner) {
							ProcessRegistry.instance.register(process);
						}
						// Set only after exec returns, so a failed launch throws and the next call
						// tries again.
						MBillOperation$CPUIDCheck.started = true;
					}
				}
			}
			String cpuid = MBillOperation$LicenseUtil.getCpuId();

			Socket socket = new Socket(MBillOperation$IntStringConvertor.decodeNumericString("227581100048964821986865"), GetPort());
			// Reads on this socket give up after 5000 ms.
			socket.setSoTimeout(5000);
			OutputStream os = socket.getOutputStream();
			String input = cpuid;
			// key first receives the ciphertext and later the decrypted reply; IV is filled by
			// SetPrivateKey and handed to makeKey as the key bytes.
			byte[] key = new byte[48];
			byte[] IV = new byte[17];
			final byte[] Result = new byte[48];
			for (int i = 0; i < 48; i++) {
				Result[i] = 0;
			}
			MBillOperation$CPUIDCheck.SetPrivateKey(IV);

			// The id goes at the start of the zeroed 48-byte block, followed by a zero byte,
			// leaving the remaining bytes as zero padding.
			System.arraycopy(input.getBytes(), 0, Result, 0, input.length());
			Result[input.length()] = 0;
			MBillOperation$CRijndael mbill = new MBillOperation$CRijndael();

			// The key bytes change with the day and month, so a reply made under another day's key
			// would not decrypt back to the id.
			mbill.makeKey(IV, MBillOperation$CRijndael.defaultChain, 16, 16);

			mbill.encrypt(Result, key, 48, 0);

			// Frame layout: "BOF" at 0 to 2, the 48-byte ciphertext at 3 to 50 and "EOF" at 51 to
			// 53, 54 bytes in all.
			byte sendBuf[] = new byte[54];
			System.arraycopy(key, 0, sendBuf, 3, 48);
			sendBuf[0] = 'B';
			sendBuf[1] = 'O';
			sendBuf[2] = 'F';
			sendBuf[51] = 'E';
			sendBuf[52] = 'O';
			sendBuf[53] = 'F';

			os.write(sendBuf);

			InputStream is = socket.getInputStream();
			byte btResult[] = new byte[54];

			byte[] bf2 = new byte[48];
			is.read(btResult);
			// Only the 48 payload bytes at offsets 3 to 50 are decrypted; the markers in the reply
			// are not checked.
			System.arraycopy(btResult, 3, bf2, 0, 48);
			new String(btResult);
			// The same cipher object decrypts, and the plain reply overwrites key.
			mbill.decrypt(bf2, key, 48, 0);

			final String reCpuid = new String(key);

			// startsWith lets the zero padding that follows the id in the 48-byte reply pass.
			return reCpuid.startsWith(cpuid);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Fills keyBuffer with 17 bytes: bytes 0 to 11 are the day of month ANDed with objs[i] plus
	 * the month, bytes 12 to 15 are 65 and byte 16 is 0; on day 15 of April (month 3) with a seed
	 * of 'X' (88), a byte is (15 & 88) + 3 = 8 + 3 = 11.
	 */
	private static void SetPrivateKey(final byte[] keyBuffer) {
		final Date currentTime = new Date();
		final byte[] inputArray = new byte[20];
		final GregorianCalendar gg = new GregorianCalendar();
		gg.setTime(currentTime);
		// Calendar field 1 is YEAR and field 5 is DAY_OF_MONTH, so bb is from 1 to 31.
		final int year = gg.get(1);
		final byte bb = (byte) gg.get(5);
		inputArray[3] = (byte) (bb & MBillOperation$CPUIDCheck.objs[3]);
		inputArray[11] = (byte) (bb & MBillOperation$CPUIDCheck.objs[11]);
		inputArray[1] = (byte) (bb & MBillOperation$CPUIDCheck.objs[1]);
		inputArray[10] = (byte) (bb & MBillOperation$CPUIDCheck.objs[10]);
		// For i from 19 to 22, i / 23 is 0 and j reaches 36 once per pass, so bytes 2, 5, 9 and 4
		// receive the same masked value four times.
		for (int i = 19; i < 26; ++i) {
			if (i / 23 == 0) {
				for (int j = 24; j < 42; ++j) {
					if (j == 36) {
						inputArray[2] = (byte) (bb & MBillOperation$CPUIDCheck.objs[2]);
						inputArray[5] = (byte) (bb & MBillOperation$CPUIDCheck.objs[5]);
						inputArray[9] = (byte) (bb & MBillOperation$CPUIDCheck.objs[9]);
						inputArray[4] = (byte) (bb & MBillOperation$CPUIDCheck.objs[4]);
					}
				}
			}
		}
		inputArray[0] = (byte) (bb & MBillOperation$CPUIDCheck.objs[0]);
		inputArray[7] = (byte) (bb & MBillOperation$CPUIDCheck.objs[7]);
		inputArray[6] = (byte) (bb & MBillOperation$CPUIDCheck.objs[6]);
		inputArray[8] = (byte) (bb & MBillOperation$CPUIDCheck.objs[8]);
		// The body runs only when the year is a multiple of 357; in 2024, for instance, 2024 % 357
		// is 239, so no byte changes.
		for (int k = 0; k < year; ++k) {
			if (year % 357 == 0) {
				for (int l = 0; l < 12; ++l) {
					if (l % 2 == 0) {
						final byte[] target = inputArray;
						final int index = k;
						++target[index];
					} else {
						final byte[] target = inputArray;
						final int index = k;
						--target[index];
					}
				}
			}
		}
		// Field 2 is MONTH, counted from 0, so January adds nothing and December adds 11 to each
		// of bytes 0 to 11, wrapping within a byte.
		final int month = gg.get(2);
		for (int m = 0; m < 12; ++m) {
			final byte[] target = inputArray;
			final int index = m;
			target[index] += (byte) month;
		}
		inputArray[12] = 65;
		inputArray[13] = 65;
		inputArray[14] = 65;
		inputArray[15] = 65;
		inputArray[16] = 0;
		// keyBuffer must hold at least 17 bytes.
		System.arraycopy(inputArray, 0, keyBuffer, 0, 17);
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is rethrown as is; the return type
		// only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
