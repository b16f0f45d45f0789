/*
 * Builds machine identifiers and hardware description strings from platform-dependent sources, and
 * supplies helpers for library-file hash checks, key derivation and error construction.
 * getMachineIds and getMachineInfo choose a branch by substring tests on the lowercased value of a
 * system property, then call one per-platform reader. The readers are a temporary VBScript run
 * through cscript combined with addresses parsed from a command's output, a native library loaded
 * after verifyLibFile checks its hash, or the first line of a uname or hostid command. Each id is
 * the reader's text joined to an address or to the fixed "00-01-02-03-04", hashed to hex and
 * compressed by NumberCodec. The CPU id and the native-library load state are cached in static
 * fields shared by all calls.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.printvo.PrintData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取机器CPU信息
 */
public final class MachineIdUtil2 {
	/**
	 * Every other member is static, so an instance carries no state.
	 */
	MachineIdUtil2() {
		super();
	}

	/**
	 * Set once getLinuxMachineId has loaded the native library; the Boolean object it holds is
	 * also the lock for that load.
	 */
	private static Boolean dllLoaded = false;
	/**
	 * Set by any failure in getLinuxMachineId, after which that method goes straight to
	 * getSunMachineId on every later call.
	 */
	private static Boolean dllLoadFailed = false;



	/**
	 * 获取机器唯一标识串.
	 */
	public static ArrayList getMachineIds() {

		// The property key is decoded at runtime. The value is lowercased for the contains tests,
		// and operation holds an uppercase copy for the AIX test.
		String osName = System.getProperty(NumberCodec.decodeEncodedText("3490134879492992357"))
				.toLowerCase();
		String operation = osName.toUpperCase(Locale.ENGLISH);

		DebugUtil.debug("os.name:" + osName);
		DebugUtil.debug("operation:" + operation);

		// Only the first branch can add more than one id, one per address, each hashed together
		// with the CPU id. Every other matched branch adds exactly one, and an unmatched platform
		// throws BKError rather than returning an empty list.
		ArrayList ids = new ArrayList();
		if (osName.contains(NumberCodec.decodeEncodedText("3492375958901454707"))) {
			ArrayList macids = getMacAddresses();
			for(int i=0;i<macids.size();i++)
			{
				// For CPU id text C and address M, the text "C-M" is hashed to hex and then
				// compressed before being added.
				ids.add(NumberCodec.compressHexBlocks(NumberCodec.hashToHex(getCpuId()+"-"+(String) macids.get(i))));
			}
		} else if (osName.contains("linux")) {
			// This branch and the ones after it pair the platform id with the fixed
			// "00-01-02-03-04", the same text getMacAddresses falls back to when it finds no
			// address.
			ids.add(NumberCodec.compressHexBlocks(NumberCodec.hashToHex(getLinuxMachineId()+"-"+"00-01-02-03-04")));
		} else if (operation.indexOf("AIX") != -1) {
			ids.add(NumberCodec.compressHexBlocks(NumberCodec.hashToHex(getAixMachineId()+"-"+"00-01-02-03-04")));
		} else if (osName.contains("sunos")) {
			ids.add(NumberCodec.compressHexBlocks(NumberCodec.hashToHex(getSunMachineId()+"-"+"00-01-02-03-04")));
		} else if (osName.contains("hp-ux")) {
			ids.add(NumberCodec.compressHexBlocks(NumberCodec.hashToHex(getHpuxMachineId()+"-"+"00-01-02-03-04")));
		} else {
			throw new BKError("不支持的操作系统:" + osName + "," + operation);
		}

		return ids;
	}

