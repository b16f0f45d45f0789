/*
 * Checks a license by starting a local helper process once, then swapping an encrypted CPU-id
 * packet with it over a socket. The first successful call to checkLicense picks a helper by
 * platform, gets its path from HardwareFingerprint.verifyLicenseFile, launches it with the port
 * from getPort, and sets needSeat so later calls skip the launch. Each call then encrypts the CPU
 * id under a key built from the current date, frames it in a 54-byte packet, and passes only if
 * the decrypted reply starts with the same id. Any failure is rethrown unchecked.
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

public class LicenseChecker29
{
	private static Character keyC0 = 'O';
	/**
	 * Zero means the port has not been read yet; getPort caches the value here.
	 */
	private static int port=0;
	/**
	 * Becomes true once the helper has been launched, so later calls go straight to the socket
	 * exchange.
	 */
	private static boolean needSeat=false;
	private static Character keyC1 = 'K';
	private static Character keyC2 = 'S';
	private static Character keyC3 = 'B';
	private static Character keyC4 = 'E';
	private static Character keyC5 = 'C';
	private static Character keyC6 = 'O';
	private static Character keyC7 = 'F';
	private static Character keyC8 = 'T';
	private static Character keyC9 = 'M';
	private static Character keyC10 = '.';
	private static Character keyC11 = 'O';
	
	// 生成日期密钥所用的字符表
	private static Character[] keys=new Character[12];

	/**
	 * Fills keys in a fixed permuted order, e.g. keys[0] is keyC3 ('B') and keys[1] is keyC0
	 * ('O'); buildDateKey masks byte i of its key with keys[i].
	 */
	static
	{
		keys[0]=keyC3;
		keys[1]=keyC0;
		keys[2]=keyC1;
		keys[3]=keyC4;
		keys[4]=keyC2;
		keys[5]=keyC6;
		keys[6]=keyC7;
		keys[7]=keyC8;
		keys[8]=keyC10;
		keys[9]=keyC5;
		keys[10]=keyC11;
		keys[11]=keyC9;
	}

	LicenseChecker29()
	{
	}
		
	/**
	 * Double-checked under the class lock so the setting is read once; a non-numeric setting falls
	 * back to 23333.
	 */
	private static int getPort()
	{
		if(port==0)
		{
			synchronized(LicenseChecker29.class)
			{
				if(port==0)
				{
					String portStr=null;
					final String s = BigIntCodec2.decodeText("228083137752266629797476");
					final String s2= BigIntCodec2.decodeText("208044782196");
					portStr= IniUtil.getLoginUIIni(s, s2);

					if(StringUtil.isNumeric(portStr))
					{
						port=Integer.valueOf(portStr);
					}
					else
					{
						port=23333;
					}
				}
			}
		}
		
		
		return port;
	}
	
	public final boolean checkLicense(final MBillContext context)
	{
		try
		{
			if(!needSeat)
			{
				synchronized (LicenseChecker29.class)
				{
					if(!needSeat)
					{
						final String property = System.getProperty(BigIntCodec2.decodeText("3490134879492992357")).toLowerCase();
						final String property2 = System.getProperty("os.arch");
						String filePath;
						// The x86 helper is chosen only when the first property contains the
						// decoded text and os.arch equals x86 ignoring case; every other platform
						// gets the x64 helper.
						if(property.contains(BigIntCodec2.decodeText("3492375958901454707")) && property2.equalsIgnoreCase("x86"))
						{
							filePath=HardwareFingerprint.verifyLicenseFile
									(
												"javadocx86.exe"
											  , "7F76767E845D43A888E3DC91088CD15"
											  );	
						}
						else
						{
							filePath=HardwareFingerprint.verifyLicenseFile
									(
												"javadocx64.exe"
											  , "C3A42214B361769F8A746B4A3E1C456"
											  );
						}
						// The path is quoted so spaces in it survive, and the helper gets the same
						// port that the socket below connects to.
						final Process exec = Runtime.getRuntime().exec(new StringBuilder("\"").append(filePath).append("\" -l 127.0.0.1 -e ").append(getPort()).toString());
						if(DataConstant.isNewDesigner)
						{
							ProcessRegistry.instance.register(exec);
						}
						
						// Set only after exec returns; if anything before it throws, the flag
						// stays false and the next call retries the launch.
						needSeat=true;
					}
				}
			}
			String duck = HardwareFingerprint.getCpuId();
			final Socket socket = new Socket(BigIntCodec2.decodeText("227581100048964821986865"), getPort());
			// Reads block for at most 5 seconds; a timeout surfaces through rethrow.
			socket.setSoTimeout(5000);
			final OutputStream outputStream = socket.getOutputStream();
			final String peek = duck;
			final BlockCipher cipher = new BlockCipher();
			final byte[] encrypted = new byte[48];
			final byte[] dateKey = new byte[17];
			final byte[] plain = new byte[48];
			for (int i = 0; i < 48; ++i) plain[i] = 0;
		
			buildDateKey(dateKey);
			// The CPU id must be shorter than 48 characters, because a zero terminator is written
			// right after it inside the 48-byte block.
			System.arraycopy(peek.getBytes(), 0, plain, 0, peek.length());
			plain[peek.length()] = 0;
			cipher.init(dateKey, BlockCipher.DEFAULT_IV, 16, 16);
			cipher.encrypt(plain, encrypted, 48, 0);
			final byte[] packet = new byte[54];
			// Layout is a 3-byte header, 48 encrypted bytes at offsets 3 to 50, and a 3-byte
			// trailer at 51 to 53, giving 3 + 48 + 3 = 54.
			System.arraycopy(encrypted, 0, packet, 3, 48);
			// 报文头尾标记 BOF / EOF
			packet[0] = 66;
			packet[1] = 79;
			packet[2] = 70;
			packet[51] = 69;
			packet[52] = 79;
			packet[53] = 70;
			outputStream.write(packet);
			final InputStream inputStream = socket.getInputStream();
			final byte[] response = new byte[54];
			final byte[] src = new byte[48];
			inputStream.read(response);
			// The reply payload is taken from offset 3, mirroring the request layout.
			System.arraycopy(response, 3, src, 0, 48);
			duck = new String(response);
			cipher.decrypt(src, encrypted, 48, 0);
			duck = new String(encrypted);
			// Passes only if the decrypted reply begins with the id sent, e.g. id "ABC" matches a
			// reply that decrypts to "ABC" followed by zeros.
			return duck.startsWith(peek);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	/**
	 * Builds a 17-byte key from today's date: bytes 0 to 11 are the day of month ANDed with
	 * keys[i] plus the zero-based month, bytes 12 to 15 are 65 and byte 16 is 0. Example: day 5 &
	 * 'O' (79) gives 5, and in January 0 is added.
	 */
	private static void buildDateKey(byte[] buffer)
	{
		final Date date = new Date();
		final byte[] b = new byte[20];
		GregorianCalendar time;
		(time = new GregorianCalendar()).setTime(date);
		final int year = time.get(1);
		final byte day = (byte) time.get(5);
		b[3] = (byte) (day & keys[3]);
		b[11] = (byte) (day & keys[11]);
		b[1] = (byte) (day & keys[1]);
		b[10] = (byte) (day & keys[10]);
		// Only i from 19 to 22 passes the i / 23 test, and only j == 36 assigns, so bytes 2, 5, 9
		// and 4 end up set like the others.
		for (int i = 19; i < 26; ++i)
		{
			if (i / 23 == 0)
			{
				for (int j = 24; j < 42; ++j)
				{

					if (j == 36)
					{
						b[2] = (byte) (day & keys[2]);
							
						b[5] = (byte) (day & keys[5]);
						b[9] = (byte) (day & keys[9]);
						b[4] = (byte) (day & keys[4]);
					}
				}
			}
		}
		b[0] = (byte) (day & keys[0]);
		b[7] = (byte) (day & keys[7]);
		b[6] = (byte) (day & keys[6]);
		b[8] = (byte) (day & keys[8]);
		// Acts only when the year is a multiple of 357, and then its six increments and six
		// decrements of b[k] cancel each other.
		for (int k = 0; k < year; ++k)
		{
			if (year % 357 == 0)
			{
				for (int l = 0; l < 12; ++l)
				{
					if (l % 2 == 0)
					{
						final byte[] target = b;
						final int index = k;
						++target[index];
					}
					else
					{
						final byte[] target = b;
						final int index = k;
						--target[index];
					}
				}
			}
		}
		// Calendar month is zero-based, and the addition wraps within byte range.
		final int value = time.get(2);
		for (int m = 0; m < 12; ++m)
		{
			final byte[] target = b;
			final int index = m;
			target[index] += (byte) value;
		}
		b[12] = 65;
		b[13] = 65;
		b[14] = 65;
		b[15] = 65;
		b[16] = 0;
		// The caller's buffer must hold at least 17 bytes.
		System.arraycopy(b, 0, buffer, 0, 17);
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
