/*
 * Collects machine identifiers for licensing and builds license keys and license-related errors.
 * The OS name picks one branch. For the first decoded marker, it combines a CPU id read through a
 * VBScript with addresses parsed from a decoded command. On Linux it uses an id from a
 * checksum-verified native library, falling back to hostid. On AIX, SunOS and HP-UX it uses uname
 * or hostid output. getMacAddresses hashes each combined id, getMachineCode returns it as plain
 * text, and computeLicenseKey hashes licence fields into a BigInteger. Static fields cache the CPU
 * id and native-library state for the process.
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
 * 机器信息采集
 * 
 *
 */
final public class MachineLicenseUtil {
	
	/**
	 * Set once the native library has been loaded by getDllMachineId, so later calls skip the
	 * checksum and the load.
	 */
	private static Boolean dllLoaded = false;

	/**
	 * Once true, getDllMachineId stops trying the native library and falls back to getHostId for
	 * the rest of the process.
	 */
	private static Boolean dllLoadFailed = false;

	/**
	 * Formatted CPU id cached by readCpuIdFromWmi. An empty string means it has not been read yet.
	 */
	private static String cachedCpuId = "";

	MachineLicenseUtil() {
	}

	/**
	 * Returns hashed, hex-grouped identifiers. The first branch adds one entry per address from
	 * readWindowsMacAddresses, each combining the CPU id with that address. The other branches add
	 * a single entry that combines a platform id with the fixed suffix 00-01-02-03-04. An
	 * unmatched OS name throws BKError.
	 */
	public static ArrayList<String> getMacAddresses() {
		// 获得操作系统名
		String os = System.getProperty(Base34Codec.decodeText("3490134879492992357")).toLowerCase();
		// operation is the upper-cased name and is used only for the AIX test and the debug
		// output.
		String operation = os.toUpperCase(Locale.ENGLISH);
		DebugUtil.debug("os.name:" + os);
		DebugUtil.debug("operation:" + operation);
		ArrayList macs = new ArrayList();
		
		// Branches are tested in order and the first match wins, so a name containing several
		// markers takes the earliest branch.
		if (os.contains(Base34Codec.decodeText("3492375958901454707"))) {
			ArrayList list = readWindowsMacAddresses();
			for (int i = 0; i < list.size(); i++) {
				macs.add(Base34Codec.encodeHexGroups(Base34Codec.hashToHex(new StringBuilder().append(getCpuId()).append("-").append((String) list.get(i)).toString())));
			}
		} else if (os.contains("linux")) {
			macs.add(Base34Codec.encodeHexGroups(Base34Codec.hashToHex(new StringBuilder().append(getDllMachineId()).append("-").append("00-01-02-03-04").toString())));
		} else if (operation.indexOf("AIX") != -1) {
			macs.add(Base34Codec.encodeHexGroups(Base34Codec.hashToHex(new StringBuilder().append(getUnameMachine()).append("-").append("00-01-02-03-04").toString())));
		} else if (os.contains("sunos")) {
			macs.add(Base34Codec.encodeHexGroups(Base34Codec.hashToHex(new StringBuilder().append(getHostId()).append("-").append("00-01-02-03-04").toString())));
		} else if (os.contains("hp-ux")) {
			macs.add(Base34Codec.encodeHexGroups(Base34Codec.hashToHex(new StringBuilder().append(getUnameHardware()).append("-").append("00-01-02-03-04").toString())));
		} else {
			throw new BKError("不支持的操作系统:" + os + "," + operation);
		}

		return macs;
	}

