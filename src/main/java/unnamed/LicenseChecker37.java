/*
 * Checks this machine against a local helper process over a socket and returns whether the helper
 * echoes the machine's CPU id back. verify launches the helper on its first call and only once,
 * guarded by the started flag under the class lock. On every call it then encrypts the CPU id with
 * a key built from today's date, sends it framed between BOF and EOF markers, decrypts the 54-byte
 * reply and compares the result with the id. getPort supplies one port value that is used both on
 * the helper's command line and for the socket.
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

@SuppressWarnings("unchecked")
public class LicenseChecker37 {
	/**
	 * Zero means the port has not been read yet; getPort sets it once.
	 */
	private static int port = 0;
	private static boolean started = false;
	
	private static Character charA = Character.valueOf('L');
	private static Character charD = Character.valueOf('A');
	private static Character charE = Character.valueOf('E');
	private static Character charF = Character.valueOf('P');
	private static Character charG = Character.valueOf('C');
	private static Character charH = Character.valueOf('E');
	private static Character charI = Character.valueOf('H');
	private static Character charJ = Character.valueOf('O');
	private static Character charK = Character.valueOf('L');
	private static Character charL = Character.valueOf('_');
	private static Character charM = Character.valueOf('D');
	private static Character charN = Character.valueOf('R');
	/**
	 * Twelve-entry table indexed 0 to 11 by generateKey; the order in this array, not the field
	 * names, decides which character each key byte comes from.
	 */
	private static Character[] key = new Character[] { charF, charA, charD, charG, charE, charI, charJ, charK, charM, charH, charN, charL };

	static {
		Character chA = '0';
		Character chB = '0';
		Character chC = '0';
		Character chD = '0';
		Character chE = '0';
		Character chF = '0';
		Character chG = '0';
		Character chH = '0';
		Character chI = '0';
		Character chJ = '0';
		Character chK = '0';
		Character chL = '0';
		Character chM = '0';
		Character chN = '0';
		Character ch1 = '0';
		Character ch2 = '0';
		Character ch3 = '0';
		Character ch4 = '0';
	}
	
	LicenseChecker37() {
	}

	private static int getPort() {
	    // Double-checked: the outer test skips locking once the port is known, and the inner test
	    // keeps two threads from both reading the ini.
	    if (port == 0) {
	        synchronized(LicenseChecker37.class) {
	            if (port == 0) {
	            	String iniPort = IniUtil.getLoginUIIni(Base34Codec7.fromDecimalText("228083137752266629797476"), Base34Codec7.fromDecimalText("208044782196"));
	            	// A missing or non-numeric ini value falls back to port 23333.
	            	if (StringUtil.isNumeric(iniPort)) {
	            		port = Integer.valueOf(iniPort);
	            	} else {
	            		port = 23333;
	            	}
	            }
	        }
	    }
	    return port;
	}

	public final boolean verify(MBillContext billContext) {
		try {
			if (!started) {
				synchronized(LicenseChecker37.class) {
					// Repeated under the lock so that concurrent first calls start only one
					// process.
					if (!started) {
						final String os = System.getProperty(Base34Codec7.fromDecimalText("3490134879492992357")).toLowerCase();
						final String platform = System.getProperty("os.arch");
						String executable;
						// The x86 executable is picked only when both the OS-name test passes and
						// os.arch equals x86; every other combination gets the x64 one.
						if (os.contains(Base34Codec7.fromDecimalText("3492375958901454707")) && platform.equalsIgnoreCase("x86")) {
							executable = MachineIdentifier.verifyLibraryPath("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
						} else {
							executable = MachineIdentifier.verifyLibraryPath("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
						}
						
						// The helper is told which port to listen on, and the same getPort value
						// is used for the connection below.
						Process process = Runtime.getRuntime().exec("\"" + executable + "\" " + "-l 127.0.0.1" + " -e " + getPort());
						if (DataConstant.isNewDesigner) {
							ProcessRegistry.instance.register(process);
						}
						started = true;
					}
				}
			}
			
			Socket socket = null;
			OutputStream ostream = null;
			String macAddr = MachineIdentifier.getCpuId();
			socket = new Socket(Base34Codec7.fromDecimalText("227581100048964821986865"), getPort());
	        // A reply that does not arrive within 5000 ms raises a timeout, which reaches the
	        // caller through rethrow.
	        socket.setSoTimeout(5000);
	        ostream = socket.getOutputStream();
	        String mstring = macAddr;
	        BlockCipher blockCipher3 = new BlockCipher();
	        byte[] bData = new byte[48];
	        byte[] nothing = new byte[17];
	        byte[] registry = new byte[48];

	        byte b = 0;
	        for (int i = 0; i < 48; i++) {
	            registry[i] = b;
	        }

	        generateKey(nothing);
	        
	        // The buffer starts zeroed, so after the id and its terminating zero the rest of the
	        // 48 bytes stay zero; the id must be shorter than 48 bytes for the terminator index to
	        // fit.
	        System.arraycopy(mstring.getBytes(), 0, registry, 0, mstring.length());
	        registry[mstring.length()] = 0;
	        // The key comes from generateKey, so both sides must work from the same day and month
	        // to agree.
	        blockCipher3.init(nothing, BlockCipher.DEFAULT_IV, 16, 16);
	        blockCipher3.encrypt(registry, bData, 48, 0);
	        
	        // frame: "BOF" + 48 encrypted bytes + "EOF"
	        byte[] enc_data = new byte[54];
	        System.arraycopy(bData, 0, enc_data, 3, 48);
	        enc_data[0] = 'B';
	        enc_data[1] = 'O';
	        enc_data[2] = 'F';
	        enc_data[51] = 'E';
	        enc_data[52] = 'O';
	        enc_data[53] = 'F';

	        ostream.write(enc_data);
	        InputStream istream = socket.getInputStream();
	        byte[] recvBuf = new byte[54];
	        byte[] realData = new byte[48];

	        istream.read(recvBuf);
			// Bytes 0 to 2 and 51 to 53 carry the frame markers; only the 48 bytes between them
			// are decrypted.
			System.arraycopy(recvBuf, 3, realData, 0, 48);
			new String(recvBuf);

	        blockCipher3.decrypt(realData, bData, 48, 0);

	        String rcv_cpu = new String(bData);
			// The decrypted text keeps its zero padding, so startsWith is used rather than equals.
			return rcv_cpu.startsWith(macAddr);
		} catch (Throwable undeclared) {
			// The throw is only there for the compiler; rethrow always throws and never returns.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Builds a 17-byte key from the current date. Each of bytes 0 to 11 is the matching key
	 * character ANDed with the day of month, then the zero-based month is added. Bytes 12 to 15
	 * are 0x41 and byte 16 is zero. For example, on the 5th of March byte 0 is 'P' (0x50) AND 5,
	 * which is 0, plus month 2, giving 2.
	 */
	private static void generateKey(byte[] key1) {
		Date curDate = new Date();
		GregorianCalendar calendar = new GregorianCalendar();
		byte _b;
		byte[] byteArr = new byte[20];
		calendar.setTime(curDate);
		int year = calendar.get(1);
		_b = (byte)calendar.get(5);

		byteArr[3] = (byte)(key[3] & _b);
		byteArr[11] = (byte)(key[11] & _b);
		byteArr[1] = (byte)(key[1] & _b);
		byteArr[10] = (byte)(key[10] & _b);
		// The nested loops repeat the same four assignments, which has the same effect as running
		// them once.
		for (int j = 19;j < 6 + 20;j++) {
			if (j / 23 == 0) {
				for (int k = 24; k < 14+ 28;k ++) {
					if (k == 36) {
						byteArr[2] = (byte)(key[2] & _b);
						byteArr[5] = (byte)(key[5] & _b);
						byteArr[9] = (byte)(key[9] & _b);
						byteArr[4] = (byte)(key[4] & _b);
					}
				}
			}
		}
		byteArr[0] = (byte)(key[0] & _b);
		byteArr[7] = (byte)(key[7] & _b);
		byteArr[6] = (byte)(key[6] & _b);
		byteArr[8] = (byte)(key[8] & _b);
		// Unless the year is a multiple of 357 the inner body never runs, so this loop leaves the
		// bytes unchanged.
		for (int i = 0;i < year;i++) {
			if (year % 357 == 0) {
				for (int j = 0;j < 12;j++) {
					if (j % 2 == 0) {
						byteArr[i] += 1;
					} else {
						byteArr[i] -= 1;
					}
				}
			}
		}
		int month = calendar.get(2);
		for (int i = 0;i < 12;i++) {
			byteArr[i] += month;
		}
		byteArr[12] = 0x41;
		byteArr[13] = 0x41;
		byteArr[14] = 0x41;
		byteArr[15] = 0x41;
		byteArr[16] = 0;
		System.arraycopy(byteArr, 0, key1, 0, 17);
	}

	// rethrows any checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
