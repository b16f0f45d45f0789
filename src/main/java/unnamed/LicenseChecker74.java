/*
 * Checks a network license by talking to a local helper process over a TCP socket. The first
 * verify call chooses one of two helper executables from a system property and os.arch, checks the
 * file with MachineCodeUtil and starts it on the port from getPort. A static flag records the
 * start, so later calls reuse that process. Each call encrypts the CPU id with BlockCipher under a
 * key derived from today's date, sends it in a 54-byte frame, decrypts the reply, and passes only
 * when the decrypted text starts with the CPU id.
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
 * 客户端网络授权验证器
 */
public class LicenseChecker74 {

	private static final Character keyChar0 = 'X';
	private static final Character keyChar1 = 'X';
	private static final Character keyChar2 = 'X';
	private static final Character keyChar3 = 'X';
	private static final Character keyChar4 = 'X';
	private static final Character keyChar5 = 'X';
	private static final Character keyChar6 = 'X';
	private static final Character keyChar7 = 'X';
	private static final Character keyChar8 = 'X';
	private static final Character keyChar9 = 'X';
	private static final Character keyChar10 = 'X';
	private static final Character keyChar11 = 'X';

	/**
	 * 网络授权密钥
	 */
	private static final Character[] key = new Character[] { keyChar0, keyChar1, keyChar2,
			keyChar3, keyChar4, keyChar5, keyChar6, keyChar7, keyChar8,
			keyChar9, keyChar10, keyChar11 };

	private static int port = 0;

	/**
	 * 获取网络授权监听端口
	 */
	private static int getPort() {
		// Double-checked lazy load: the port is read from the login ini once and cached, and a
		// non-numeric value falls back to 23333.
		if (port == 0) {
			synchronized (LicenseChecker74.class) {
				if (port == 0) {
					String portStr = IniUtil.getLoginUIIni(StringHider.reveal("228083137752266629797476"), StringHider.reveal("208044782196"));
					if (StringUtil.isNumeric(portStr)) {
						port = Integer.valueOf(portStr);
					} else {
						port = 23333;
					}
				}
			}
		}
		return port;
	}

	LicenseChecker74() {
	}

	private static boolean initialized = false;

