/*
 * Checks the license through a local helper process keyed on the machine's CPU id. On first use it
 * gets the helper's path from LicenseKeyUtil4 for the current OS and architecture, launches it
 * with the loopback address and the port as arguments, and marks it started. Every check then
 * encrypts the CPU id with a key built from today's date and sends it framed by three marker bytes
 * at each end. It then reads a reply of the same size, decrypts it, and passes when the result
 * begins with the CPU id.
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

/**
 * 
 * 通过本地校验进程，凭cpuid进行校验；
 *
 */
public class LicenseChecker42  {
	/**
	 * Zero means the port has not been resolved yet; getPort fills it in once.
	 */
	private static int port = 0;
	/**
	 * Set only after the helper process has been launched, so later checks skip the launch.
	 */
	private static boolean started = false;

	private static Character markerO = 'O';
	
	private static Character markerK = 'K';
	private static Character markerS = 'S';
	private static Character markerB = 'B';
	private static Character markerE = 'E';
	private static Character markerC = 'C';
	private static Character markerOAlt = 'O';
	private static Character markerF = 'F';
	private static Character markerT = 'T';
	private static Character markerM = 'M';
	private static Character markerDot = '.';
	private static Character markerLastO = 'O';
	
	/**
	 * Key material for keyForDayExpiration; the position in this array, not the field name,
	 * decides which key byte a character feeds.
	 */
	private static Character keyChars[] = {
		markerB, markerO, markerK, markerE, markerS, markerOAlt, markerF, 
		markerT, markerDot, markerC, markerLastO, markerM
	};
	
	LicenseChecker42() {
	}
	
	private static int getPort() {
		// The outer test avoids locking once the port is set, and the inner test under the lock
		// keeps two threads from both reading the ini setting.
		if (port == 0)	{
			synchronized(LicenseChecker42.class) {
				if (port == 0) {
					String portStr;
					if (StringUtil.isNumeric(
			                portStr = IniUtil.getLoginUIIni(
			                        Base34Codec12.decodeText("228083137752266629797476"), 
			                        Base34Codec12.decodeText("208044782196")))) {
						port = Integer.valueOf(portStr);
					} else {
						// A setting that is not numeric falls back to port 23333.
						port = 23333;
					}
				}
			}
		}
		
		return port;
	}

