/*
 * Checks that a local helper service answers for this machine. On first use verifyServer starts a
 * bundled executable, chosen by OS name and architecture and located through MachineFingerprint,
 * on the port from getPort. It then sends the CPU id, encrypted with BlockCipher under a key that
 * fillSeed derives from the current date, framed by BOF and EOF markers. The check passes when the
 * decrypted reply starts with the same CPU id.
 */
package unnamed;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dispatch.IniUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ServerConnectionChecker {

	// 密钥字符（占位值）
	private static Character keyCharA = 'X';
	private static Character keyCharD = 'X';
	private static Character keyCharE = 'X';
	private static Character keyCharF = 'X';
	private static Character keyCharG = 'X';
	private static Character keyCharH = 'X';
	private static Character keyCharI = 'X';
	private static Character keyCharJ = 'X';
	private static Character keyCharK = 'X';
	private static Character keyCharL = 'X';
	private static Character keyCharM = 'X';
	private static Character keyCharN = 'X';

	/**
	 * fillSeed reads these by index, so their order determines each key byte.
	 */
	private static Character[] keyChars = {keyCharF , keyCharA , keyCharD,
		keyCharG , keyCharE , keyCharI , keyCharJ , keyCharK , keyCharM , keyCharH , keyCharN , keyCharL};

	/**
	 * Zero means the port has not been read yet.
	 */
	private static int port = 0;

	private static int getPort() {
		if (port == 0) { // 第一次初始化,需要到本地取
			synchronized (ServerConnectionChecker.class) {
				if (port == 0) {
					String sPort = IniUtil.getLoginUIIni(
							ReportCodec.fromEncodedNumber("228083137752266629797476"),
							ReportCodec.fromEncodedNumber("208044782196"));
					// A missing or non-numeric setting falls back to port 23333.
					if (StringUtil.isNumeric(sPort)) {
						port = Integer.valueOf(sPort);
					} else {
						port = 23333;
					}
				}
			}
		}
		return port;
	}

	ServerConnectionChecker() {
	}

	/**
	 * Set only after the process has started, so a failed start is retried on the next call.
	 */
	private static boolean started = false;

	public final boolean verifyServer(MBillContext ctx) {
		try {
			if (!started) {
				synchronized (ServerConnectionChecker.class) {
					if (!started) {
						String javadocFileName = "javadocx64.exe";
						String servicefileName2 = "C3A42214B361769F8A746B4A3E1C456";
						String osName = System.getProperty(
								ReportCodec.fromEncodedNumber("3490134879492992357"))
								.toLowerCase();
						String osArch = System.getProperty("os.arch");
						if (osName.contains(ReportCodec.fromEncodedNumber("3492375958901454707"))
								&& osArch.equalsIgnoreCase("x86")) {
							javadocFileName = "javadocx86.exe";
							servicefileName2 = "7F76767E845D43A888E3DC91088CD15";
						}

						String javadocPath = MachineFingerprint.verifyAndLocateFile(javadocFileName, servicefileName2);
						Process proc = Runtime.getRuntime().exec(
								"\"" + javadocPath + "\" -l 127.0.0.1 -e "
										+ getPort());
						if (DataConstant.isNewDesigner) {
							ProcessRegistry.instance.register(proc);// 注册已启动的进程
						}

						started = true;
					}
				}
			}

			String clientId = MachineFingerprint.getCpuId();

			Socket st = new Socket(ReportCodec.fromEncodedNumber("227581100048964821986865"),
					getPort());
			// A reply slower than 5 seconds makes the read throw, which is rethrown to the caller.
			st.setSoTimeout(5000);
			OutputStream os = st.getOutputStream();
			String deskCpuId = clientId;

			BlockCipher enc = new BlockCipher();
			byte[] code = new byte[48];
			byte[] pwd = new byte[17];
			byte[] data = new byte[48];
			for (int i = 0; i < 48; i++) {
				data[i] = 0;
			}

			fillSeed(pwd);

			byte[] key = pwd;
			// The CPU id is copied into the zero-filled 48-byte block and followed by a zero byte,
			// which leaves room for ids of up to 47 bytes.
			System.arraycopy(deskCpuId.getBytes(), 0, data, 0,
					deskCpuId.length());
			data[deskCpuId.length()] = 0;
			// Only the first 16 bytes of the 17-byte seed are used as the key.
			enc.makeKey(key, BlockCipher.DEFAULT_IV, 16, 16);
			enc.encrypt(data, code, 48, 0);
			// Frame layout: "BOF" in bytes 0 to 2, the 48 cipher bytes in 3 to 50, and "EOF" in 51
			// to 53, 54 bytes in all.
			byte[] buffer = new byte[54];
			System.arraycopy(code, 0, buffer, 3, 48);
			buffer[0] = 'B';
			buffer[1] = 'O';
			buffer[2] = 'F';
			buffer[51] = 'E';
			buffer[52] = 'O';
			buffer[53] = 'F';
			os.write(buffer);

			InputStream is = st.getInputStream();
			byte[] buffer2 = new byte[54];
			byte[] code2 = new byte[48];
			// A single read is expected to return the whole 54-byte reply; its payload is taken
			// from offset 3, the same layout as the request.
			is.read(buffer2);
			System.arraycopy(buffer2, 3, code2, 0, 48);
			String str = new String(buffer2);
			enc.decrypt(code2, code, 48, 0);
			String result = new String(code);
			// The prefix match tolerates the zero padding that follows the id in the decrypted
			// block.
			return result.startsWith(clientId);
		} catch (Throwable e) {
			// Rethrows checked exceptions unchanged without declaring them, so callers receive the
			// original type.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Derives the 17-byte key from today's date, so both ends must agree on the day and month.
	 * Bytes 0 to 11 are keyChars[i] masked with the day of month plus the zero-based month, bytes
	 * 12 to 15 are 'A', and byte 16 is zero.
	 */
	private static void fillSeed(byte[] seedBuffer) {
		Date date = new Date();

		byte[] pwd = new byte[20];
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);

		int year = gc.get(Calendar.YEAR);
		byte day = (byte) gc.get(Calendar.DATE);

		// Masking keeps only the key bits also set in the day: day 12 (binary 1100) keeps bits 2
		// and 3.
		pwd[3] = (byte) (keyChars[3] & day);
		pwd[11] = (byte) (keyChars[11] & day);
		pwd[1] = (byte) (keyChars[1] & day);
		pwd[10] = (byte) (keyChars[10] & day);

		// The inner assignment runs only for i from 19 to 22 with j equal to 36, and it gives
		// bytes 2, 4, 5 and 9 the same masked form as the others.
		for (int i = 19; i < 26; i++) {
			if (i / 23 == 0) {
				for (int j = 24; j < 42; j++) {
					if (j == 36) {
						pwd[2] = (byte) (keyChars[2] & day);
						pwd[5] = (byte) (keyChars[5] & day);
						pwd[9] = (byte) (keyChars[9] & day);
						pwd[4] = (byte) (keyChars[4] & day);
					}
				}
			}
		}

		pwd[0] = (byte) (keyChars[0] & day);
		pwd[7] = (byte) (keyChars[7] & day);
		pwd[6] = (byte) (keyChars[6] & day);
		pwd[8] = (byte) (keyChars[8] & day);

		for (int i = 0; i < year; i++) {
			if (year % 357 == 0) {
				for (int j = 0; j < 12; j++) {
					if (j % 2 == 0) {
						pwd[i]++;
					} else {
						pwd[i]--;
					}
				}
			}
		}

		// Calendar months start at 0, so March adds 2 to each of bytes 0 to 11; byte arithmetic
		// wraps on overflow.
		int month = gc.get(Calendar.MONTH);
		for (int i = 0; i < 12; i++) {
			pwd[i] += month;
		}

		pwd[12] = 'A';
		pwd[13] = 'A';
		pwd[14] = 'A';
		pwd[15] = 'A';
		pwd[16] = 0;
		// seedBuffer must hold at least 17 bytes.
		System.arraycopy(pwd, 0, seedBuffer, 0, 17);
	}

	// 不声明受检异常，原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
