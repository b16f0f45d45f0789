/*
 * Builds machine fingerprints for license checks and supplies the BKError objects raised when a
 * license check fails. getMacAddresses and getHardwareInfo choose a branch from the lower-cased
 * value of a system property whose key is decoded at run time. The first branch combines getCpuId
 * with getMacAddressList. The other branches use a single host identifier taken from uname, hostid
 * or a native library that is loaded only after checkFileSignature accepts it. Static fields cache
 * the CPU id and record whether the library loaded or failed, so repeated calls skip that work.
 * computeKey hashes a dash-joined set of license fields into a BigInteger.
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

// 硬件特征 + 许可证功能
public final class HardwareLicense {
	/**
	 * Checked both outside and inside the lock in getNativeId, so the checksum and load path runs
	 * only while this is still false.
	 */
	private static Boolean dllLoaded = false;
	/**
	 * Set after any failure in getNativeId; from then on, calls go straight to getHostId instead
	 * of retrying the library.
	 */
	private static Boolean nativeFailed = false;
	/**
	 * Formatted CPU id kept by readCpuId; while it is still empty, each call runs the script
	 * again.
	 */
	private static String cpuIdCache = "";

	/**
	 * Every member is static, so no instance is needed.
	 */
	HardwareLicense() {
	}

	/**
	 * Returns one encoded id per identifier. The first branch gives one entry per address from
	 * getMacAddressList. Each supported branch after it gives a single entry built from a host
	 * identifier plus the fixed suffix 00-01-02-03-04. An unrecognised system raises BKError.
	 */
	public static ArrayList getMacAddresses() {
		String os = System.getProperty(BaseCodec3
				.decodeBigNumber("3490134879492992357")).toLowerCase();
		// This upper-cased copy is used only for the AIX check.
		String operation = os.toUpperCase(Locale.ENGLISH);

		DebugUtil.debug("os.name:" + os);
		DebugUtil.debug("operation:" + operation);
		ArrayList addresses = new ArrayList();

		if (os.contains(BaseCodec3.decodeBigNumber("3492375958901454707"))) {
			ArrayList macList = getMacAddressList();
			for (int i = 0; i < macList.size(); ++i) {
				// The CPU id is prefixed to each address before hashing, so one CPU with two
				// addresses yields two distinct ids.
				String hash = BaseCodec3
						.securityHash(getCpuId() + "-" + (String) macList.get(i));
				String encodedId = BaseCodec3.hexBlocksToBase34(hash);
				addresses.add(encodedId);
			}
		} else if (os.contains("linux")) {
			// Uses the native-library id, which falls back to hostid output when the library
			// cannot be used.
			String nativeId = getNativeId();
			String hash = BaseCodec3
					.securityHash(nativeId + "-" + "00-01-02-03-04");
			String encodedId = BaseCodec3.hexBlocksToBase34(hash);
			addresses.add(encodedId);
		} else if (operation.indexOf("AIX") != -1) {
			String machineName = getUnameMachine();
			String hash = BaseCodec3
					.securityHash(machineName + "-" + "00-01-02-03-04");
			String encodedId = BaseCodec3.hexBlocksToBase34(hash);
			addresses.add(encodedId);
		} else if (os.contains("sunos")) {
			String hostId = getHostId();
			String hash = BaseCodec3
					.securityHash(hostId + "-" + "00-01-02-03-04");
			String encodedId = BaseCodec3.hexBlocksToBase34(hash);
			addresses.add(encodedId);
		} else {
			// hp-ux is the last accepted value; any other system stops here.
			if (!os.contains("hp-ux")) {
				throw new BKError("不支持的操作系统:" + os + "," + operation);
			}

			String interfaceName = getUnameInterface();
			String hash = BaseCodec3
					.securityHash(interfaceName + "-" + "00-01-02-03-04");
			String encodedId = BaseCodec3.hexBlocksToBase34(hash);
			addresses.add(encodedId);
		}

		return addresses;
	}

	/**
	 * Builds the unhashed identifier string from the same sources as getMacAddresses. In the first
	 * branch, CPU id X with addresses A and B gives cpu:X--A-B, because the separator after the id
	 * is followed by one more dash per address. An unrecognised system returns an empty string
	 * instead of throwing.
	 */
	public static String getHardwareInfo() {
		String os = System.getProperty(BaseCodec3
				.decodeBigNumber("3490134879492992357")).toLowerCase();
		String operation = os.toUpperCase(Locale.ENGLISH);
		String result = "";
		String head = "cpu:";
		if (os.contains(BaseCodec3.decodeBigNumber("3492375958901454707"))) {
			result = head + getCpuId() + "-";

			ArrayList macList = getMacAddressList();
			for (int i = 0; i < macList.size(); ++i)
				result = result + "-" + (String) macList.get(i);
		}
		else if (os.contains("linux")) {
			String nativeId = getNativeId();
			result = head + nativeId + "-" + "00-01-02-03-04";
		} else if (operation.indexOf("AIX") != -1) {
			String machine = getUnameMachine();
			result = machine + "-" + "00-01-02-03-04";
		} else if (os.contains("sunos")) {
			String hostId = getHostId();
			result = head + hostId + "-" + "00-01-02-03-04";
		} else if (os.contains("hp-ux")) {
			String machine = getUnameInterface();
			result = head + machine + "-" + "00-01-02-03-04";
		}
		return result;
	}

	/**
	 * Looks for fileName under WEB-INF/lib of the server path, then under WEB-INF/classes. It
	 * hashes the file's bytes and requires an exact, case-sensitive match with signature. A
	 * missing file or a mismatch throws fileIntegrityError; on success, the canonical path is
	 * returned for System.load.
	 */
	public static String checkFileSignature(String fileName, String signature)
			throws IOException, NoSuchAlgorithmException {
		File file;

		String localPath = SPM.getServerPath()
				+ File.separator + "WEB-INF" + File.separator + "lib"
				+ File.separator + fileName;

		if (!(file = new File(localPath)).exists()) {
			localPath = SPM.getServerPath()
					+ File.separator + "WEB-INF" + File.separator + "classes"
					+ File.separator + fileName;

			if (!(file = new File(localPath)).exists()) {
				throw fileIntegrityError();
			}
		}

		byte[] fileBytes = FileUtil.readFile(file);
		String hash = ByteUtil.security2HexString(fileBytes);
		if (!signature.equals(hash)) {
			throw fileIntegrityError();
		}

		String canonicalPath = file.getCanonicalPath();
		return canonicalPath;
	}

	/**
	 * Writes a VBScript that asks WMI for the ProcessorId of the first Win32_Processor. It runs
	 * the script with cscript in the temp directory and concatenates every output line into
	 * result.
	 */
	private static String readCpuId() {
		if (!cpuIdCache.isEmpty()) {
			return cpuIdCache;
		}

		String result = "";

		try {
			File file = File.createTempFile("getcpuid", ".vbs");
			// deleteOnExit covers the case where an exception skips the explicit delete further
			// down.
			file.deleteOnExit();

			FileWriter fw = new FileWriter(file);

			String vbs = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";

			fw.write(vbs);

			fw.close();

			String filePath = file.getName();
			File parent = new File(file.getParent());

			// The process runs with the temp directory as its working directory, so the bare file
			// name resolves.
			String cmd = "cscript //NoLogo " + filePath;

			Process p = Runtime.getRuntime().exec(cmd, null, parent);

			BufferedReader input = new BufferedReader(new InputStreamReader(
					p.getInputStream()));

			String line = null;
			while ((line = input.readLine()) != null) {
				result = result + line;
			}
			input.close();

			file.delete();
		} catch (Exception e) {
			// Any failure leaves result empty, and the placeholder below then takes over.
			e.fillInStackTrace();
		}

		if ((result.trim().length() <= 0) || (result == null)) {
			result = "无CPU_ID被读取";
		}

		result = result.trim();

		String prefix = "";
		String suffix = "";

		// Splits after the first 8 characters and appends two zero groups. For example,
		// ABCDEFGH12345678 becomes ABCDEFGH-12345678-00000000-00000000.
		if (!result.isEmpty()) {
			prefix = result.substring(0, 8);
			suffix = result.substring(8);
			suffix = prefix + "-" + suffix
					+ "-" + "00000000" + "-" + "00000000";
			cpuIdCache = suffix;
		}
		return cpuIdCache;
	}

	/**
	 * Wraps readCpuId with a debug log of the elapsed time; only an uncached call starts a
	 * process.
	 */
	public static String getCpuId() {
		long beginTime = System.currentTimeMillis();
		String cpuId = readCpuId();
		long endTime = System.currentTimeMillis();
		DebugUtil.debug("......cpu cost time : " + (endTime - beginTime) + "ms");
		return cpuId;
	}

	/**
	 * Returns the native id with each dash-separated field cut to its last 8 characters. For
	 * example, 123456789ABC-DEF becomes 56789ABC-DEF. Any Throwable, including a checksum or load
	 * failure, sets nativeFailed and falls back to getHostId.
	 */
	private static String getNativeId() {
		String id;
		if (nativeFailed) {
			return getHostId();
		}

		try {
			if (!(dllLoaded)) {
				synchronized (dllLoaded) {
					// Rechecked inside the lock so that a thread which waited does not load the
					// library again.
					if (!(dllLoaded)) {
						// the library is loaded only after its checksum matches
						String path = checkFileSignature("print.dll",
								"C94D50946F316F9642D64991656F3F58");
						System.load(path);
						dllLoaded = true;
					}
				}
			}

			String nativeId = PrintData.h();

			String[] fields = nativeId.split("-");
			// Initial capacity 35 fits four 8-character fields and three dashes.
			StringBuffer finalId = new StringBuffer(35);
			String[] parts = fields;

			int i = parts.length;
			for (int j = 0; j < i; ++j) {
				String field = parts[j];
				if (finalId.length() > 0) {
					finalId.append("-");
				}
				if (field.length() > 8) {
					field = field.substring(field.length() - 8);
				}
				finalId.append(field);
			}

			id = finalId.toString();
		} catch (Throwable error) {
			nativeFailed = true;
			id = getHostId();
		}
		return id;
	}

	/**
	 * Reads the output of uname -m to the end and discards it, so the process cannot block on a
	 * full pipe. The returned text is the exit code from waitFor, or "" if starting the command
	 * throws.
	 */
	private static String getUnameMachine() {
		String temp = "";
		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("uname -m");
			InputStream is = process.getInputStream();

			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			while (br.readLine() != null) {
				;
			}
			temp = "" + process.waitFor();
			DebugUtil.error("Process exitValue: " + temp);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Returns the first line printed by hostid, null if it prints nothing, or "" if the command
	 * cannot start.
	 */
	private static String getHostId() {
		String temp = "";
		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("hostid");
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			temp = br.readLine();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Returns the first line printed by uname -i, null if it prints nothing, or "" if the command
	 * cannot start.
	 */
	private static String getUnameInterface() {
		String temp = "";
		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("uname -i");
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			temp = br.readLine();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Runs a command decoded at run time and keeps each line that ends in four or more
	 * dash-separated alphanumeric groups. For example, a line ending 00-1A-2B-3C-4D-5E contributes
	 * that address. If no line matches, the single fallback 00-01-02-03-04 is used. An IOException
	 * prints the error and returns null.
	 */
	private static ArrayList getMacAddressList() {
		ArrayList macAddressList = new ArrayList();
		try {
			String cmd = BaseCodec3
					.decodeBigNumber("303738833843414677438511255216573159307129499341142376934508");
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			String stuff = "";
			String line;
			while ((line = in.readLine()) != null) {
				// lines ending in a dash-separated address
				String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
				Pattern p1 = Pattern.compile(regex);
				Matcher m = p1.matcher(line);
				if (m.find()) {
					stuff = m.group(0);
				} else {
					stuff = "";
				}
				if(!stuff.isEmpty()){
					macAddressList.add(stuff);
				}
			}

			in.close();
			if (macAddressList.isEmpty()) {
				macAddressList.add("00-01-02-03-04");
			}
		} catch (IOException e) {
			System.out.println("Error:" + e);
			return null;
		}

		return macAddressList;
	}

	/**
	 * Joins the inputs with dashes, with salt reduced modulo altBase and a constant decoded at run
	 * time appended. It then hashes that string and converts the hex digest to a BigInteger, so
	 * identical inputs always produce the same key.
	 */
	public static BigInteger computeKey(String cpuId, String machine,
			String osName, String hostId, int number, String iface, int salt) {
		int calculatedKey = salt % BaseCodec3.altBase;

		String license = cpuId + "-" + osName + "-" + machine + "-" + hostId
				+ "-" + number + "-" + iface + "-" + calculatedKey + "-"
				+ BaseCodec3.decodeBigNumber("14935595739301645148586603120");

		String keyHash = BaseCodec3.securityHash(license);

		return BaseCodec3.hexToBigInteger(keyHash);
	}

	/**
	 * These factories build messages, either decoded at run time or given literally, and all of
	 * them go through createError.
	 */
	public static BKError fileIntegrityError() {
		return createError(BaseCodec3
				.decodeBigNumber("991912991496289252625716209495854"));
	}

	public static BKError authFailedError() {
		return createError(BaseCodec3
				.decodeBigNumber("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
	}

	public static BKError keyInvalidError() {
		return createError(BaseCodec3
				.decodeBigNumber("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
	}

	public static BKError keyMismatchError() {
		return createError(BaseCodec3
				.decodeBigNumber("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
	}

	public static BKError trialExpiredError() {
		return createError(BaseCodec3
				.decodeBigNumber("78580601001521382188522928674685394153512813906773276087852846"));
	}

	public static BKError dongleMissingError() {
		return createError("已过试用期，请连接加密狗.");
	}

	public static BKError licenseCorruptError() {
		return createError(BaseCodec3
				.decodeBigNumber("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
	}

	public static BKError softwareExpiredError() {
		return createError("软狗已过有效期,请和示例软件供应商联系.");
	}

	/**
	 * Converts message with utf8ToBigInteger and prints the number. The number, or null if the
	 * conversion threw, is appended on a new line to the error text.
	 */
	public static BKError decryptError(String message) {
		BigInteger value = null;
		try {
			value = BaseCodec3.utf8ToBigInteger(message);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		System.out.println("Err:" + value);
		BKError error = createError(BaseCodec3
				.decodeBigNumber("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838")
				+ "\n" + value);
		return error;
	}

	/**
	 * The caller's message is appended unchanged on a new line.
	 */
	public static BKError encryptError(String message) {
		BKError error = createError(BaseCodec3
				.decodeBigNumber("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966")
				+ "\n" + message);
		return error;
	}

	public static BKError dsnLimitError() {
		return createError(BaseCodec3
				.decodeBigNumber("1752412503001556766298395614695101943903168864948887423556200076514353648170910633155633491700152209354798"));
	}

	public static BKError dsnCountError(String detail) {
		return createError("core配置中DSN个数超出注册DSN数."
				+ detail);
	}

	public static BKError environmentMismatchError(String detail) {
		return createError("当前配置与运行环境不符，请和示例软件供应商联系。"
				+ detail);
	}

	public static BKError createError(String message) {
		BKError err = new BKError(message);
		// With an empty stack trace array, printed traces show no frames for where the error was
		// created.
		err.setStackTrace(new StackTraceElement[0]);
		return err;
	}
}