	public final boolean checkLicense(MBillContext billContext) {
		try {
			if (!started) {
				synchronized (LicenseChecker42.class) {
					if (!started) {
						String os = System.getProperty(Base34Codec12.decodeText("3490134879492992357")).toLowerCase(); 						 
						String arch = System.getProperty("os.arch");
						
						// The executable name and the second argument are chosen as a pair: the
						// x86 pair only when the OS test matches and the architecture is exactly
						// x86, ignoring case; otherwise the x64 pair.
						String path = LicenseKeyUtil4.verifyLicenseFile(
								os.contains(Base34Codec12.decodeText("3492375958901454707")) && arch.equalsIgnoreCase("x86") 
								? "javadocx86.exe" : "javadocx64.exe",
								os.contains(Base34Codec12.decodeText("3492375958901454707")) && arch.equalsIgnoreCase("x86") 
								? "7F76767E845D43A888E3DC91088CD15" : "C3A42214B361769F8A746B4A3E1C456");
						//执行
						Process process = Runtime.getRuntime().exec("\"" + path + "\" -l 127.0.0.1 -e " + getPort());
						//必要时进行记录
						if (DataConstant.isNewDesigner) {
							// The process is registered with ProcessRegistry only when the new
							// designer flag is set.
							ProcessRegistry.instance.register(process);
						}
						//改变标志位
						started = true;
					}
				}
			}
			
			//根据日期产生key，读入cpuid后用block cipher加密为48字节的buffer
			String cpuid = LicenseKeyUtil4.getCpuId();
			final int LENGTH = 48;
			//socket传输
			final Socket socket = new Socket(Base34Codec12.decodeText("227581100048964821986865"), getPort()); 
			// A read that blocks longer than five seconds raises a SocketTimeoutException, which
			// the catch block rethrows to the caller.
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			String word = cpuid;
			
			BlockCipher bf = new BlockCipher();
			byte result[] = new byte[LENGTH];	
			byte keyByte[] = new byte[17];
			byte buffer[] = new byte[LENGTH];
			
			for (int k = 0; k < LENGTH; k++)
				buffer[k] = 0;
			
			keyForDayExpiration(keyByte);
			
			System.arraycopy(word.getBytes(), 0, buffer, 0, word.length());
			// The byte after the id is zeroed as a terminator, so the id must be shorter than 48
			// characters to fit.
			buffer[word.length()] = 0;			//末尾加0
			bf.init(keyByte, BlockCipher.DEFAULT_IV, 16, 16);
			// The whole 48-byte buffer, including its zero padding, is encrypted into result.
			bf.encrypt(buffer, result, result.length, 0);
			
			byte tmp[] = new byte[LENGTH + 6];
			// The ciphertext sits at offsets 3 to 50 of the 54-byte frame, which leaves three
			// bytes at each end for the markers.
			System.arraycopy(result, 0, tmp, 3, result.length);

			tmp[0] = 66;
			tmp[1] = 79;
			tmp[2] = 70;

			tmp[tmp.length - 3] = 69;
			tmp[tmp.length - 2] = 79;
			tmp[tmp.length - 1] = 70;

			out.write(tmp);
			InputStream in = socket.getInputStream();
			
			byte go[] = new byte[LENGTH + 6];
			byte both[] = new byte[LENGTH];
			// A single read may return fewer than 54 bytes; any bytes it did not fill stay zero.
			in.read(go);
			System.arraycopy(go, 3, both, 0, both.length);

			new String(go);
			
			// result is reused as the output buffer for the decrypted reply.
			bf.decrypt(both, result, 48, 0);
			
			String kcpuId = new String(result);
			// Trailing zero padding after the id does not affect the prefix test.
			return kcpuId.startsWith(cpuid);
		} catch (Throwable t) {
			// sneakyThrow rethrows the original throwable unwrapped, whether checked or not; the
			// call never returns, and the throw keyword only ends the method.
			throw LicenseChecker42.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * Builds a 17-byte key from the current date. Each of the first twelve bytes is the day of
	 * month ANDed with the keyChars entry at the same position, then the zero-based month is
	 * added; bytes 12 to 15 are 'A' and byte 16 is zero. Example: on day 5 in month index 2, byte
	 * 0 is 'B' (66) AND 5, which is 0, plus 2, giving 2.
	 */
	private static void keyForDayExpiration(byte[] buffer) {
		Date d = new Date();
		Calendar cal = new GregorianCalendar();
		byte dynamicPswd[] = new byte[20];
		
		cal.setTime(d);
		int year = cal.get(Calendar.YEAR);
		byte dayOfMonth = (byte) (cal.get(Calendar.DATE));
		byte _bm = (byte) dayOfMonth;
		dynamicPswd[2] = (byte) (_bm & keyChars[2].charValue());
		dynamicPswd[3] = (byte) (_bm & keyChars[3].charValue());
		dynamicPswd[5] = (byte) (_bm & keyChars[5].charValue());
		dynamicPswd[10] = (byte) (_bm & keyChars[10].charValue());
		dynamicPswd[1] = (byte) (_bm & keyChars[1].charValue());
		dynamicPswd[11] = (byte) (_bm & keyChars[11].charValue());
		dynamicPswd[9] = (byte) (_bm & keyChars[9].charValue());
		dynamicPswd[0] = (byte) (_bm & keyChars[0].charValue());
		dynamicPswd[4] = (byte) (_bm & keyChars[4].charValue());
		dynamicPswd[7] = (byte) (_bm & keyChars[7].charValue());
		dynamicPswd[6] = (byte) (_bm & keyChars[6].charValue());
		dynamicPswd[8] = (byte) (_bm & keyChars[8].charValue());

		// Acts only when the year is divisible by 357, and even then each increment is matched by
		// a decrement over the twelve inner steps.
		for (int i = 0; i < year; i++) {
			if (year % 357 == 0) {
				for (int j = 0; j < 12; j++) {
					if (j % 2 == 0)
						dynamicPswd[i]++;
					else
						dynamicPswd[i]--;
				}
			}
		}

		// year is reused here to hold the zero-based month, 0 to 11.
		year = cal.get(Calendar.MONTH);
		for (int i = 0; i < 12; i++)
			dynamicPswd[i] += year;
		
		dynamicPswd[12] = 'A';
		dynamicPswd[13] = 'A';
		dynamicPswd[14] = 'A';
		dynamicPswd[15] = 'A';
		dynamicPswd[16] = 0;
		System.arraycopy(dynamicPswd, 0, buffer, 0, 17);
	}

	//以未检查的方式重新抛出异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
