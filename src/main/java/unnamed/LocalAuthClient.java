/*
 * Asks a local helper process whether this machine is licensed. The first call to checkLicense
 * launches a platform-specific helper executable on the configured port. Each call then encrypts
 * the CPU id with a key built from today's date, sends it over a socket and succeeds only if the
 * decrypted reply begins with the same id. The port and the helperStarted flag are static, so the
 * ini lookup and the helper launch each happen once per loaded class, under the class lock.
 * buildDateSeed reads keyChars, which the static initializer must fill before any call.
 */
package unnamed;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dispatch.IniUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.GregorianCalendar;

public class LocalAuthClient {
	private static Character keyChar1 = 'X';
	/**
	 * Zero means not yet read; loadPort fills it on first use and keeps it for the life of the
	 * class.
	 */
	private static int port = 0;
	/**
	 * Set once the helper has been launched and never cleared, so later checks only talk to the
	 * socket.
	 */
	private static boolean helperStarted = false;
	private static Character keyChar2 = 'X';
	private static Character keyChar4;
	private static Character keyChar0;
	private static Character keyChar3;
	private static Character keyChar9;
	private static Character keyChar5;
	private static Character keyChar6;
	private static Character keyChar7;
	private static Character keyChar11;
	private static Character keyChar8;
	private static Character keyChar10;
	/**
	 * Indexed 0 to 11 by the number in each field's name; buildDateSeed reads every slot.
	 */
	private static Character[] keyChars;

	LocalAuthClient() {
	}

	private static int loadPort() {
		// Double-checked under the class lock so that threads calling at the same time on first
		// use read the ini only once.
		if (port == 0) {
			synchronized (LocalAuthClient.class) {
				if (port == 0) {
					String v_portStr = IniUtil.getLoginUIIni(NumericStringCodec.decodeNumericString("228083137752266629797476"), NumericStringCodec.decodeNumericString("208044782196"));
					// A value that is not numeric falls back to 23333; a numeric "0" leaves the
					// field at zero, so the ini is read again on the next call.
					if (StringUtil.isNumeric(v_portStr)) {
						port = Integer.valueOf(v_portStr);
					} else {
						port = 23333;
					}
				}
			}
		}

		return port;
	}

	public final boolean checkLicense(MBillContext context) {
		try {
			String v_cpuId = null;
			String v_exePath = null;
			Process v_process = null;
			// The re-check inside the lock stops two threads from both launching the helper.
			if (!helperStarted) {
				synchronized (LocalAuthClient.class) {
					if (!helperStarted) {
						String v_lowerName = System.getProperty(NumericStringCodec.decodeNumericString("3490134879492992357")).toLowerCase();
						String v_archName = System.getProperty("os.arch");
						// Only an x86 JVM on the matched platform gets the x86 executable; every
						// other combination, including an unmatched platform, uses the x64 build.
						if (v_lowerName.contains(NumericStringCodec.decodeNumericString("3492375958901454707")) && v_archName.equalsIgnoreCase("x86")) {
							v_exePath = MachineIdentity.verifyLibFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
						} else {
							v_exePath = MachineIdentity.verifyLibFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
						}

						v_process = Runtime.getRuntime().exec("\"" + v_exePath + "\" -l 127.0.0.1 -e " + loadPort());
						if (DataConstant.isNewDesigner) {
							ProcessRegistry.instance.register(v_process);
						}

						helperStarted = true;
					}
				}
			}

			v_cpuId = MachineIdentity.getCpuId();
			Socket v_socket = new Socket(NumericStringCodec.decodeNumericString("227581100048964821986865"), loadPort());
			// A read that waits more than five seconds throws, and the catch below rethrows it
			// rather than returning false.
			v_socket.setSoTimeout(5000);
			OutputStream v_socketOut = v_socket.getOutputStream();
			byte[] v_index = new byte[48];
			byte[] v_buffer = new byte[17];
			byte[] v_result = new byte[48];

			int v_len;
			for (v_len = 0; v_len < 48; ++v_len) {
				v_result[v_len] = 0;
			}

			buildDateSeed(v_buffer);
			// The id goes into a zeroed 48-byte block with a NUL after it, so it must be shorter
			// than 48 bytes or the copy throws.
			System.arraycopy(v_cpuId.getBytes(), 0, v_result, 0, v_cpuId.length());
			v_result[v_cpuId.length()] = 0;
			BlockCipher v_aes = new BlockCipher();
			v_aes.makeKey(v_buffer, BlockCipher.ZERO_CHAIN, 16, 16);
			v_aes.encrypt(v_result, v_index, 48, 0);
			// the encrypted payload is framed by "BOF" and "EOF" markers
			byte[] v_packet = new byte[54];
			// The 48 encrypted bytes sit at offset 3, between two 3-byte markers, for 54 bytes in
			// all.
			System.arraycopy(v_index, 0, v_packet, 3, 48);
			v_packet[0] = 66;
			v_packet[1] = 79;
			v_packet[2] = 70;
			v_packet[51] = 69;
			v_packet[52] = 79;
			v_packet[53] = 70;
			v_socketOut.write(v_packet);
			InputStream v_socketIn = v_socket.getInputStream();
			byte[] v_recvBuffer = new byte[54];
			byte[] v_recvPayload = new byte[48];
			v_socketIn.read(v_recvBuffer);
			// The reply uses the same framing; its middle 48 bytes are decrypted into v_index,
			// overwriting the request ciphertext.
			System.arraycopy(v_recvBuffer, 3, v_recvPayload, 0, 48);
			String v_recvStr = new String(v_recvBuffer);
			v_aes.decrypt(v_recvPayload, v_index, 48, 0);
			String v_resultStr = new String(v_index);
			return v_resultStr.startsWith(v_cpuId);
		} catch (Throwable thrown) {
			// Any failure, from launching the helper to reading the reply, escapes as the original
			// throwable without being declared.
			throw sneakyThrow(thrown);
		}
	}

