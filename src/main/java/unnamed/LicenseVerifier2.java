/*
 * Checks a license by exchanging an encrypted CPU identifier with a helper process over a socket.
 * On the first call to verifyLicense, under a class lock, it picks a helper executable by OS name
 * and architecture, has HostIdentity verify the file, and launches it with a listen address and
 * the port from getPort. Every call then encrypts the CPU id with a key that fillSeed derives from
 * today's date and fixed characters. It frames the result in 54 bytes, reads a reply of the same
 * size, decrypts it and compares it with the CPU id.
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

public class LicenseVerifier2
{

	private static Character keyChar0;
	private static int port;
	private static boolean initialized;


	private static Character keyChar1;
	private static Character keyChar2;
	private static Character keyChar3;
	private static Character keyChar4;
	private static Character keyChar5;
	private static Character keyChar6;
	private static Character keyChar7;
	private static Character keyChar8;
	private static Character keyChar9;
	private static Character keyChar10;
	private static Character keyChar11;
	/**
	 * fillSeed reads these by index, so key byte i comes from keyChars[i]; for example keyChars[0]
	 * is 'P' and keyChars[1] is 'L'.
	 */
	private static Character[] keyChars;

	static
	{
		keyChar0 = 'L';
		port = 0;
		initialized = false;
		keyChar1 = 'A';
		keyChar2 = 'E';
		keyChar3 = 'P';
		keyChar4 = 'C';
		keyChar5 = 'E';
		keyChar6 = 'H';
		keyChar7 = 'O';
		keyChar8 = 'L';
		keyChar9 = '_';
		keyChar10 = 'D';
		keyChar11 = 'R';
		// key characters in the order used to build the seed
		keyChars = (new Character[] { keyChar3, keyChar0, keyChar1, keyChar4, keyChar2, keyChar6, keyChar7, keyChar8, keyChar10, keyChar5, keyChar11, keyChar9 });
	}

	LicenseVerifier2()
	{
	}

	/**
	 * Reads the port once from the login ini file, with the check repeated inside the lock. A
	 * non-numeric value falls back to 23333, and 0 means the port has not been read yet.
	 */
	private static int getPort()
	{
		if (port == 0)
		    synchronized (LicenseVerifier2.class)
		    {
			if (port == 0)
			{
			    String portStr = IniUtil.getLoginUIIni(Base34Codec8.decodeText("228083137752266629797476"), Base34Codec8.decodeText("208044782196"));
			    if (StringUtil.isNumeric(portStr))
				port = Integer.valueOf(portStr).intValue();
			    else
				port = 23333;
			}
		    }
		return port;
	}

	public final boolean verifyLicense(MBillContext mContext)
	{
		try
		{
		if (!initialized)
		{
		    synchronized (LicenseVerifier2.class)
		    {
			// The flag is checked again inside the lock so two threads cannot both launch the
			// helper; it stays set for the life of the class.
			if (!initialized)
			{
			    String systemProperty = System.getProperty(Base34Codec8.decodeText("3490134879492992357")).toLowerCase();
			    String javadocPath = System.getProperty("os.arch");
			    String path = "";
			    if (systemProperty.contains(Base34Codec8.decodeText("3492375958901454707")) && javadocPath.equalsIgnoreCase("x86"))
				path = HostIdentity.verifyLibraryFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
			    else
				path = HostIdentity.verifyLibraryFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
			    Process process = Runtime.getRuntime().exec("\"" + path + "\"" + " -l "  + "127.0.0.1" + " -e " + getPort());
			    if (DataConstant.isNewDesigner)
				ProcessRegistry.instance.register(process);
			    initialized = true;
			}
		    }
		}
		// From here on, each call opens its own socket and runs the full request/reply exchange.
		String cpuId = HostIdentity.getCpuId();
		Socket s = new Socket(Base34Codec8.decodeText("227581100048964821986865"), getPort());
		s.setSoTimeout(5000);
		OutputStream os = s.getOutputStream();
		String keyStr = cpuId;
		BlockCipher cipher = new BlockCipher();
		byte dstBs[] = new byte[48];
		byte keyBs[] = new byte[17];
		byte srcByte4[] = new byte[48];
		for (int i = 0; i < 48; i++)srcByte4[i] = 0;

		fillSeed(keyBs);
		// The CPU id is copied into a zeroed 48-byte block and terminated with a zero byte, so it
		// must be shorter than 48 bytes.
		System.arraycopy(keyStr.getBytes(), 0, srcByte4, 0, keyStr.length());
		srcByte4[keyStr.length()] = 0;
		cipher.init(keyBs, BlockCipher.DEFAULT_IV, 16, 16);
		cipher.encrypt(srcByte4, dstBs, 48, 0);
		// The frame is 'B','O','F' in bytes 0–2, the 48-byte ciphertext in bytes 3–50 and
		// 'E','O','F' in bytes 51–53.
		byte message[] = new byte[54];
		System.arraycopy(dstBs, 0, message, 3, 48);
		message[0] = 66;
		message[1] = 79;
		message[2] = 70;
		message[51] = 69;
		message[52] = 79;
		message[53] = 70;
		os.write(message);
		InputStream is = s.getInputStream();
		byte buffer[] = new byte[54];
		byte buffer2[] = new byte[48];
		is.read(buffer);
		// The reply is treated as the same 54-byte frame, and only its bytes 3–50 are decrypted
		// with the cipher already initialised for the request.
		System.arraycopy(buffer, 3, buffer2, 0, 48);
		new String(buffer);
		cipher.decrypt(buffer2, dstBs, 48, 0);
		String str = new String(dstBs);
		// The license holds only if the decrypted reply begins with this host's CPU id.
		return str.startsWith(cpuId);
		}
		catch (Throwable e)
		{
			// Any failure, including a read that exceeds the 5000 ms timeout, propagates unchecked
			// instead of returning false.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Builds a 17-byte key: bytes 0–11 are keyChars[i] ANDed with the day of month plus the
	 * zero-based month, bytes 12–15 are 'A' and byte 16 is 0. For example, on 5 March byte 1 is
	 * 'L' (0x4C) & 5 = 4, plus month 2, which gives 6.
	 */
	private static void fillSeed(byte seedBs[])
	{
		Calendar da = new GregorianCalendar();
		Date date = new Date();
		da.setTime(date);
		int year = da.get(Calendar.YEAR);
		int rs = da.get(Calendar.DAY_OF_MONTH);
		byte bit[] = new byte[20];
		bit[3] = (byte)(keyChars[3].charValue() & (byte)rs);
		bit[11] = (byte)(keyChars[11].charValue() & (byte)rs);
		bit[1] = (byte)(keyChars[1].charValue() & (byte)rs);
		bit[10] = (byte)(keyChars[10].charValue() & (byte)rs);

		// The outer loop body runs only for i = 19..22, because i/23 is 0 there. The inner branch
		// fires at j = 36, and repeating it sets bytes 2, 5, 9 and 4 to the same values each time.
		for (int i = 19; i < 26; i++)
		{
		    if (i / 23 != 0)
			continue;
		    for (int j = 24; j < 42; j++) if (j == 36)
		    {
			bit[2] = (byte)(keyChars[2].charValue() & (byte)rs);
			bit[5] = (byte)(keyChars[5].charValue() & (byte)rs);
			bit[9] = (byte)(keyChars[9].charValue() & (byte)rs);
			bit[4] = (byte)(keyChars[4].charValue() & (byte)rs);
		    }

		}

		bit[0] = (byte)(keyChars[0].charValue() & (byte)rs);
		bit[7] = (byte)(keyChars[7].charValue() & (byte)rs);
		bit[6] = (byte)(keyChars[6].charValue() & (byte)rs);
		bit[8] = (byte)(keyChars[8].charValue() & (byte)rs);

		// Each pass continues unless the year is a multiple of 357. When it is, the six increments
		// and six decrements cancel out.
		for (int i = 0; i < year; i++)
		{
		    if (year % 357 != 0)
			continue;
		    for (int j = 0; j < 12; j++)
			if (j % 2 == 0)
			    bit[i]++;
			else
			    bit[i]--;

		}

		// Calendar.MONTH is zero-based, so January adds 0 and December adds 11.
		int month = da.get(Calendar.MONTH);
		for (int i = 0; i < 12; i++)
		    bit[i] += month;

		bit[12] = 65;
		bit[13] = 65;
		bit[14] = 65;
		bit[15] = 65;
		bit[16] = 0;
		System.arraycopy(bit, 0, seedBs, 0, 17);
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
