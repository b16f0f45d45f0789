/*
 * Checks a licence by asking a local helper process to echo back an encrypted CPU id. On its first
 * call, checkLicense starts the helper once for the JVM on the port from getPort, guarded by the
 * shared serverStarted flag. Each call then encrypts the id with a key built by buildKeyBytes from
 * today's date, sends it framed in 54 bytes, decrypts the reply with the same cipher and passes
 * only if the result starts with the id. Any failure is rethrown unchecked.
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

public class LicenseChecker46 {

	// 用于按日期生成密钥的字符
	private static Character KEY_CHAR_A = 'X';

	/**
	 * A value of 0 means the port setting has not been read yet.
	 */
	private static int cachedPort = 0;

	/**
	 * Once set, later checks skip starting the helper and only connect to it.
	 */
	private static boolean serverStarted = false;

	private static Character KEY_CHAR_D = 'X';

	private static Character KEY_CHAR_E;

	private static Character KEY_CHAR_F;

	private static Character KEY_CHAR_G;

	private static Character KEY_CHAR_H;

	private static Character KEY_CHAR_I;

	private static Character KEY_CHAR_J;

	private static Character KEY_CHAR_K;

	private static Character KEY_CHAR_L;

	private static Character KEY_CHAR_M;

	private static Character KEY_CHAR_N;

	private static Character[] KEY_CHARS;

	static {
		Character.valueOf('0');
		Character.valueOf('0');
		KEY_CHAR_E = 'X';
		Character.valueOf('0');
		KEY_CHAR_F = 'X';
		Character.valueOf('0');
		Character.valueOf('0');
		KEY_CHAR_G = 'X';
		Character.valueOf('0');
		Character.valueOf('0');
		KEY_CHAR_H = 'X';
		Character.valueOf('0');
		Character.valueOf('0');
		KEY_CHAR_I = 'X';
		Character.valueOf('0');
		Character.valueOf('0');
		Character.valueOf('0');
		Character.valueOf('0');
		KEY_CHAR_J = 'X';
		Character.valueOf('0');
		KEY_CHAR_K = 'X';
		Character.valueOf('0');
		KEY_CHAR_L = 'X';
		Character.valueOf('0');
		KEY_CHAR_M = 'X';
		Character.valueOf('0');
		KEY_CHAR_N = 'X';
		Character.valueOf('0');
		// Order in which buildKeyBytes masks the day; every slot holds 'X', whose code is 88.
		KEY_CHARS = new Character[] { KEY_CHAR_F, KEY_CHAR_A, KEY_CHAR_D, KEY_CHAR_G, KEY_CHAR_E, KEY_CHAR_I, KEY_CHAR_J, KEY_CHAR_K, KEY_CHAR_M, KEY_CHAR_H, KEY_CHAR_N, KEY_CHAR_L };
	}

	LicenseChecker46() {
		super();
	}

	/**
	 * Reads the port setting once under the class lock; non-numeric text falls back to 23333, and
	 * the value is cached for all later calls.
	 */
	private static int getPort() {
		if (cachedPort == 0) {
			synchronized (LicenseChecker46.class) {
				if (cachedPort == 0) {
					String str = IniUtil.getLoginUIIni(IO.decodeText("228083137752266629797476"), IO.decodeText("208044782196"));
					if (StringUtil.isNumeric(str)) {
						cachedPort = Integer.valueOf(str).intValue();
					} else {
						cachedPort = 23333;
					}
				}
			}
		}
		return cachedPort;
	}

	public final boolean checkLicense(MBillContext mctx) {
		try {
			if (!serverStarted) {
				synchronized (LicenseChecker46.class) {
					if (!serverStarted) {
						String strOperSys = System.getProperty(IO.decodeText("3490134879492992357")).toLowerCase();
						Process proc;
						String arch = System.getProperty("os.arch");
						String exeFile;
						// The x86 file is chosen when the decoded OS test matches and os.arch is
						// x86, otherwise the x64 one; verifyFile's result is the path that gets
						// run.
						if (strOperSys.contains(IO.decodeText("3492375958901454707")) && arch.equalsIgnoreCase("x86")) {
							exeFile = HostIdentity2.verifyFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
						} else {
							exeFile = HostIdentity2.verifyFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
						}
						String strCmd = "\"" + exeFile + "\" -l 127.0.0.1 -e " + getPort();
						proc = Runtime.getRuntime().exec(strCmd);
						if (DataConstant.isNewDesigner) {
							ProcessRegistry.instance.register(proc);
						}
						serverStarted = true;
					}
				}
			}

			String cpuId = HostIdentity2.getCpuId();
			// Reads on this socket give up after 5 seconds.
			Socket socket = new Socket(IO.decodeText("227581100048964821986865"), getPort());
			socket.setSoTimeout(5000);

			OutputStream os = socket.getOutputStream();
			String id = cpuId;
			BlockCipher blockCipher = new BlockCipher();
			byte[] msg = new byte[48];
			byte[] keyByte = new byte[17];
			byte[] idByte = new byte[48];
			// The id is zero-padded to 48 bytes; it must be shorter than 48 characters so that the
			// copy and the terminating zero fit.
			for (int i = 0; i < 48; i++) {
				idByte[i] = 0;
			}
			buildKeyBytes(keyByte);
			byte[] idStrByte = id.getBytes();
			System.arraycopy(idStrByte, 0, idByte, 0, id.length());
			idByte[id.length()] = 0;
			blockCipher.init(keyByte, BlockCipher.DEFAULT_IV, 16, 16);
			blockCipher.encrypt(idByte, msg, 48, 0);
			byte[] xmsg = new byte[54];
			// The 48 encrypted bytes sit at offsets 3 to 50, with three fixed bytes on each side.
			System.arraycopy(msg, 0, xmsg, 3, 48);
			xmsg[0] = 66;
			xmsg[1] = 79;
			xmsg[2] = 70;
			xmsg[51] = 69;
			xmsg[52] = 79;
			xmsg[53] = 70;
			os.write(xmsg);

			InputStream is = socket.getInputStream();
			xmsg = new byte[54];
			byte[] reply = new byte[48];
			is.read(xmsg);
			// The reply uses the same layout, and only its bytes 3 to 50 are decrypted back into
			// msg.
			System.arraycopy(xmsg, 3, reply, 0, 48);
			String rplStr = new String(xmsg);
			blockCipher.decrypt(reply, msg, 48, 0);
			String rstId = new String(msg);
			// The licence passes only if the decrypted text begins with this machine's CPU id.
			return rstId.startsWith(cpuId);
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Each of base[0] to base[11] becomes (day & 88) plus the zero-based month; with day 15 in
	 * March that is 8 + 2 = 10.
	 */
	private static void buildKeyBytes(byte[] keyByte) {
		char[] base = new char[20];
		Date today = new Date();

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(today);
		int y = gc.get(GregorianCalendar.YEAR);
		int d = (byte) gc.get(GregorianCalendar.DAY_OF_MONTH);
		base[3] = (char) (d & KEY_CHARS[3]);
		base[11] = (char) (d & KEY_CHARS[11]);
		base[1] = (char) (d & KEY_CHARS[1]);
		base[10] = (char) (d & KEY_CHARS[10]);
		// The inner assignments run only for i from 19 to 22 with j equal to 36, and each run
		// writes the same four values.
		for (int i = 19; i < 26; i++) {
			if (i / 23 == 0) {
				for (int j = 24; j < 42; j++) {
					if (j == 36) {
						base[2] = (char) (d & KEY_CHARS[2]);
						base[5] = (char) (d & KEY_CHARS[5]);
						base[9] = (char) (d & KEY_CHARS[9]);
						base[4] = (char) (d & KEY_CHARS[4]);
					}
				}
			}
		}
		base[0] = (char) (d & KEY_CHARS[0]);
		base[7] = (char) (d & KEY_CHARS[7]);
		base[6] = (char) (d & KEY_CHARS[6]);
		base[8] = (char) (d & KEY_CHARS[8]);

		for (int i = 0; i < y; ++i) {
			if ((y % 357) == 0) {
				for (int j = 0; j < 12; j++) {
					if ((j % 2) == 0) {
						base[i]++;
					} else {
						base[i]--;
					}
				}
			}
		}
		int month = gc.get(GregorianCalendar.MONTH);
		for (int i = 0; i < 12; ++i) {
			base[i] += month;
		}
		// Slots 12 to 15 are fixed at 65 and slots 16 to 19 stay 0; only the first 17 bytes go
		// into keyByte.
		base[12] = (char) (26 + 39);
		base[13] = (char) (26 + 39);
		base[14] = (char) (26 + 39);
		base[15] = (char) (26 + 39);

		byte[] tmp = new byte[20];
		for (int i = 0; i < 20; i++) {
			tmp[i] = Byte.valueOf((byte) base[i]);
		}
		System.arraycopy(tmp, 0, keyByte, 0, 17);
	}

	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Lets checked exceptions leave checkLicense without being declared.
		throw (T) thrown;
	}
}