	// derives the 16-byte key from the key characters and the current date
	private static void buildDateSeed(byte[] target) {
		Date now = new Date();
		byte[] v_buf = new byte[20];
		GregorianCalendar v_calendar = new GregorianCalendar();
		v_calendar.setTime(now);
		// Calendar fields 1, 5 and 2 are YEAR, DAY_OF_MONTH and the zero-based MONTH.
		int v_year = v_calendar.get(1);
		int v_day = v_calendar.get(5);
		// Each key character is masked with the day of month, so before the month is added no byte
		// exceeds 31; with the 'X' (88) keys on the 15th, 88 & 15 = 8.
		v_buf[3] = (byte)(keyChars[3].charValue() & v_day);
		v_buf[11] = (byte)(keyChars[11].charValue() & v_day);
		v_buf[1] = (byte)(keyChars[1].charValue() & v_day);
		v_buf[10] = (byte)(keyChars[10].charValue() & v_day);

		int v_i;
		// The loops only gate the block: it runs for outer values 19 to 22 when the inner index
		// reaches 36, each time writing the same four values.
		for (v_i = 19; v_i < 26; ++v_i) {
			if (v_i / 23 == 0) {
				for (int v_j = 24; v_j < 42; ++v_j) {
					if (v_j == 36) {
						v_buf[2] = (byte)(keyChars[2].charValue() & v_day);
						v_buf[5] = (byte)(keyChars[5].charValue() & v_day);
						v_buf[9] = (byte)(keyChars[9].charValue() & v_day);
						v_buf[4] = (byte)(keyChars[4].charValue() & v_day);
					}
				}
			}
		}

		v_buf[0] = (byte)(keyChars[0].charValue() & v_day);
		v_buf[7] = (byte)(keyChars[7].charValue() & v_day);
		v_buf[6] = (byte)(keyChars[6].charValue() & v_day);
		v_buf[8] = (byte)(keyChars[8].charValue() & v_day);

		// Bytes change here only in years divisible by 357, and each inner pass of six increments
		// and six decrements returns the byte to where it started.
		for (v_i = 0; v_i < v_year; ++v_i) {
			if (v_year % 357 == 0) {
				for (int v_j = 0; v_j < 12; ++v_j) {
					if (v_j % 2 == 0) {
						++v_buf[v_i];
					} else {
						--v_buf[v_i];
					}
				}
			}
		}

		int v_month = v_calendar.get(2);

		// The month is added to the first 12 bytes, so the 15 January example stays 8 while 15
		// March gives 10.
		for (v_i = 0; v_i < 12; ++v_i) {
			v_buf[v_i] += v_month;
		}

		// Bytes 12 to 15 are fixed and byte 16 is zero; 17 bytes are copied, so the target must
		// hold at least 17.
		v_buf[12] = 65;
		v_buf[13] = 65;
		v_buf[14] = 65;
		v_buf[15] = 65;
		v_buf[16] = 0;
		System.arraycopy(v_buf, 0, target, 0, 17);
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so the throwable propagates unchanged; the return type
		// only lets callers write throw.
		throw (T) thrown;
	}

	static {
		// Runs after keyChar1 and keyChar2 get their field initializers, since static
		// initialization follows source order, then gathers all twelve characters into keyChars;
		// the valueOf results are discarded.
		Character.valueOf('0');
		Character.valueOf('0');
		keyChar4 = 'X';
		Character.valueOf('0');
		keyChar0 = 'X';
		Character.valueOf('0');
		Character.valueOf('0');
		keyChar3 = 'X';
		Character.valueOf('0');
		Character.valueOf('0');
		keyChar9 = 'X';
		Character.valueOf('0');
		Character.valueOf('0');
		keyChar5 = 'X';
		Character.valueOf('0');
		Character.valueOf('0');
		Character.valueOf('0');
		Character.valueOf('0');
		keyChar6 = 'X';
		Character.valueOf('0');
		keyChar7 = 'X';
		Character.valueOf('0');
		keyChar11 = 'X';
		Character.valueOf('0');
		keyChar8 = 'X';
		Character.valueOf('0');
		keyChar10 = 'X';
		Character.valueOf('0');
		keyChars = new Character[]{keyChar0, keyChar1, keyChar2, keyChar3, keyChar4, keyChar5, keyChar6, keyChar7, keyChar8, keyChar9, keyChar10, keyChar11};
	}
}