	/**
	 * Builds the unhashed machine code with the same branches as getMacAddresses. For example, CPU
	 * id X with addresses A and B gives "cpu:X--A-B", because the CPU part ends in '-' and each
	 * address is prefixed with '-'. The AIX branch has no cpu: prefix, and an unknown OS returns
	 * an empty string instead of throwing.
	 */
	public static String getMachineCode() {
		// 获得操作系统名
		String os = System.getProperty(Base34Codec.decodeText("3490134879492992357")).toLowerCase(); 
		String operation = os.toUpperCase(Locale.ENGLISH);

		String result = "";
		if (os.contains(Base34Codec.decodeText("3492375958901454707"))) {
			result = "cpu:";
			result += getCpuId() + "-";
			ArrayList list = readWindowsMacAddresses();
			for (int i = 0; i < list.size(); i++) {
				result += "-" + (String) list.get(i);
			}
		} else if (os.contains("linux")) {
			result = new StringBuilder().append("cpu:").append(getDllMachineId()).append("-").append("00-01-02-03-04").toString();

		} else if (operation.indexOf("AIX") != -1) {
			result = new StringBuilder().append(getUnameMachine()).append("-").append("00-01-02-03-04").toString();
		} else if (os.contains("sunos")) {
			result = new StringBuilder().append("cpu:").append(getHostId()).append("-").append("00-01-02-03-04").toString();
		} else if (os.contains("hp-ux")) {
			result = new StringBuilder().append("cpu:").append(getUnameHardware()).append("-").append("00-01-02-03-04").toString();
		} else {
			return result;
		}
		return result;
	}

	/**
	 * Looks for fname under WEB-INF/lib of the server path, then under WEB-INF/classes. It hashes
	 * the file bytes to hex text and compares that to digest with equals, so case matters. A
	 * missing file or a mismatch both throw the missing-file error; success returns the canonical
	 * path, which getDllMachineId passes to System.load.
	 */
	public static String verifyFileChecksum(String fname, String digest) throws IOException, NoSuchAlgorithmException {
		// 获得模块路径
		String fullpath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + fname;

		File file = new File(fullpath);

		if (!file.exists()) {
			fullpath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + fname;
			
			file = new File(fullpath);
			if (!file.exists()) {
				throw createMissingFileError();
			}
		}

	
		byte[] content = FileUtil.readFile(file);
		
		String md5Text = ByteUtil.security2HexString(content);

		if (!digest.equals(md5Text)) {
			throw createMissingFileError();
		}
		return file.getCanonicalPath();
	}

	/**
	 * 通过WMI接口读取cpu_id
	 * 
	 * @return 读取到的cpu_id，如果没读到就返回一个默认值
	 */

	private static String readCpuIdFromWmi() {
		// The cache means only the first successful call spawns the script.
		if (!cachedCpuId.isEmpty()) {
			return cachedCpuId;
		}

		String cpuId = "";
		try {
			// The script is written to a temp file and run by cscript with the temp directory as
			// working directory, so the bare file name resolves.
			File file = File.createTempFile("getcpuid", ".vbs");
			file.deleteOnExit();
			FileWriter fw = new FileWriter(file);
			// VBS 脚本用来取得windows系统级别特定的CPU的序列号.
			String vbs = "On Error Resume Next \r\n\r\n" + "strComputer = \".\"  \r\n" + "Set objWMIService = GetObject(\"winmgmts:\" _ \r\n" + "    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\n"
					+ "Set colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n" + " For Each objItem in colItems\r\n" + "     Wscript.Echo objItem.ProcessorId  \r\n" + "     exit for  ' do the first cpu only! \r\n"
					+ "Next                    ";

			fw.write(vbs);
			fw.close();
			String name = file.getName();
			File parent = new File(file.getParent());
			String cmd = "cscript //NoLogo " + name;

			Process process = Runtime.getRuntime().exec(cmd, null, parent);

			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));