	/**
	 * 获取机器硬件信息.
	 * 
	 * @return String
	 */
	public static String getMachineInfo() {
		String osName = System.getProperty(NumberCodec.decodeEncodedText("3490134879492992357"))
				.toLowerCase();
		String operation = osName.toUpperCase(Locale.ENGLISH);

		// Concatenates, without hashing, the raw values getMachineIds would hash, prefixed with
		// "cpu:". An unknown platform gives "" here instead of an exception.
		String s = "";
		s = "cpu:";
		if (osName.contains(NumberCodec.decodeEncodedText("3492375958901454707"))) {
			// The trailing dash plus the dash before each address gives, for CPU id C and
			// addresses M1 and M2, "cpu:C--M1-M2".
			s += getCpuId() + "-";
			ArrayList macids = getMacAddresses();
			for(int i=0;i<macids.size();i++)
			{
				s +="-"+ (String) macids.get(i);
			}
		} else if (osName.contains("linux")) {
			s += getLinuxMachineId()+"-"+"00-01-02-03-04";
		} else if (operation.indexOf("AIX") != -1) {
			s = getAixMachineId()+"-"+"00-01-02-03-04";
		} else if (osName.contains("sunos")) {
			s += getSunMachineId()+"-"+"00-01-02-03-04";
		} else if (osName.contains("hp-ux")) {
			s += getHpuxMachineId()+"-"+"00-01-02-03-04";
		} else {
			s = "";
		}

		return s;
	}

	/**
	 * Looks for libName under the server path's WEB-INF/lib, then under WEB-INF/classes. It
	 * returns the canonical path only when the hex digest that ByteUtil.security2HexString
	 * computes over the whole file equals md5. A missing file or a mismatch throws
	 * fileVerifyError.
	 */
	public static String verifyLibFile(String libName, String md5)
			throws IOException, NoSuchAlgorithmException {
		String finalName = libName;

		// 寻找所用的库文件位置
		String cpdll = SPM.getServerPath() + File.separator + "WEB-INF"
				+ File.separator + "lib" + File.separator + finalName;
		File f = new File(cpdll);
		if (!f.exists()) {
			cpdll = SPM.getServerPath() + File.separator + "WEB-INF"
					+ File.separator + "classes" + File.separator + finalName;
			f = new File(cpdll);
			if (!f.exists()) {
				throw fileVerifyError();
			}
		}
		byte[] byt = FileUtil.readFile(f);

		String hash = ByteUtil.security2HexString(byt);
		// String.equals is case-sensitive, so md5 must match the digest's letter case exactly.
		if (!md5.equals(hash)) {
			throw fileVerifyError();
		}

		return f.getCanonicalPath();
	}

// reading CPU ID using VB script
	private static String cpuid = "";

	/**
	 * Writes a VBScript that asks WMI for the first processor's ProcessorId to a temp file, runs
	 * it with cscript in the file's directory, and joins all output lines. The formatted result is
	 * cached in cpuid, which stays empty until the first read, so later calls skip the process
	 * launch.
	 */
	private static String readCpuId() {
		if (!cpuid.isEmpty()) {
			return cpuid;
		}

		String result = "";
		try {
			File file = File.createTempFile("getcpuid",".vbs");
			// deleteOnExit still removes the script if an exception skips the explicit delete
			// below.
			file.deleteOnExit();
			FileWriter fw = new java.io.FileWriter(file);

			String vbs ="On Error Resume Next \r\n"+
	            	 "\r\n"+
	            	 "strComputer = \".\"  \r\n"+
	            	 "Set objWMIService = GetObject(\"winmgmts:\" _ \r\n"+
	            	 "    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\n"+
	            	 "Set colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n "+
	            	 "For Each objItem in colItems\r\n"+
	            	 "     Wscript.Echo objItem.ProcessorId  \r\n"+
	            	 "     exit for  ' do the first cpu only! \r\n"+
	            	 "Next                    "
;
			fw.write(vbs);
			fw.close();
			String fname = file.getName();
			File fpath = new File(file.getParent());

			// Only the bare file name is passed, so exec must run in the temp folder given as its
			// working directory.
			String vbscmd = "cscript //NoLogo " + fname;

			Process p = Runtime.getRuntime().exec(vbscmd, null, fpath);

			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line = null;

			while ((line = input.readLine()) != null) {
				// Output lines are joined without any separator.
				result = result + line;
			}

			input.close();
			file.delete();
		} catch (Exception e) {
			// Any failure is swallowed; result keeps whatever was read so far and goes on to the
			// placeholder check below.
			e.fillInStackTrace();
		}
		if (result.trim().length() <= 0 || result == null) {
			// Empty output is replaced by fixed placeholder text, so a value is still formatted
			// and cached.
			result = "无CPU_ID被读取";
		}
		String r = result.trim();
		if(!r.isEmpty())
	    {
			// Splits the text after its eighth character and appends two all-zero groups, e.g.
			// ABCDEF0123456789 becomes ABCDEF01-23456789-00000000-00000000.
			String segs[] = new String[4];
			segs[0] = r.substring(0,8);
			segs[1] = r.substring(8);
			segs[2] = "00000000";
			segs[3] = "00000000";
	        
	        cpuid = segs[0] + "-" + segs[1] + "-" + segs[2] + "-" + segs[3];
	    }

		return cpuid;
	}

