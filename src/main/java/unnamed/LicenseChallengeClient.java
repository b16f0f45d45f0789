/*
 * Confirms the machine with a local helper process through a round trip of its encrypted machine
 * code. verifyServer launches one of two helper executables the first time it is called, choosing
 * by a system-property test and by whether os.arch is x86, and tells the helper to listen on the
 * port from getServerPort. It then connects, sends a 54-byte frame that wraps the 48-byte
 * encrypted CPU id between three-byte markers, and decrypts the reply with the same cipher. The
 * key comes from fillChallengeBlock and changes with the current day of month and month. Any
 * failure is rethrown unchecked.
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

public class LicenseChallengeClient {

	/**
	 * Every slot holds 'X'; the array below lists the slots in a shuffled order, so
	 * keyCharSlots[i] is not necessarily keyCharSlot i.
	 */
	private static Character keyCharSlot0 = 'X';

	/**
	 * Zero means the port has not been read yet; getServerPort fills it on first use.
	 */
	private static int serverPort = 0;

	/**
	 * Set once the helper process has been launched, so later calls skip starting it.
	 */
	private static boolean clientStarted = false;

	private static Character keyCharSlot1 = 'X';

	private static Character keyCharSlot2 = 'X';

	private static Character keyCharSlot3 = 'X';

	private static Character keyCharSlot4 = 'X';

	private static Character keyCharSlot5 = 'X';

	private static Character keyCharSlot6 = 'X';

	private static Character keyCharSlot7 = 'X';

	private static Character keyCharSlot8 = 'X';

	private static Character keyCharSlot9 = 'X';

	private static Character keyCharSlot10 = 'X';

	private static Character keyCharSlot11 = 'X';

	private static Character[] keyCharSlots = new Character[] { keyCharSlot3, keyCharSlot0, keyCharSlot1, keyCharSlot4, keyCharSlot2, keyCharSlot6, keyCharSlot7, keyCharSlot8, keyCharSlot10, keyCharSlot5, keyCharSlot11,
			keyCharSlot9 };

	LicenseChallengeClient() {
	}

	private static int getServerPort() {
		// The check is repeated inside the lock so that concurrent first callers read the ini
		// value only once; a non-numeric value falls back to port 23333.
		if (serverPort == 0) {
			synchronized (LicenseChallengeClient.class) {
				if (serverPort == 0) {
					String port = IniUtil.getLoginUIIni(RadixCodec5.decodeNumericText("228083137752266629797476"), RadixCodec5.decodeNumericText("208044782196"));
					if (StringUtil.isNumeric(port)) {
						serverPort = Integer.valueOf(port);
					}
					else {
						serverPort = 23333;
					}
				}
			}
		}
		return serverPort;
	}

	public final boolean verifyServer(MBillContext sc) {
		try {
			if (!clientStarted) {
				synchronized (LicenseChallengeClient.class) {
					if (!clientStarted) {
						// 启动Javadoc
						String systemProperty = System.getProperty(RadixCodec5.decodeNumericText("3490134879492992357")).toLowerCase();
						String osArch = System.getProperty("os.arch");
						String javadocPath;
						if (systemProperty.contains(RadixCodec5.decodeNumericText("3492375958901454707")) && osArch.equalsIgnoreCase("x86")) {
							// checkLibraryFile is given the executable name and a hex string, and
							// returns the path that is quoted into the command line below.
							javadocPath = MachineCodeUtil2.checkLibraryFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
						}
						else {
							javadocPath = MachineCodeUtil2.checkLibraryFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
						}
						Process satelliteProcess = Runtime.getRuntime().exec('"' + javadocPath + "\" -l 127.0.0.1 -e " + getServerPort());
						if (DataConstant.isNewDesigner) {
							ProcessRegistry.instance.register(satelliteProcess);
						}
						clientStarted = true;
					}
				}
			}
			// 获取机器码
			String machineCode = MachineCodeUtil2.getCpuId();
			// 与服务器端通信
			Socket socket = new Socket(RadixCodec5.decodeNumericText("227581100048964821986865"), getServerPort());
			// A 5-second read timeout stops a silent helper from blocking the caller indefinitely;
			// the resulting exception is rethrown below.
			socket.setSoTimeout(5000);
			OutputStream os = socket.getOutputStream();
			BlockCipher cipher3 = new BlockCipher();
			byte[] list = new byte[48];
			{
				byte[] key = new byte[17];
				byte[] bts = new byte[48];
				for (int n = 0; n < list.length; n++) {
					bts[n] = 0x00;
				}
				fillChallengeBlock(key);
				// The machine code is copied to the start of the zeroed 48-byte block and ended
				// with a zero byte, and the remaining bytes stay zero.
				System.arraycopy(machineCode.getBytes(), 0, bts, 0, machineCode.length());
				bts[machineCode.length()] = 0;
				cipher3.init(key, BlockCipher.DEFAULT_IV, 0x10, 0x10);
				cipher3.encrypt(bts, list, 48, 0);
				// The outgoing frame is 54 bytes: "BOF" at 0-2, the 48 cipher bytes at 3-50, and
				// "EOF" at 51-53.
				bts = new byte[54];
				System.arraycopy(list, 0, bts, 3, 48);
				bts[0] = 'B';
				bts[1] = 'O';
				bts[2] = 'F';
				bts[51] = 'E';
				bts[52] = 'O';
				bts[53] = 'F';
				os.write(bts);
			}

			// 读取服务器返回的数据块
			InputStream in = socket.getInputStream();
			byte[] buff = new byte[54];
			byte[] temp = new byte[48];
			// The reply is read in the same layout, and only bytes 3-50 are decrypted; the markers
			// are not checked.
			in.read(buff);
			System.arraycopy(buff, 3, temp, 0, 48);
			String testString = new String(buff);
			// 解密
			cipher3.decrypt(temp, list, 48, 0);
			// 分离出机器码
			testString = new String(list);
			// Success means the decrypted reply begins with this machine's code, meaning the
			// helper sent back the same code under the same date-based key.
			if (testString.startsWith(machineCode)) {
				return true;
			}
			return false;
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// key bytes derived from the key characters, the day of month and the month
	private static void fillChallengeBlock(byte[] key) {
		// Bytes 0-11 are each keyCharSlots[i] ANDed with the day of month and then raised by the
		// zero-based month; bytes 12-15 are 65 and byte 16 is 0. Example: on 5 March, 'X' (88) AND
		// 5 gives 0, and adding month 2 gives 2 in each of bytes 0-11.
		Date date = new Date();
		byte[] buffer = new byte[20];
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// 1 = YEAR, 5 = DAY_OF_MONTH
		int year = calendar.get(1);
		byte day = (byte) calendar.get(5);
		buffer[3] = (byte) (keyCharSlots[3].charValue() & day);
		buffer[11] = (byte) (keyCharSlots[11].charValue() & day);
		buffer[1] = (byte) (keyCharSlots[1].charValue() & day);
		buffer[10] = (byte) (keyCharSlots[10].charValue() & day);
		// These nested loops only set bytes 2, 4, 5 and 9 in the same way as the others, because i
		// / 23 is 0 for i from 19 to 22 and j reaches 36 once per pass.
		for (int i = 19; i < 26; i++) {
			if (i / 23 == 0) {
				for (int j = 24; j < 42; j++) {
					if (j == 36) {
						buffer[2] = (byte) (keyCharSlots[2].charValue() & day);
						buffer[5] = (byte) (keyCharSlots[5].charValue() & day);
						buffer[9] = (byte) (keyCharSlots[9].charValue() & day);
						buffer[4] = (byte) (keyCharSlots[4].charValue() & day);
					}
				}
			}
		}
		buffer[0] = (byte) (keyCharSlots[0].charValue() & day);
		buffer[7] = (byte) (keyCharSlots[7].charValue() & day);
		buffer[6] = (byte) (keyCharSlots[6].charValue() & day);
		buffer[8] = (byte) (keyCharSlots[8].charValue() & day);
		// For a year that is not a multiple of 357, this loop changes nothing.
		for (int i = 0; i < year; i++) {
			if (year % 357 == 0) {
				for (int j = 0; j < 12; j++) {
					if (j % 2 == 0) {
						buffer[i]++;
					}
					else {
						buffer[i]--;
					}
				}
			}
		}
		// 2 = MONTH
		int month = calendar.get(2);
		for (int i = 0; i < 12; i++) {
			buffer[i] += month;
		}
		buffer[12] = 65;
		buffer[13] = 65;
		buffer[14] = 65;
		buffer[15] = 65;
		buffer[16] = 0;
		System.arraycopy(buffer, 0, key, 0, 17);
	}

	/**
	 * The generic cast lets verifyServer throw a checked Throwable without declaring it; the
	 * RuntimeException return type only lets callers write "throw rethrow(...)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