			// All output lines are concatenated without separators.
			for (String line; (line = input.readLine()) != null;) {
				cpuId += line;
			}
			input.close();
			file.delete();
		} catch (Exception e) {
			// Any failure leaves cpuId empty, and the next check replaces that with a fixed
			// message.
			e.fillInStackTrace();
		}
		// A blank result becomes a fixed placeholder text, so cpuId is never empty below.
		if (cpuId.trim().length() <= 0 || cpuId == null) {
			cpuId = "无CPU_ID被读取";
		}
		cpuId = cpuId.trim();

		String softCode = "00000000";
		String hardCode = "00000000";
		if (!cpuId.isEmpty()) {
			// The trimmed id is split after its eighth char, so it needs at least 8 chars. For
			// example, ABCDEFGH12345678 is cached as ABCDEFGH-12345678-00000000-00000000.
			String str1 = cpuId.substring(0, 8);
			String str2 = cpuId.substring(8);
			cachedCpuId = str1 + "-" + str2 + "-" + softCode + "-" + hardCode;
		}

		return cachedCpuId;
	}

	/**
	 * 读取CPU序列号，并记录读取耗时。
	 * 
	 * @return CPU序列号
	 */
	public static String getCpuId() {

		// Times the read and logs the elapsed milliseconds at debug level; a cached hit costs
		// almost nothing.
		long startDate = System.currentTimeMillis();
		String cpu = readCpuIdFromWmi();
		long endDate = System.currentTimeMillis();
		DebugUtil.debug("......cpu cost time : " + (endDate - startDate) + "ms");
		return cpu;

	}

	/**
	 * Joins softMac, dogId, hardCode, userName, ucount, customerId, level and a decoded constant
	 * with '-' in that order. It then hashes the string to hex and parses the hex as a BigInteger,
	 * so any change to the order or the separators changes every key.
	 */
	public static BigInteger computeLicenseKey(String softMac, String hardCode, String dogId, String userName, int ucount, String customerId, int level) {
		// level is reduced modulo Base34Codec.extendedBase first, so levels that differ by that
		// base give the same key. A negative level stays negative under Java's %.
		level = level % Base34Codec.extendedBase;
		String r1 = new StringBuilder().append(softMac).append("-").append(dogId).append("-").append(hardCode).append("-").append(userName).append("-").append(ucount).append("-").append(customerId).append("-").append(level).append("-")
		.append(Base34Codec.decodeText("14935595739301645148586603120")).toString();

		BigInteger bi = Base34Codec.parseHex(Base34Codec.hashToHex(r1));
		return bi;

	}

	/**
	 * Loads the verified print.dll once, asks PrintData.h() for an id, and keeps the last 8 chars
	 * of each dash-separated part. For example, 0000ABCD1234-XY gives ABCD1234-XY. Any Throwable
	 * marks the library as failed and returns getHostId instead.
	 */
	private static String getDllMachineId() {
		String machineCode = "";

		if (!dllLoadFailed) {
			try {

				if (!dllLoaded) {
					synchronized (dllLoaded) {
						if (!dllLoaded) {
							String dllPath = MachineLicenseUtil.verifyFileChecksum("print.dll", "C94D50946F316F9642D64991656F3F58");
							System.load(dllPath);
							// Set only after a successful load. A failed load goes to the catch,
							// which sets dllLoadFailed instead.
							dllLoaded = true;
						}
					}
				}
				machineCode = PrintData.h();
				
				String[] arr = machineCode.split("-");
				StringBuffer buf = new StringBuffer(35);

				for (String item : arr) {
					if (buf.length() > 0) {
						buf.append("-");
					}

					if (item.length() > 8) {
						buf.append(item.substring(item.length() - 8));
					} else {
						buf.append(item);
					}

				}
				return buf.toString();
			} catch (Throwable t) {
				dllLoadFailed = true;
				return getHostId();
			}

		} else {
			return getHostId();
		}
	}

	/**
	 * Runs uname -m and drains its output without keeping it. The returned text is the exit status
	 * from waitFor, for example "0", or an empty string if running the command throws.
	 */
	private static String getUnameMachine() {
		String result = "";
		String cmd = "uname -m";
		try {

			Runtime run = Runtime.getRuntime();
			Process pr = run.exec(cmd);
			InputStream in = pr.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(in);
			BufferedReader buf = new BufferedReader(inputStreamReader);
			while (buf.readLine() != null) {
				
			}
			result += pr.waitFor();
			DebugUtil.error("Process exitValue: " + result);
		} catch (Throwable e) {
		    e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns the first output line of hostid, null if it prints nothing, or an empty string if
	 * running it throws.
	 */
	private static String getHostId() {
		String result = "";
		String cmd = "hostid";
		try {
			Runtime run = Runtime.getRuntime();
			Process pr = run.exec(cmd);
			InputStream in = pr.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(in);
			BufferedReader buf = new BufferedReader(inputStreamReader);

			result = buf.readLine();
		} catch (Throwable e) {
		    e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the first line printed by uname -i, with the same null and empty-string cases as
	 * getHostId.
	 */
	private static String getUnameHardware() {
		String result = "";
		String cmd = "uname -i";
		try {
			Runtime run = Runtime.getRuntime();
			Process pr = run.exec(cmd);
			InputStream in = pr.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(in);
			BufferedReader buf = new BufferedReader(inputStreamReader);
			result = buf.readLine();
		} catch (Throwable e) {
		    e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs a decoded command and, from each output line, collects a trailing run of at least four
	 * alphanumeric groups joined by '-'. For example, a line ending in 00-1A-2B-3C-4D-5E yields
	 * that text. If nothing matches, the list holds 00-01-02-03-04; an IOException returns null.
	 */
	private static ArrayList readWindowsMacAddresses() {
		ArrayList macs = new ArrayList();

		String line;
		try {
			String command = Base34Codec.decodeText("303738833843414677438511255216573159307129499341142376934508");
			Process pid = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(pid.getInputStream()));

			String regExp = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
			Pattern p = Pattern.compile(regExp);
			Matcher m;
			while ((line = reader.readLine()) != null) {
				m = p.matcher(line);
				if (m.find()) {
					macs.add(m.group(0));
				}
			}
			reader.close();
			if (macs.isEmpty()) {
				macs.add("00-01-02-03-04");
			}

		} catch (IOException e1) {
			System.out.println("Error:" + e1);
			return null;
		}
		return macs;
	}

	/**
	 * Used by verifyFileChecksum both for a file that is not found and for a digest mismatch.
	 */
	public static BKError createMissingFileError() {
		return createError(Base34Codec.decodeText("991912991496289252625716209495854"));
	}

	public static BKError createLicenseError() {
		return createError(Base34Codec.decodeText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
	}

	public static BKError createServerError() {
		return createError(Base34Codec.decodeText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
	}

	public static BKError createDongleError() {
		return createError(Base34Codec.decodeText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
	}

	public static BKError createKeyError() {
		return createError(Base34Codec.decodeText("78580601001521382188522928674685394153512813906773276087852846"));
	}

	public static BKError createTrialExpiredError() {
		return createError("已过试用期，请连接加密狗.");
	}

	public static BKError createInvalidKeyError() {
		return createError(Base34Codec.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
	}

	public static BKError createExpiredError() {
		return createError("软狗已过有效期,请和示例厂商联系.");
	}

	/**
	 * Converts key with Base34Codec.encodeUtf8, prints the result, and appends the number to the
	 * message. If the conversion throws, null is appended instead.
	 */
	public static BKError createDecryptError(String key) {
		BigInteger msg = null;
		try {
			msg = Base34Codec.encodeUtf8(key);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.out.println("Err:" + msg);
		return createError(Base34Codec.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + msg);
	}

	public static BKError createMessageError(String name) {
		return createError(Base34Codec.decodeText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + name);
	}

	public static BKError createDsnLimitError(String data) {
		return createError("core配置中DSN个数超出注册DSN数." + data);
	}

	public static BKError createEnvironmentMismatchError(String data) {
		return createError("当前配置与运行环境不符，请和示例厂商联系。" + data);
	}

	/**
	 * Clears the stack trace so a printed error shows only its message and no frames from the code
	 * that built it.
	 */
	public static BKError createError(String msg) {
		BKError err = new BKError(msg);
		err.setStackTrace(new StackTraceElement[0]);
		return err;
	}

}