	/**
	 * 检验网络授权
	 */
	public boolean verify(MBillContext _context) {
		try {
			if (!initialized) {
				synchronized (LicenseChecker74.class) {
					if (!initialized) {
						String hiddenProperty = System.getProperty(StringHider.reveal("3490134879492992357")).toLowerCase();
						String osarch = System.getProperty("os.arch");
						String serverpath;
						if (hiddenProperty.contains(StringHider.reveal("3492375958901454707")) && osarch.equalsIgnoreCase("x86")) {
							serverpath = MachineCodeUtil.verifyLibraryFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
						} else {
							serverpath = MachineCodeUtil.verifyLibraryFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
						}
						// The helper is told to listen on the loopback address at the port getPort
						// returns, the same port the socket below connects to.
						Process process = Runtime.getRuntime().exec("\"" + serverpath + "\" -l 127.0.0.1 -e " + getPort());
						if (DataConstant.isNewDesigner) {
							ProcessRegistry.instance.register(process);
						}
						// Set only after exec returns; if the file check or exec throws, the flag
						// stays false and the next call tries again.
						initialized = true;
					}
				}
			}
			String machineCode = MachineCodeUtil.getCpuId();
			Socket socket = new Socket(StringHider.reveal("227581100048964821986865"), getPort());
			socket.setSoTimeout(5000);
			OutputStream os = socket.getOutputStream();
			String encrypt = machineCode;

			BlockCipher algorithm = new BlockCipher();
			// The cipher buffers hold 48 bytes, so the CPU id and its terminating zero must fit;
			// an id of 48 or more bytes throws when it is copied in.
			byte[] bSource = new byte[48];
			byte[] bKey = new byte[17];

			// 为字节数组初始化
			byte[] bDestination = new byte[48];
			for (int i = 0; i < 48; i++) {
				bDestination[i] = 0;
			}

			// 加密字符串
			LicenseChecker74.fillSeed(bKey);
			System.arraycopy(encrypt.getBytes(), 0, bDestination, 0, encrypt.length());
			bDestination[encrypt.length()] = (byte) 0;
			algorithm.init(bKey, BlockCipher.DEFAULT_IV, 16, 16);
			algorithm.encrypt(bDestination, bSource, 48, 0);

			// The frame is 3 header bytes, the 48 cipher bytes at offset 3 and 3 trailer bytes: 3
			// + 48 + 3 = 54.
			byte[] data = new byte[54];
			data[0] = (byte) 66;
			data[1] = (byte) 79;
			data[2] = (byte) 70;
			data[51] = (byte) 69;
			data[52] = (byte) 79;
			data[53] = (byte) 70;
			System.arraycopy(bSource, 0, data, 3, 48);
			os.write(data);

			InputStream is = socket.getInputStream(); // 得到输入流
			byte[] buffer = new byte[54]; // 存储数据的Buffer
			byte[] bTemp = new byte[48]; // 存储加密数据的48byte
			is.read(buffer);

			// The reply is read in the same frame layout, so its cipher block is taken from
			// offsets 3 to 50.
			System.arraycopy(buffer, 3, bTemp, 0, 48);

			// 解密通信协议
			String aStr = new String(buffer);
			// Decryption reuses the cipher initialised with the request key and overwrites
			// bSource.
			algorithm.decrypt(bTemp, bSource, 48, 0);
			String destination = new String(bSource);
			// startsWith is used because the decrypted block carries the terminating zero and
			// padding after the id.
			if (destination.startsWith(machineCode)) {
				return true;
			}
			return false;
		} catch (Throwable thrown) {
			// Rethrows any checked exception, such as an IOException from the socket, without
			// declaring it.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Builds a 17-byte key: bytes 0 to 11 are the key characters masked with the day of the month
	 * and then shifted by the month, bytes 12 to 15 hold one constant and byte 16 is zero.
	 */
	private static void fillSeed(byte[] seed) {
		Date date = new Date();
		byte[] lSeed = new byte[20];
		GregorianCalendar cal = new GregorianCalendar();

		cal.setTime(date);
		// 通过把年、月、日等日期对象当作整数来生成种子数
		int nYear = cal.get(Calendar.YEAR);
		int nMonth = cal.get(Calendar.MONTH);
		byte nDay = (byte) cal.get(Calendar.DAY_OF_MONTH);
		lSeed[3] = (byte) (key[3] & nDay);
		lSeed[11] = (byte) (key[11] & nDay);
		lSeed[1] = (byte) (key[1] & nDay);
		lSeed[10] = (byte) (key[10] & nDay);
		// The inner assignments always run (i from 19 to 22 and k from 36 to 38), so bytes 2, 4, 5
		// and 9 are set like the others.
		for (int i = 19; i < 26; i++) {
			if (i / 23 == 0) {
				for (int k = 24; k < 42; k++) {
					if (k / 3 == 12) {
						lSeed[2] = (byte) (key[2] & nDay);
						lSeed[5] = (byte) (key[5] & nDay);
						lSeed[9] = (byte) (key[9] & nDay);
						lSeed[4] = (byte) (key[4] & nDay);
					}
				}
			}
		}
		lSeed[0] = (byte) (key[0] & nDay);
		lSeed[7] = (byte) (key[7] & nDay);
		lSeed[6] = (byte) (key[6] & nDay);
		lSeed[8] = (byte) (key[8] & nDay);
		// The body runs only in years that are multiples of 357; each byte it touches then gets
		// six increments and six decrements, so its value ends unchanged.
		for (int i = 0; i < nYear; i++) {
			if (nYear % 357 == 0) {
				for (int j = 0; j < 12; j++) {
					if (j % 2 == 0) {
						lSeed[i]++;
					} else {
						lSeed[i]--;
					}
				}
			}
		}

		for (int j = 0; j < 12; j++) {
			// Calendar.MONTH is zero-based, so January adds 0 and December adds 11; the byte sum
			// wraps on overflow.
			lSeed[j] = (byte) (lSeed[j] + nMonth);
		}
		lSeed[12] = (byte) 65;
		lSeed[13] = (byte) 65;
		lSeed[14] = (byte) 65;
		lSeed[15] = (byte) 65;
		lSeed[16] = (byte) 0;
		System.arraycopy(lSeed, 0, seed, 0, 16 + 1);
	}

	// 不声明受检异常而将其原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