	/**
	 * 获取CPU ID.
	 * 
	 * @return String
	 */
	public static String getCpuId() {
		// Times the read and logs the elapsed milliseconds through DebugUtil; a cached id still
		// passes through readCpuId.
		long b = System.currentTimeMillis();
		String id = readCpuId();
		long e = System.currentTimeMillis();
		DebugUtil.debug("......cpu cost time : " + (e - b) + "ms");
		return id;
	}

	/**
	 * Loads the native library once, after verifyLibFile checks its hash, and asks PrintData.h()
	 * for a dash-separated id. It keeps at most the last eight characters of each segment, e.g.
	 * "123456789-ab" becomes "23456789-ab". Any Throwable, including a failed load, sets
	 * dllLoadFailed and falls back to getSunMachineId.
	 */
	private static String getLinuxMachineId() {
		String id = "";
		if (!dllLoadFailed) {
			try {
				if (!dllLoaded) {
					synchronized (dllLoaded) {
						if (!dllLoaded) {
							String dllFile = verifyLibFile("print.dll",
									"C94D50946F316F9642D64991656F3F58");
							System.load(dllFile);
							dllLoaded = true;
						}
					}
				}

		    	id = PrintData.h();
		        String[] segs = id.split("-");
		        // A capacity of 35 fits four 8-character segments plus three dashes.
		        StringBuffer buf = new StringBuffer(35);
		        
		        for (String seg: segs){
		            if (buf.length() > 0) buf.append("-");
		            
		            //取后8位.
		            buf.append((seg.length()>8)?seg.substring(seg.length()-8):seg);
		        }
		        
		        id = buf.toString();
			} catch (Throwable ex) {
				dllLoadFailed = true;
				return getSunMachineId();
			}
		} else {
			return getSunMachineId();
	
		}
		return id;
	}

