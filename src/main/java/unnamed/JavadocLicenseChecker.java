/*
 * Starts a local helper executable once per JVM and asks it, over a loopback socket, to confirm
 * this machine's CPU id. checkLicense launches the helper under double-checked locking on
 * serverStarted, choosing a 32- or 64-bit file by OS and architecture and passing the port from
 * getPort. It then encrypts the CPU id with a key that fillSeedBytes derives from the current day
 * and month, frames it with three-byte markers, and returns true when the decrypted reply starts
 * with the same CPU id. getPort reads the port once from the login ini file.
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

public class JavadocLicenseChecker {
	private static Character seedCharO = 'X';

	/**
	 * Zero means the port has not been read yet.
	 */
	private static int cachedPort = 0;

	private static boolean serverStarted = false;

	private static Character seedCharK = 'X';

	private static Character seedCharS = 'X';

	private static Character seedCharB = 'X';

	private static Character seedCharE = 'X';

	private static Character seedCharC = 'X';

	private static Character seedCharI = 'X';

	private static Character seedCharF = 'X';

	private static Character seedCharT = 'X';

	private static Character seedCharM = 'X';

	private static Character seedCharDot = 'X';

	private static Character seedCharN = 'X';

	/**
	 * Built at class initialisation in an order that differs from the field declarations;
	 * fillSeedBytes reads it by index 0 to 11.
	 */
	private static Character seedChars[] = { seedCharB, seedCharO, seedCharK,
			seedCharE, seedCharS, seedCharI, seedCharF, seedCharT, seedCharDot,
			seedCharC, seedCharN, seedCharM };

	JavadocLicenseChecker() {

	}

	private static int getPort() {

		if (cachedPort == 0) {

			synchronized (JavadocLicenseChecker.class) {

				// Checked again inside the lock so that only one thread reads the ini file.
				if (cachedPort == 0) { // 双重检查锁定(Double-Checked Locking)

					String port = IniUtil
							.getLoginUIIni(
									RadixCodec4.decodeText("228083137752266629797476"),
									RadixCodec4.decodeText("208044782196"));

					// A value that is not numeric falls back to port 23333.
					if (StringUtil.isNumeric(port)) {
						cachedPort = Integer.valueOf(port).intValue();
					} else {
						cachedPort = 23333;
					}
				}
			}
		}

		return cachedPort;

	}

	public final boolean checkLicense(MBillContext _context) {

		try {

			if (!serverStarted) {

				synchronized (JavadocLicenseChecker.class) {

					if (!serverStarted) {

						String os = System.getProperty(RadixCodec4.decodeText("3490134879492992357")).toLowerCase();

						String arch = System.getProperty("os.arch");

						String licenseAppFile;

						// The x86 executable is chosen only when both the OS-name test and the
						// "x86" architecture match; every other case uses the 64-bit file.
						if (os.contains(RadixCodec4.decodeText("3492375958901454707")) && arch.equalsIgnoreCase("x86")) {

							licenseAppFile = MachineCode4.verifyLibraryFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");

						} else {

							licenseAppFile = MachineCode4.verifyLibraryFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");

						}

						Process licenseServerProcess = Runtime.getRuntime().exec("\"" + licenseAppFile + "\" -l 127.0.0.1 -e " + getPort());

						if (DataConstant.isNewDesigner) {

							ProcessRegistry.instance.register(licenseServerProcess);

						}

						// Set only after exec returns, so a launch that throws leaves it false and
						// the next call tries again.
						serverStarted = true;

					}

				}

			}

			String cpuId = MachineCode4.getCpuId();

			Socket socket = new Socket(RadixCodec4.decodeText("227581100048964821986865"), getPort());

			// Reads on this socket time out after 5 seconds.
			socket.setSoTimeout(5000);

			OutputStream os = socket.getOutputStream();

			BlockCipher bc = new BlockCipher();

			int encryptLength = 48;

			int extLength = 16;

			byte[] encryptBytes = new byte[encryptLength];

			// Sixteen key bytes plus a trailing zero; fillSeedBytes fills all 17.
			byte[] seedBytes = new byte[extLength + 1];

			byte[] srcBytes = new byte[encryptLength];

			for (int i = 0; i < srcBytes.length; i++) {

				srcBytes[i] = 0;

			}

			fillSeedBytes(seedBytes);

			// Copies cpuId.length() bytes and then a terminating zero, so the id must be shorter
			// than 48 single-byte characters.
			System.arraycopy(cpuId.getBytes(), 0, srcBytes, 0, cpuId.length());

			srcBytes[cpuId.length()] = 0; // 以字符串方式

			bc.init(seedBytes, BlockCipher.DEFAULT_IV, extLength, extLength);

			bc.encrypt(srcBytes, encryptBytes, encryptLength, 0);

			// The request is 54 bytes: the header at 0 to 2, the 48 encrypted bytes at 3 to 50,
			// and the trailer at 51 to 53.
			byte[] reqData = new byte[srcBytes.length + 6];

			System.arraycopy(encryptBytes, 0, reqData, 3, srcBytes.length);

			reqData[0] = 'B';

			reqData[1] = 'O';

			reqData[2] = 'F';

			reqData[51] = 'E';

			reqData[52] = 'O';

			reqData[53] = 'F';

			os.write(reqData);

			InputStream is = socket.getInputStream();

			byte[] buf = new byte[48 + 6];

			byte[] srcData = new byte[48];

			// A single read is expected to return a reply with the same layout; its 48 bytes after
			// the header are decrypted.
			is.read(buf);

			System.arraycopy(buf, 3, srcData, 0, srcData.length);

			String head = new String(buf);

			// Decrypts into encryptBytes, reusing the request buffer.
			bc.decrypt(srcData, encryptBytes, encryptBytes.length, 0);

			String rst = new String(encryptBytes);

			return rst.startsWith(cpuId);

		} catch (Throwable e) {

			throw sneakyThrow(e);

		}

	}

	private static void fillSeedBytes(byte[] desBytes) {

		Date date = new Date();

		byte[] seedBytes = new byte[20];

		GregorianCalendar g = new GregorianCalendar();

		g.setTime(date);

		int year = g.get(Calendar.YEAR);

		// The variable month holds the day of the month; every seed byte is masked with it.
		byte month = (byte) g.get(Calendar.DAY_OF_MONTH);

		seedBytes[3] = (byte) (seedChars[3] & month);

		seedBytes[11] = (byte) (seedChars[11] & month);

		seedBytes[1] = (byte) (seedChars[1] & month);

		seedBytes[10] = (byte) (seedChars[10] & month);

		// For j from 19 to 22, the inner loop reaches n == 26 once, so bytes 2, 5, 9 and 4 get the
		// same masked values four times.
		for (int i = 12 + 7, j = i; j < 12 + 14; j++) {

			if (j / 23 == 0)

				for (int m = 6 + 16, n = m; n < 6 + 25; n++) {

					if (n == 6 + 20) {

						seedBytes[2] = (byte) (seedChars[2] & month);

						seedBytes[5] = (byte) (seedChars[5] & month);

						seedBytes[9] = (byte) (seedChars[9] & month);

						seedBytes[4] = (byte) (seedChars[4] & month);

					}
				}
		}

		seedBytes[0] = (byte) (seedChars[0] & month);

		seedBytes[7] = (byte) (seedChars[7] & month);

		seedBytes[6] = (byte) (seedChars[6] & month);

		seedBytes[8] = (byte) (seedChars[8] & month);

		for (int i = 0, j = i; j < year; j++) {

			if (year % 357 == 0) {

				for (int m = 0, n = m; n < 8 + 4; n++) {

					if (n % 2 == 0) {

						seedBytes[j]++;

					} else {

						seedBytes[j]--;

					}
				}
			}
		}

		// Calendar.MONTH counts from zero, so in March 2 is added to each of the first 12 bytes.
		int m = g.get(Calendar.MONTH);

		for (int i = 0, j = i; j < 12; j++) {

			seedBytes[j] += m;

		}

		// Bytes 12 to 15 are fixed and byte 16 is zero; all 17 are copied, so desBytes needs at
		// least 17 bytes.
		seedBytes[12] = 'A';

		seedBytes[13] = 'A';

		seedBytes[14] = 'A';

		seedBytes[15] = 'A';

		seedBytes[16] = 0;

		System.arraycopy(seedBytes, 0, desBytes, 0, 17);

	}

	// 原样抛出受检异常，无需在方法上声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
