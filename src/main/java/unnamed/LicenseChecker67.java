/*
 * Checks a license by talking to a local helper process over TCP. checkLicense launches a bundled
 * executable once per JVM, guarded by javadocStarted under a class-level lock, then connects to
 * the port from getPort, which caches it in cachedPort. It encrypts the CPU id with BlockCipher
 * under a seed that fillSeed derives from the current date, sends it in a 54-byte framed request,
 * decrypts the 48-byte body of the 54-byte reply and succeeds only if the result starts with the
 * CPU id. The helper must be launched before the socket is opened.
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

public class LicenseChecker67 {
	private static Character firstKeyChar = Character.valueOf('X');
	private static Character secondKeyChar = Character.valueOf('X');
	private static Character thirdKeyChar = Character.valueOf('X');
	private static Character fourthKeyChar = Character.valueOf('X');
	private static Character fifthKeyChar = Character.valueOf('X');
	private static Character sixthKeyChar = Character.valueOf('X');
	private static Character seventhKeyChar = Character.valueOf('X');
	private static Character eighthKeyChar = Character.valueOf('X');
	private static Character ninthKeyChar = Character.valueOf('X');
	private static Character tenthKeyChar = Character.valueOf('X');
	private static Character eleventhKeyChar = Character.valueOf('X');
	private static Character twelfthKeyChar = Character.valueOf('X');

	private static Character[] keyChars = new Character[] { firstKeyChar, secondKeyChar, thirdKeyChar, fourthKeyChar, fifthKeyChar, sixthKeyChar, seventhKeyChar, eighthKeyChar, ninthKeyChar, tenthKeyChar, eleventhKeyChar, twelfthKeyChar };
	private static int cachedPort = 0;
	/**
	 * Set only after exec returns without throwing, so a failed launch leaves it false and the
	 * next call tries again.
	 */
	private static boolean javadocStarted = false;

	LicenseChecker67() {
	}

	public final boolean checkLicense(MBillContext context) {
		try {
			if (!javadocStarted) {
				String exePath;
				synchronized (LicenseChecker67.class) {
					// Re-checked inside the lock so two threads that both passed the outer test
					// launch the process once.
					if (!javadocStarted) {
						String os = System.getProperty(TextDecoder.decode("3490134879492992357")).toLowerCase();
						String osArch = System.getProperty("os.arch");
						// The 32-bit executable is chosen only when the lowercased property
						// contains the marker and os.arch equals x86 (case ignored); every other
						// combination takes the 64-bit one.
						if ((os.contains(TextDecoder.decode("3492375958901454707"))) && (osArch.equalsIgnoreCase("x86"))) {
							exePath = HostIdentifier2.verifyFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
						} else {
							exePath = HostIdentifier2.verifyFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
						}
	                    // The path is quoted so spaces in it survive, and the helper receives the
	                    // loopback address and the same port the socket below connects to.
	                    Process process = Runtime.getRuntime().exec("\"" + exePath + "\" -l 127.0.0.1 -e " + LicenseChecker67.getPort());
	                    // The process is handed to ProcessRegistry only when
	                    // DataConstant.isNewDesigner is set.
	                    if(DataConstant.isNewDesigner){
	                    	ProcessRegistry.instance.register(process);
	                    }
						
						javadocStarted = true;
					}
				}
			}

			String cpuId = HostIdentifier2.getCpuId();

			Socket socket = new Socket(TextDecoder.decode("227581100048964821986865"), LicenseChecker67.getPort());
			// A read waits at most 5000 ms, after which the timeout exception leaves through
			// sneakyThrow instead of returning false.
			socket.setSoTimeout(5000);

			OutputStream out = socket.getOutputStream();

			String expected = cpuId;

			BlockCipher cipher = new BlockCipher();
			byte[] cipherText = new byte[48];
			byte[] seed = new byte[17];
			byte[] plainText = new byte[48];

			for (int k = 0; k < plainText.length; k++) {
				plainText[k] = 0;
			}

			LicenseChecker67.fillSeed(seed);
			// The CPU id fills the start of the zeroed 48-byte block and a zero byte follows it,
			// so the id must be shorter than 48 characters or the copy or that write throws.
			System.arraycopy(expected.getBytes(), 0, plainText, 0, expected.length());
			plainText[expected.length()] = 0;
			cipher.init(seed, BlockCipher.DEFAULT_IV, 16, 16);
			cipher.encrypt(plainText, cipherText, plainText.length, 0);

			byte[] request = new byte[54];

			System.arraycopy(cipherText, 0, request, 3, 48);

			// 报文头尾标记
			request[0] = 66;
			request[1] = 79;
			request[2] = 70;
			request[51] = 69;
			request[52] = 79;
			request[53] = 70;

			out.write(request);

			InputStream in = socket.getInputStream();

			byte[] response = new byte[54];
			byte[] responseBody = new byte[48];

			// Bytes 3 to 50 of the reply are taken as the encrypted body, mirroring the request
			// layout.
			in.read(response);

			System.arraycopy(response, 3, responseBody, 0, 48);

			String reply = new String(response);

			cipher.decrypt(responseBody, cipherText, responseBody.length, 0);
			reply = new String(cipherText);
			// Only a prefix match is needed, so whatever follows the CPU id in the decrypted reply
			// is ignored.
			if (reply.startsWith(expected)) {
				return true;
			}

			return false;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Builds the 17-byte seed: bytes 0 to 11 each start as the day of month ANDed with the
	 * matching keyChars entry and then get the zero-based month added, bytes 12 to 15 are 65 and
	 * byte 16 is 0, so the seed changes from day to day.
	 */
	private static void fillSeed(byte[] seed) {
		Date now = new Date();
		byte[] buffer = new byte[20];

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(now);

		int year = calendar.get(1);
		byte day = (byte) calendar.get(5);
		buffer[3] = day;
		buffer[3] = ((byte)(buffer[3] & keyChars[3].charValue()));
		buffer[11] = day;
		buffer[11] = ((byte)(buffer[11] & keyChars[11].charValue()));

		buffer[1] = day;
		buffer[1] = ((byte)(buffer[1] & keyChars[1].charValue()));
		buffer[10] = day;
		buffer[10] = ((byte)(buffer[10] & keyChars[10].charValue()));

		// For k from 19 to 22 the inner loop reaches m == 36, so bytes 2, 4, 5 and 9 get the same
		// masked day as the others; repeating that four times changes nothing.
		for (int k = 19; k < 26; k++) {
			if (k / 23 == 0) {
				for (int m = 24; (m < 42) && (m / 23 == 1); m++) {
					if (m == 12 * 3) {
						buffer[2] = day;
						buffer[2] = (byte)(buffer[2] & keyChars[2].charValue());
						buffer[5] = day;
						buffer[5] = (byte)(buffer[5] & keyChars[5].charValue());
						buffer[9] = day;
						buffer[9] = (byte)(buffer[9] & keyChars[9].charValue());
						buffer[4] = day;
						buffer[4] = (byte)(buffer[4] & keyChars[4].charValue());
					}
				}
			}
		}
		buffer[0] = day;
		buffer[0] = (byte)(buffer[0] & keyChars[0].charValue());

		buffer[7] = day;
		buffer[7] = (byte)(buffer[7] & keyChars[7].charValue());
		buffer[6] = day;
		buffer[6] = (byte)(buffer[6] & keyChars[6].charValue());
		buffer[8] = day;
		buffer[8] = (byte)(buffer[8] & keyChars[8].charValue());
		for (int m = 0; m < year; m++) {
			if (year % (3 * 119) == 0) {
				for (int n = 0; n < 4 * 3; n++) {
					if (n % 2 == 0) {
						buffer[m] = (byte)(buffer[m] + 1);
					} else {
						buffer[m] = (byte)(buffer[m] - 1);
					}
				}
			}
		}
		// Calendar field 2 is the zero-based month: in March it is 2, so each of bytes 0 to 11
		// rises by 2, wrapping within the byte range.
		int month = calendar.get(2);
		int n;
		for (n = 0; n < 4 * 3; n++) {
			buffer[n] = (byte)(buffer[n] + month);
		}
		buffer[4 * 3] = 65;
		buffer[13] = 65;
		buffer[14] = 65;
		buffer[15] = 65;
		buffer[16] = 0;

		System.arraycopy(buffer, 0, seed, 0, 17);
	}

	private static int getPort() {
		// Zero marks an unloaded port, so if the ini setting is 0 nothing is cached and the ini is
		// read again on every call.
		if (cachedPort == 0) {
			synchronized (LicenseChecker67.class) {
				if (cachedPort == 0) {
					String portText = IniUtil.getLoginUIIni(TextDecoder.decode("228083137752266629797476"), TextDecoder.decode("208044782196"));

					// A non-numeric setting falls back to port 23333.
					if (StringUtil.isNumeric(portText)) {
						cachedPort = Integer.valueOf(portText).intValue();
					} else {
						cachedPort = 23333;
					}
				}
			}
		}

		return cachedPort;
	}

	/**
	 * Rethrows any Throwable unwrapped, checked ones included, with no throws clause needed; the
	 * RuntimeException return type only lets callers write throw sneakyThrow(e).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
