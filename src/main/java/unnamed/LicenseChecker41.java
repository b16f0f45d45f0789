/*
 * Checks a license by talking to a helper process over a local socket. On the first call it
 * verifies and launches a platform-specific executable. Every call then sends the CPU id,
 * encrypted with a key derived from today's date, and passes only if the decrypted reply begins
 * with that id. The port and the started flag are cached in static fields under double-checked
 * locking on the class, and any failure is rethrown unchecked.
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

public class LicenseChecker41 {

	/**
	 * 0 means the port has not been read yet.
	 */
	private static int cachedPort = 0;

	private static boolean processStarted = false;

	LicenseChecker41() {
	}

	/**
	 * A non-numeric ini value falls back to 23333. A numeric "0" leaves the cache at 0, so the ini
	 * is read again on every call.
	 */
	private static int getPort() {
		if (cachedPort == 0) {
			synchronized (LicenseChecker41.class) {
				if (cachedPort == 0) {
					String portText = IniUtil.getLoginUIIni(StringDecoder.decode("228083137752266629797476"), StringDecoder.decode("208044782196"));
					if (StringUtil.isNumeric(portText))
						cachedPort = Integer.valueOf(portText);
					else {
						cachedPort = 23333;
					}

				}

			}

		}

		return cachedPort;
	}

	public final boolean verifyLicense(MBillContext context) {
		try {
			if (!processStarted) {
				synchronized (LicenseChecker41.class) {
					if (!processStarted) {
						String exePath = null;
						String osName = System.getProperty(StringDecoder.decode("3490134879492992357")).toLowerCase();
						String osArch = System.getProperty("os.arch");
						// The x86 executable is chosen only when both the OS test and the "x86"
						// architecture match; every other combination uses the x64 one.
						if ((osName.contains(StringDecoder.decode("3492375958901454707"))) && (osArch.equalsIgnoreCase("x86"))) {
							exePath = HardwareIdUtil.verifyFileHash("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
						} else {

							exePath = HardwareIdUtil.verifyFileHash("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");

						}

						// processStarted is set only after exec returns. If verification or launch
						// throws, the next call tries again.
						Process process = Runtime.getRuntime().exec("\"" + exePath + "\" -l 127.0.0.1 -e " + getPort());
						if (DataConstant.isNewDesigner)
							ProcessRegistry.instance.register(process);
						processStarted = true;

					}

				}

			}

			String cpuId = HardwareIdUtil.getCpuId();
			Socket socket = new Socket(StringDecoder.decode("227581100048964821986865"), getPort());
			socket.setSoTimeout(5000);
			OutputStream outputStream = socket.getOutputStream();

			BlockCipher cipher = new BlockCipher();
			byte[] cryptBuffer = new byte[48];
			byte[] keyBlock = new byte[17];
			byte[] plainBlock = new byte[48];
			for (int i = 0; i < 48; i++) {
				plainBlock[i] = 0;
			}
			fillKeyBlock(keyBlock);

			// The id must fit in 47 bytes, because the byte after it is set to 0; a 48-byte id
			// throws ArrayIndexOutOfBoundsException.
			System.arraycopy(cpuId.getBytes(), 0, plainBlock, 0, cpuId.length());
			plainBlock[cpuId.length()] = 0;

			cipher.init(keyBlock, BlockCipher.DEFAULT_IV, 16, 16);
			cipher.encrypt(plainBlock, cryptBuffer, 48, 0);

			// 报文格式："BOF" + 48字节密文 + "EOF"
			byte[] request = new byte[54];
			System.arraycopy(cryptBuffer, 0, request, 3, 48);
			request[0] = 66;
			request[1] = 79;
			request[2] = 70;
			request[51] = 69;
			request[52] = 79;
			request[53] = 70;
			outputStream.write(request);

			InputStream inputStream = socket.getInputStream();

			byte[] response = new byte[54];
			byte[] responseBody = new byte[48];

			// A single read fills the buffer. Bytes 3 to 50 are taken as ciphertext without
			// checking the markers, and a short read leaves the rest zero.
			inputStream.read(response);

			System.arraycopy(response, 3, responseBody, 0, 48);
			String rawResponse = new String(response);
			cipher.decrypt(responseBody, cryptBuffer, 48, 0);
			String decrypted = new String(cryptBuffer);

			// True only when the decrypted 48 bytes start with the same CPU id that was sent.
			return decrypted.startsWith(cpuId);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private static Character charA = 'O';

	private static Character charD = 'K';

	private static Character charE;

	private static Character charF;

	private static Character charG;

	private static Character charH;

	private static Character charI;

	private static Character charJ;

	private static Character charK;

	private static Character charL;

	private static Character charM;

	private static Character charN;

	private static Character[] keyChars;

	static {
		charG = 'E';
		charE = 'S';

		charI = 'O';
		charJ = 'F';
		charK = 'T';
		charL = 'M';
		charM = '.';

		charF = 'B';
		charH = 'C';
		charN = 'O';
		// keyChars[n] is the mask that fillKeyBlock ANDs into block[n].
		keyChars = new Character[] { charF, charA, charD, charG, charE, charI, charJ, charK, charM, charH, charN, charL };
	}

	/**
	 * Bytes 0 to 11 are each the day of month ANDed with keyChars at the same index, plus the
	 * zero-based month (March adds 2). Bytes 12 to 15 are 'A' and byte 16 is 0. The key therefore
	 * changes daily. In the year loop, each pass makes six +1 and six -1 steps, so the year never
	 * changes the bytes. The j == 36 branch fills bytes 2, 4, 5 and 9, writing the same values on
	 * each outer pass.
	 */
	private static void fillKeyBlock(byte[] out) {
		Date date = new Date();
		byte block[] = new byte[20];
		byte b;
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		int i = calendar.get(1);
		b = (byte) calendar.get(5);
		block[3] = (byte) (b & keyChars[3].charValue());
		block[11] = (byte) (b & keyChars[11].charValue());
		block[1] = (byte) (b & keyChars[1].charValue());
		block[10] = (byte) (b & keyChars[10].charValue());

		for (int k = 19; k < 26; k++) {
			if (k / 23 == 0) {

				for (int j = 24; j < 42; j++) {
					if (j == 36) {
						block[2] = (byte) (b & keyChars[2].charValue());
						block[5] = (byte) (b & keyChars[5].charValue());

						block[9] = (byte) (b & keyChars[9].charValue());
						block[4] = (byte) (b & keyChars[4].charValue());
					}
				}

			}
		}

		block[0] = (byte) (b & keyChars[0].charValue());
		block[7] = (byte) (b & keyChars[7].charValue());
		block[6] = (byte) (b & keyChars[6].charValue());
		block[8] = (byte) (b & keyChars[8].charValue());

		for (int j = 0; j < i; j++)
			if (i % 357 == 0) {
				for (int k = 0; k < 12; k++)
					if (k % 2 == 0)
						block[j] = (byte) (block[j] + 1);
					else
						block[j] = (byte) (block[j] - 1);
			}
		i = calendar.get(2);
		for (int j = 0; j < 12; j++) {
			block[j] = (byte) (block[j] + i);
		}

		block[12] = 'A';
		block[13] = 'A';
		block[14] = 'A';
		block[15] = 'A';

		block[16] = 0;
		System.arraycopy(block, 0, out, 0, 17);
	}

	// 不声明地抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
