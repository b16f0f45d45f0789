/*
 * Starts a local helper executable once per JVM, then exchanges an encrypted 54-byte frame with it
 * over a socket to confirm the machine's CPU id. The port comes from the login ini file or
 * defaults to 23333, and is cached. The port and the started flag are static and set under a
 * class-wide lock with a double check. buildChallenge derives a 17-byte key from the current date
 * and keyArr, and that key sets up the BlockCipher used for both the request and the reply.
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

public class JavadocLicenseClient {
	
	private static int serverPort = 0;
	private static boolean processStarted = false;
	private static Character charA = 'L';
	private static Character charD = 'A';
	private static Character charE = 'E';
	private static Character charF = 'P';
	private static Character charG = 'C';
	private static Character charH = 'E';
	private static Character charI = 'H';
	private static Character charJ = 'O';
	private static Character charK = 'L';
	private static Character charL = '1';
	private static Character charM = 'D';
	private static Character charN = 'R';
	/**
	 * The array order differs from the declaration order, and buildChallenge indexes all twelve
	 * entries, 0 through 11.
	 */
	private static Character keyArr[] = {charF,charA,charD,charG,charE,charI,charJ,charK,charM,charH,charN,charL};
	
	private static int getServerPort() {
		if (serverPort == 0) {
			synchronized(JavadocLicenseClient.class) {
				// Checking again inside the lock means only one racing thread reads the ini file.
				if (serverPort == 0) {
					String strPort = IniUtil.getLoginUIIni(StringDecryptor.decodeText("228083137752266629797476"), StringDecryptor.decodeText("208044782196"));
					if (StringUtil.isNumeric(strPort)) {
						serverPort = Integer.valueOf(strPort);
					} else {
						// A missing or non-numeric value falls back to port 23333.
						serverPort = 23333;
					}
				}
			}
		}
		
		return serverPort;
	}
	
	public final boolean verifyRemoteLicense(MBillContext ctx) {
		try {
			if(!processStarted) {
				synchronized (JavadocLicenseClient.class) {
					if(!processStarted) {
						Process process = null;
						String theOsName = System.getProperty(StringDecryptor.decodeText("3490134879492992357")).toLowerCase();
						String theOsArch = System.getProperty("os.arch");
						String libPath = null;
						
						// Only the matching OS with a 32-bit x86 JVM gets the x86 executable;
						// every other platform gets the x64 one, each checked with its own hex
						// string.
						if (theOsName.contains(StringDecryptor.decodeText("3492375958901454707")) && theOsArch.equalsIgnoreCase("x86")) {
							libPath = LicenseUtil11.verifyLibraryFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
						} else {
							libPath = LicenseUtil11.verifyLibraryFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
						}
						
						// Quoting keeps a path with spaces intact, and the arguments bind the
						// helper to loopback on the same port the socket below connects to.
						process = Runtime.getRuntime().exec("\"" + libPath + "\" -l 127.0.0.1 -e " + getServerPort());
						
						if(DataConstant.isNewDesigner) {
							ProcessRegistry.instance.register(process);
						}
						// The flag is set only after exec succeeds, so a failed start is retried
						// on the next call.
						processStarted = true;
					}
				}
			}
			
			String mi = LicenseUtil11.getCpuId();
			
			Socket socket = new Socket(StringDecryptor.decodeText("227581100048964821986865"), getServerPort());
			// A read that waits longer than five seconds raises SocketTimeoutException, which is
			// rethrown.
			socket.setSoTimeout(5000);

			OutputStream output = socket.getOutputStream();  

			   String strMI = mi;
			   byte[] baMI = strMI.getBytes();
			   // baKey receives the ciphertext on the way out and is reused as the plaintext
			   // buffer for the reply.
			   byte[] baKey = new byte[48];
			   byte[] baIV = new byte[17];
			   byte[] baDat = new byte[48];
			   
			   for(int i=0; i<48; i++) {
				   baDat[i] = 0;
			   }
			   
			   buildChallenge(baIV);
			   
			   // The CPU id must be shorter than 48 bytes so that the zero terminator written next
			   // still fits in baDat.
			   System.arraycopy(baMI, 0, baDat, 0, strMI.length());
			   baDat[strMI.length()] = 0x00; //字符串结束符
			   
			   BlockCipher ec4 = new BlockCipher();
			   ec4.init(baIV, BlockCipher.DEFAULT_IV, 16, 16);

			   ec4.encrypt(baDat, baKey, 48, 0);
			   // The frame holds "BOF" in bytes 0 to 2, the 48 encrypted bytes in 3 to 50, and
			   // "EOF" in 51 to 53.
			   byte data[] = new byte[54];//包含头尾
			   
			   for(int i=0; i<48; i++) {
				   data[3+i] = baKey[i];
			   }
			   
			   data[0] = 'B';
			   data[1] = 'O';
			   data[2] = 'F';
			   data[51] = 'E';
			   data[52] = 'O';
			   data[53] = 'F';
			   output.write(data);
			   
			   InputStream in = socket.getInputStream();  
			   byte[] baResult = new byte[54];
			   byte[] baResultReal = new byte[48];
			   // The reply is expected in the same layout, so bytes 3 to 50 are copied out for
			   // decryption.
			   in.read(baResult);
			   for(int i=0; i<48; i++) {
				   baResultReal[i] = baResult[i+3];
			   }
			   String str = new String(baResult);
			   
			   ec4.decrypt(baResultReal, baKey, 48, 0);
			   
			   String str2 = new String(baKey);
			   // The check succeeds when the decrypted reply begins with the CPU id that was sent.
			   boolean result = str2.startsWith(strMI);

			   return result;
		} catch (Throwable thrown) {
			// rethrow passes checked exceptions on unchanged without declaring them.
			throw rethrow(thrown);
		}
	}
	
    /**
     * Each of key[0] to key[11] becomes the day of month ANDed with keyArr at the same index, and
     * the nested loops only decide when those writes happen. The zero-based month is then added to
     * each byte, and the key ends with four 'A' bytes and a zero. For example, day 5 & 'L' (76)
     * gives 4 for key[1], and in March (month 2) that becomes 6.
     */
    private static void buildChallenge(byte[] out)  {
        Date d = new Date();
    	byte[] key = new byte[20];
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(d);
        int year =  gc.get(GregorianCalendar.YEAR);
        byte day = (byte)(gc.get(GregorianCalendar.DAY_OF_MONTH));

        key[3]= (byte) (day & keyArr[3]);
        key[11]= (byte) (day & keyArr[11]);
        key[1]= (byte) (day & keyArr[1]);
        key[10]= (byte) (day & keyArr[10]);
        
        for(int i=19;i<26;i++) {
        	int subtract = i/23;
        	if(subtract == 0) {
        		for(int j=24;j<42;j++)
        		{
        			int multiply = j;
        			if(multiply==36) {
        		    	key[2]= (byte) (day & keyArr[2]);
        		    	key[5]= (byte) (day & keyArr[5]);
        		    	key[9]= (byte) (day & keyArr[9]);
        		    	key[4]= (byte) (day & keyArr[4]);
        			}
        		}
        	}
        }        
        
        key[0]= (byte) (day & keyArr[0]);
        key[7]= (byte) (day & keyArr[7]);
        key[6]= (byte) (day & keyArr[6]);
        key[8]= (byte) (day & keyArr[8]);
    	
        for(int i=0;i<year;i++)
        {
        	int yearMod = year % 357;
        	if(yearMod == 0) {
                for(int j=0;j<12;j++)
                {
                	// Twelve alternating +1 and -1 steps leave each touched byte with a net change
                	// of zero.
                	int jMod = j % 2;
                	if(jMod==0)
                		key[i]++;
                	else
                		key[i]--;
                }        		
        	}
        }
        
        int mon = gc.get(GregorianCalendar.MONTH);

        for(int i=0;i<12;i++) {
        	key[i] += mon;
        }
        
        key[12] = (byte)'A';
        key[13] = (byte)'A';
        key[14] = (byte)'A';
        key[15] = (byte)'A';
        key[16] = 0x00;

        // Only the first 17 bytes are copied, so the caller's buffer must hold at least 17.
        System.arraycopy(key, 0, out, 0, 17);
    }
	JavadocLicenseClient() {
		super();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