	/**
	 * Runs uname -m and reads its output to the end without keeping it, so the child process is
	 * not held up by a full pipe. It returns the exit status as text, or "" on any failure.
	 */
	private static String getAixMachineId() {
		String s = "";
		try {
			Runtime r = Runtime.getRuntime();
			String command = "uname -m";
			Process p = r.exec(command);

			InputStream in = p.getInputStream();
			InputStreamReader pReader = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(pReader);
			String line = null;
			while ((line = reader.readLine()) != null) {
			}
			s = "" + p.waitFor();

			DebugUtil.error("Process exitValue: " + s);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Returns the first output line of hostid, or "" if the command cannot run; readLine gives
	 * null when there is no output.
	 */
	private static String getSunMachineId() {
		String s = "";

		try {
			Runtime r = Runtime.getRuntime();
			String command = "hostid";
			Process p = r.exec(command);

			InputStream in = p.getInputStream();
			InputStreamReader pReader = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(pReader);
			s = reader.readLine();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * Follows the same pattern as getSunMachineId, but runs uname -i.
	 */
	private static String getHpuxMachineId() {
		String s = "";

		try {
			Runtime r = Runtime.getRuntime();
			String command = "uname -i";
			Process p = r.exec(command);

			InputStream in = p.getInputStream();
			InputStreamReader pReader = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(pReader);
			s = reader.readLine();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return s;
	}

	/**
	 * 获取机网卡MAC串列表.
	 */
	private static ArrayList getMacAddresses() {
		// Runs a command decoded at runtime and, from each output line, keeps the trailing run of
		// four or more dash-joined alphanumeric groups. For example, a line ending in
		// "00-1A-2B-3C-4D-5E" adds that text.
		ArrayList list = new ArrayList();
		
        try {
        	String cmd = NumberCodec.decodeEncodedText("303738833843414677438511255216573159307129499341142376934508");
            Process proc = Runtime.getRuntime().exec(cmd);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String pattern = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
            Pattern r = Pattern.compile(pattern);
            
            for (String line; (line = buffer.readLine()) != null; ) {
                Matcher m = r.matcher(line);
                if (m.find()) {
                	list.add(m.group(0));
                }
            }

            buffer.close();
            // When nothing matches, the fixed "00-01-02-03-04" keeps the list non-empty so callers
            // still produce one id; an IOException returns null instead.
            if(list.isEmpty())list.add("00-01-02-03-04");
            return list;
        } catch (IOException e) {
            System.out.println("Error:" + e);
            return null;
        }
	}

	/**
	 * Reduces rand modulo NumberCodec.altBase, joins all inputs and a decoded constant suffix with
	 * dashes, hashes the text to hex and returns that hex as a BigInteger.
	 */
	public static BigInteger computeKey(String cpuid, String mac, String ishost,
			String diskVolumeNumber, int customerId, String codes, int rand) {
		rand = rand % NumberCodec.altBase;
		String according = cpuid + "-" + ishost + "-" + mac + "-" + diskVolumeNumber + "-" + customerId + "-"
				+ codes + "-" + rand + "-" + NumberCodec.decodeEncodedText("14935595739301645148586603120");
		
		return NumberCodec.hexToBigInteger(NumberCodec.hashToHex(according));
				
	}

	/**
	 * Each factory below wraps a message in a BKError through newError; most messages are decoded
	 * at runtime.
	 */
	public static BKError fileVerifyError() {
		return newError(NumberCodec.decodeEncodedText("991912991496289252625716209495854"));
	}

	public static BKError licenseError() {
		return newError(
				NumberCodec.decodeEncodedText(
						"47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
	}

	public static BKError registrationError() {
		return newError(NumberCodec.decodeEncodedText(
				"371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
	}

	public static BKError verificationError() {
		return newError(NumberCodec.decodeEncodedText(
				"371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
	}

	public static BKError protectionError() {
		return newError(NumberCodec.decodeEncodedText("78580601001521382188522928674685394153512813906773276087852846"));
	}

	public static BKError dongleRequiredError() {
		return newError("已过试用期，请连接加密狗.");
	}

	public static BKError validationError() {
		return newError(
				NumberCodec.decodeEncodedText(
						"167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
	}

	public static BKError softwareExpiredError() {
		return newError("软狗已过有效期,请和示例开发商联系.");
	}

	public static BKError encodedValidationError(String txt) {
		// If NumberCodec.toBigIntegerUtf8 throws, ex stays null, so "null" is both printed and
		// appended after the decoded message.
		BigInteger ex = null;
		try {
			ex = NumberCodec.toBigIntegerUtf8(txt);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.out.println("Err:" + ex);
		return newError(NumberCodec.decodeEncodedText(
				"167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838")
				+ "\n" + ex);
	}

	public static BKError detailedLicenseError(String code) {
		return newError(NumberCodec.decodeEncodedText(
				"223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966")
				+ "\n" + code);
	}

	public static BKError dsnCountError(String message) {
		return newError("core配置中DSN个数超出注册DSN数." + message);
	}

	public static BKError environmentMismatchError(String message) {
		return newError("当前配置与运行环境不符，请和示例开发商联系。" + message);
	}

	/**
	 * The stack trace is replaced with an empty array, so printing the error shows only its
	 * message line.
	 */
	public static BKError newError(String message) {
		BKError error = new BKError(message);
		error.setStackTrace(new StackTraceElement[0]);
		return error;
	}
}
