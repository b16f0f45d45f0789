/*
 * Checks a license over TCP with a helper executable that it launches on the first successful
 * call. The CPU id is encrypted under a key built from today's date, framed and sent; the reply is
 * decrypted and compared with that id. getPort reads the port from the login ini and caches it.
 * buildKeyBlock derives the 17-byte key from the static keyChars table. sneakyThrow rethrows any
 * failure unwrapped. The port and the server-start flag both use double-checked locking on the
 * class object.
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

public class LicenseChecker85
{
	private static Character keySecond = Character.valueOf('X');
	private static int cachedPort = 0;
	private static boolean serverStarted = false;
	private static Character keyThird = Character.valueOf('X');
	private static Character keyFifth = Character.valueOf('X');
	private static Character keyFirst = Character.valueOf('X');
	private static Character keyFourth = Character.valueOf('X');
	private static Character keyTenth = Character.valueOf('X');
	private static Character keySixth = Character.valueOf('X');
	private static Character keySeventh = Character.valueOf('X');
	private static Character keyEighth = Character.valueOf('X');
	private static Character keyTwelfth = Character.valueOf('X');
	private static Character keyNinth = Character.valueOf('X');
	private static Character keyEleventh = Character.valueOf('X');
	/**
	 * All twelve key characters start as 'X'; buildKeyBlock reads them only through this array, by
	 * index 0–11.
	 */
	private static Character[] keyChars = { keyFirst, keySecond, keyThird, keyFourth, keyFifth, keySixth, keySeventh, keyEighth, keyNinth, keyTenth, keyEleventh, keyTwelfth };

	LicenseChecker85()
	{
	}

	/**
	 * The port is 23333 when the ini value is not numeric. Zero also marks not-yet-read, so a
	 * configured 0 is read again on every call.
	 */
	private static int getPort() {
		if (cachedPort == 0)
			synchronized (LicenseChecker85.class)
			{
				if (cachedPort == 0)
				{
					String portStr = IniUtil.getLoginUIIni(Base34Codec4.decodeDecimalText("228083137752266629797476"), Base34Codec4.decodeDecimalText("208044782196"));
					if (StringUtil.isNumeric(portStr)) {
						cachedPort = Integer.valueOf(portStr).intValue();
					} else {
						cachedPort = 23333;
					}
				}
			}
		return cachedPort;
	}

	public final boolean verifyLicense(MBillContext context)
	{
		try
		{
			if (!serverStarted) {
				synchronized (LicenseChecker85.class)
				{
					if (!serverStarted)
					{
						String javadocPath;
						String osName = System.getProperty(Base34Codec4.decodeDecimalText("3490134879492992357")).toLowerCase();
						String archVal = System.getProperty("os.arch");
						// The x86 build is chosen only when the decoded OS fragment matches and
						// os.arch equals x86 ignoring case; anything else gets the x64 build.
						if ((osName.contains(Base34Codec4.decodeDecimalText("3492375958901454707"))) && (archVal.equalsIgnoreCase("x86"))) {
							javadocPath = MachineIdentifier2.verifyLibFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
						} else {
							javadocPath = MachineIdentifier2.verifyLibFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
						}
						Process process = Runtime.getRuntime().exec("\"" + javadocPath + "\" " + "-l" + " " + "127.0.0.1" + " " + "-e" + " " + getPort());
						if (DataConstant.isNewDesigner)
						{
							ProcessRegistry.instance.register(process);
						}
						// Set only after exec returns, so a failed launch is tried again on the
						// next call.
						serverStarted = true;
					}
				}
			}
			String javadocCode = MachineIdentifier2.getCpuId();
			Socket socket = new Socket(Base34Codec4.decodeDecimalText("227581100048964821986865"), getPort());
			// A read that waits over 5 seconds throws, and that exception is rethrown unchanged.
			socket.setSoTimeout(5000);
			OutputStream outputStream = socket.getOutputStream();
			String locowPlain = javadocCode;

			BlockCipher cipher = new BlockCipher();
			byte[] cipherText = new byte[48];

			byte[] keyBlock = new byte[17];
			byte[] plaintext = new byte[48];

			for (int i = 0; i < plaintext.length; i++) {
				plaintext[i] = 0;
			}
			buildKeyBlock(keyBlock);
			// The CPU id is copied into the zeroed buffer and ends in a zero byte, so it must fit
			// in 47 bytes.
			System.arraycopy(locowPlain.getBytes(), 0, plaintext, 0, locowPlain.length());
			plaintext[locowPlain.length()] = 0;
			cipher.init(keyBlock, BlockCipher.DEFAULT_IV, 16, 16);
			cipher.encrypt(plaintext, cipherText, 48, 0);
			// The frame is 54 bytes: three fixed marker bytes, the 48-byte ciphertext at offset 3,
			// then three closing marker bytes at 51–53.
			byte[] opcode = new byte[48 + 6];
			System.arraycopy(cipherText, 0, opcode, 3, 48);
			opcode[0] = 66;
			opcode[1] = 79;
			opcode[2] = 70;
			opcode[51] = 69;
			opcode[52] = 79;
			opcode[53] = 70;
			outputStream.write(opcode);
			InputStream inputStream = socket.getInputStream();
			byte[] response = new byte[48 + 6];
			byte[] responseCipher = new byte[48];
			inputStream.read(response);
			// Bytes 3–50 of the reply are taken as ciphertext, mirroring the request frame, and
			// are decrypted into the request's ciphertext buffer.
			System.arraycopy(response, 3, responseCipher, 0, 48);
			new String(response);
			cipher.decrypt(responseCipher, cipherText, 48, 0);
			String decrypted = new String(cipherText);
			return decrypted.startsWith(javadocCode);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Key bytes 0–11 are keyChars[i] ANDed with the day of month plus the zero-based month; bytes
	 * 12–15 are 65 and byte 16 is zero. On 25 June, 'X' (88) & 25 = 24, plus month 5 gives 29.
	 */
	private static void buildKeyBlock(byte[] keyOut)
	{
		Date A = new Date();
		byte[] B = new byte[20];

		int k = 0;

		int i = 0;
		int j = 0;

		int l = 0;
		int n4 = 0;
		int D1 = 0;
		int D2 = 0;

		int i2 = 0;
		int c = 0;
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(A);

		// Calendar fields 1, 2 and 5 are YEAR, MONTH (zero-based) and DAY_OF_MONTH.
		int year = gc.get(1);
		int month = gc.get(2);
		int e1 = gc.get(5);

		int d = e1;
		n4 = 3;
		D1 = 11;

		B[n4] = (byte)(keyChars[3].charValue() & d);
		B[D1] = (byte)(keyChars[11].charValue() & d);

		n4 = 1;
		D2 = 10;

		B[n4] = (byte)(keyChars[1].charValue() & d);
		B[D2] = (byte)(keyChars[10].charValue() & d);

		n4 = 2;
		D2 = 9;
		i2 = 5;
		c = 4;

		// The assignments fire only at k == 36 for i from 19 to 22, and they write indices 2, 5, 9
		// and 4 with the same values each time.
		for (i = 19; i < 26; i++) {
			j = i / 23;
			if (j == 0) {
				for (k = 24; k < 42; k++) {
					l = k == 36 ? 1 : 0;
					if (l != 0) {
						B[n4] = (byte)(keyChars[2].charValue() & d);
						B[i2] = (byte)(keyChars[5].charValue() & d);
						B[D2] = (byte)(keyChars[9].charValue() & d);
						B[c] = (byte)(keyChars[4].charValue() & d);
					}
				}
			}
		}
		n4 = 0;
		D2 = 7;
		i2 = 6;
		c = 8;

		B[n4] = (byte)(keyChars[0].charValue() & d);
		B[D2] = (byte)(keyChars[7].charValue() & d);
		B[i2] = (byte)(keyChars[6].charValue() & d);
		B[c] = (byte)(keyChars[8].charValue() & d);

		// Acts only when the year is a multiple of 357; otherwise no byte changes here.
		for (l = 0; l < year; l++) {
			n4 = year % 357 == 0 ? 1 : 0;
			if (n4 != 0) {
				for (D2 = 0; D2 < 12; D2++) {
					i2 = D2 % 2 == 0 ? 1 : 0;
					if (i2 != 0) {
						B[l] = (byte)(B[l] + 1);
					} else {
						B[l] = (byte)(B[l] - 1);
					}
				}
			}
		}
		for (l = 0; l < 12; l++) {
			B[l] = (byte)(B[l] + month);
		}
		B[12] = 65;
		B[13] = 65;
		B[14] = 65;
		B[15] = 65;
		B[16] = 0;
		System.arraycopy(B, 0, keyOut, 0, 17);
	}

	// 不声明受检异常而将其原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast lets a checked exception leave verifyLicense without a throws clause;
		// the declared return value is never produced.
		throw (T) thrown;
	}
}
