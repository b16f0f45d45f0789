/*
 * Builds a machine fingerprint for licensing and creates the license-related errors. The OS name
 * chooses where the identity comes from. On the first matched platform it is a CPU id read by a
 * temporary VBScript plus hardware ids taken from a command's output. On Linux it is a key from a
 * native library whose hash has been checked, with hostid as the fallback. On AIX it is the exit
 * status of uname -m, on SunOS hostid, and on HP-UX uname -i. getMacAddresses hashes each identity
 * and encodes it in base 34, while getSystemId returns the readable string. Static fields keep the
 * CPU id and the native-library state for reuse.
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

public final class LicenseUtil11 {

	/**
	 * Set once the library has passed its hash check and been loaded, so System.load runs at most
	 * once per JVM.
	 */
	private static Boolean nativeLoaded = false;
	/**
	 * After any native lookup throws, later calls go straight to hostid.
	 */
	private static Boolean nativeFailed = false;
	/**
	 * Empty means the CPU id has not been read yet; a non-empty value is returned without running
	 * the script again.
	 */
	private static String cachedCpuId = "";

	LicenseUtil11() {
	}

	/**
	 * Returns one hashed entry for each hardware id on the first branch (at least one, since
	 * getHardwareIds adds a placeholder when none are found) and exactly one entry on the others.
	 * Each entry hashes "<machine id>-<hardware id or fixed placeholder>". Any OS not matched
	 * throws BKError naming the OS.
	 */
	public static ArrayList getMacAddresses() {
		int index = 0;
		String osName = System.getProperty(StringDecryptor.decodeText("3490134879492992357")).toLowerCase();
		// The upper-case copy is used only for the AIX test.
		String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
		DebugUtil.debug("os.name:" + osName);
		DebugUtil.debug("operation:" + osNameUpper);
		ArrayList result = new ArrayList();
		ArrayList hardwareIds;
		if (osName.contains(StringDecryptor.decodeText("3492375958901454707"))) {
			hardwareIds = getHardwareIds();

			for (index = 0; index < hardwareIds.size(); ++index) {
				result.add(StringDecryptor.encodeHexToBase34(StringDecryptor.securityHexHash(getCpuId() + "-" + (String) hardwareIds.get(index))));
			}
		} else if (osName.contains("linux")) {
			result.add(StringDecryptor.encodeHexToBase34(StringDecryptor.securityHexHash(getNativeId() + "-" + "00-01-02-03-04")));
		} else if (osNameUpper.indexOf("AIX") != -1) {
			result.add(StringDecryptor.encodeHexToBase34(StringDecryptor.securityHexHash(getUnameMachine() + "-" + "00-01-02-03-04")));
		} else if (osName.contains("sunos")) {
			result.add(StringDecryptor.encodeHexToBase34(StringDecryptor.securityHexHash(getHostId() + "-" + "00-01-02-03-04")));
		} else {
			if (!osName.contains("hp-ux")) {
				throw new BKError("不支持的操作系统:" + osName + "," + osNameUpper);
			}

			result.add(StringDecryptor.encodeHexToBase34(StringDecryptor.securityHexHash(getUnameHardware() + "-" + "00-01-02-03-04")));
		}

		return result;
	}

	/**
	 * Uses the same checks as getMacAddresses but returns the unhashed string, and gives ""
	 * instead of throwing for an unknown OS. On the first branch, CPU id X with ids A and B gives
	 * "cpu:X--A-B". AIX gets no "cpu:" prefix.
	 */
	public static String getSystemId() {
		String systemId = "";
		String osName = System.getProperty(StringDecryptor.decodeText("3490134879492992357")).toLowerCase();
		String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
		if (osName.contains(StringDecryptor.decodeText("3492375958901454707"))) {
			systemId = systemId + "cpu:" + getCpuId() + "-";
			ArrayList hardwareIds = getHardwareIds();

			for (int index = 0; index < hardwareIds.size(); ++index) {
				systemId = systemId + "-" + (String) hardwareIds.get(index);
			}
		} else if (osName.contains("linux")) {
			systemId = "cpu:" + getNativeId() + "-" + "00-01-02-03-04";
		} else if (osNameUpper.indexOf("AIX") != -1) {
			systemId = getUnameMachine() + "-" + "00-01-02-03-04";
		} else if (osName.contains("sunos")) {
			systemId = "cpu:" + getHostId() + "-" + "00-01-02-03-04";
		} else if (osName.contains("hp-ux")) {
			systemId = "cpu:" + getUnameHardware() + "-" + "00-01-02-03-04";
		}

		return systemId;
	}

	/**
	 * Looks under WEB-INF/lib first and then WEB-INF/classes of the server path. It throws the
	 * tamper error if neither file exists or if the content hash differs from expectedHash, and
	 * otherwise returns the canonical path.
	 */
	public static String verifyLibraryFile(String fileName, String expectedHash) throws IOException, NoSuchAlgorithmException {
		File file;
		if (!(file = new File(SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + fileName)).exists() && !(file = new File(SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + fileName)).exists()) {
			throw createTamperedFileError();
		} else {
			byte[] content = FileUtil.readFile(file);
			if (!expectedHash.equals(ByteUtil.security2HexString(content))) {
				throw createTamperedFileError();
			} else {
				return file.getCanonicalPath();
			}
		}
	}

	/**
	 * The script prints the ProcessorId of the first processor. It runs through cscript in the
	 * temp directory, and every output line is joined. Exceptions are swallowed, so a failed run
	 * leaves the output empty and the placeholder message is used. A 16-character id
	 * ABCDEF0123456789 becomes "ABCDEF01-23456789-00000000-00000000".
	 */
	private static String readCpuIdViaVbs() {
		if (!cachedCpuId.isEmpty()) {
			return cachedCpuId;
		} else {
			String output = "";

			try {
				File scriptFile = File.createTempFile("getcpuid", ".vbs");
				// Schedules removal at JVM exit in case an exception skips the delete after
				// reading.
				scriptFile.deleteOnExit();
				FileWriter writer = new FileWriter(scriptFile);
				String script = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
				writer.write(script);
				writer.close();
				String scriptName = scriptFile.getName();
				File workDir = new File(scriptFile.getParent());
				// //NoLogo keeps cscript's banner out of the output, so only the echoed id is
				// collected.
				String command = "cscript //NoLogo " + scriptName;
				Process process = Runtime.getRuntime().exec(command, null, workDir);
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				String line;
				while ((line = reader.readLine()) != null) {
					output = output + line;
				}

				reader.close();
				scriptFile.delete();
			} catch (Exception e) {
				e.fillInStackTrace();
			}

			if (output.trim().length() <= 0 || output == null) {
				output = "无CPU_ID被读取";
			}

			String trimmed = output.trim();
			String padding1 = "00000000";
			String padding2 = "00000000";
			if (!trimmed.isEmpty()) {
				String head = trimmed.substring(0, 8);
				String tail = trimmed.substring(8);
				cachedCpuId = head + "-" + tail + "-" + padding1 + "-" + padding2;
			}

			return cachedCpuId;
		}
	}

	/**
	 * Logs how long the lookup took; after the first successful read, the cached value makes later
	 * calls return at once.
	 */
	public static String getCpuId() {
		long startTime = System.currentTimeMillis();
		String cpuId = readCpuIdViaVbs();
		long endTime = System.currentTimeMillis();
		DebugUtil.debug("......cpu cost time : " + (endTime - startTime) + "ms");
		return cpuId;
	}

	/**
	 * Loads the library once, fetches its key and keeps at most the last 8 characters of each
	 * dash-separated part, so "123456789AB-CD" becomes "456789AB-CD". Any Throwable sets
	 * nativeFailed and falls back to hostid.
	 */
	private static String getNativeId() {
		if (nativeFailed) {
			return getHostId();
		} else {
			try {
				if (!nativeLoaded) {
					synchronized (nativeLoaded) {
						if (!nativeLoaded) {
							// The hash check runs before System.load, so a file whose hash differs
							// is never loaded.
							String libraryPath = verifyLibraryFile("print.dll", "C94D50946F316F9642D64991656F3F58");
							System.load(libraryPath);
							nativeLoaded = true;
						}
					}
				}

				String nativeKey = PrintData.fetchNativeKey();
				String[] parts = nativeKey.split("-");
				StringBuffer buffer = new StringBuffer(35);
				String[] partsCopy = parts;
				int count = parts.length;

				// keep at most the last 8 characters of each part
				for (int index = 0; index < count; ++index) {
					String part = partsCopy[index];
					if (buffer.length() > 0) {
						buffer.append("-");
					}

					buffer.append(part.length() > 8 ? part.substring(part.length() - 8) : part);
				}

				return buffer.toString();
			} catch (Throwable e) {
				nativeFailed = true;
				return getHostId();
			}
		}
	}

	/**
	 * The output is read to the end so the process can finish, and then the result is its exit
	 * status rather than its text, for example "0". It is "" if running the command throws.
	 */
	private static String getUnameMachine() {
		String result = "";

		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("uname -m");
			InputStream inputStream = process.getInputStream();
			InputStreamReader inputReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputReader);

			while (reader.readLine() != null) {
			}

			result = "" + process.waitFor();
			DebugUtil.error("Process exitValue: " + result);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the first output line of hostid: null if the command prints nothing, "" if running
	 * it throws.
	 */
	private static String getHostId() {
		String result = "";

		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("hostid");
			InputStream inputStream = process.getInputStream();
			InputStreamReader inputReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputReader);
			result = reader.readLine();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the first output line of uname -i, with the same empty and failure results as
	 * getHostId.
	 */
	private static String getUnameHardware() {
		String result = "";

		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("uname -i");
			InputStream inputStream = process.getInputStream();
			InputStreamReader inputReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputReader);
			result = reader.readLine();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Keeps from each output line the trailing run of at least four alphanumeric groups joined by
	 * hyphens, so "id: AB-12-CD-34" yields "AB-12-CD-34". It returns the placeholder id when
	 * nothing matches and null on an IOException.
	 */
	private static ArrayList getHardwareIds() {
		ArrayList result = new ArrayList();

		try {
			Process process = Runtime.getRuntime().exec(StringDecryptor.decodeText("303738833843414677438511255216573159307129499341142376934508"));
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
			Pattern pattern = Pattern.compile("[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$");

			Matcher matcher;
			String line;
			while ((line = reader.readLine()) != null) {
				if ((matcher = pattern.matcher(line)).find()) {
					result.add(matcher.group(0));
				}
			}

			reader.close();
			if (result.isEmpty()) {
				result.add("00-01-02-03-04");
			}

			return result;
		} catch (IOException e) {
			System.out.println("Error:" + e);
			return null;
		}
	}

	public static BigInteger computeKey(String first, String second, String third, String fourth, int number, String fifth, int seed) {
		// The seed is reduced modulo StringDecryptor.base58Radix before joining. Note that third comes
		// before second. ("a","b","c","d",5,"e",s) joins to "a-c-b-d-5-e-<s mod modulus>-" before
		// the suffix is appended.
		seed %= StringDecryptor.base58Radix;
		String joined = first + "-" + third + "-" + second + "-" + fourth + "-" + number + "-" + fifth + "-" + seed + "-";
		String suffix = StringDecryptor.decodeText("14935595739301645148586603120");
		// The hex hash of the joined string plus the decoded suffix is parsed into a BigInteger.
		BigInteger key = StringDecryptor.parseHex(StringDecryptor.securityHexHash(joined + suffix));
		return key;
	}

	public static BKError createTamperedFileError() {
		return newErrorWithoutStack(StringDecryptor.decodeText("991912991496289252625716209495854"));
	}

	public static BKError createRegisterError() {
		return newErrorWithoutStack(StringDecryptor.decodeText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
	}

	public static BKError createAuthError() {
		return newErrorWithoutStack(StringDecryptor.decodeText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
	}

	public static BKError createLicenseCheckError() {
		return newErrorWithoutStack(StringDecryptor.decodeText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
	}

	public static BKError createSetupError() {
		return newErrorWithoutStack(StringDecryptor.decodeText("78580601001521382188522928674685394153512813906773276087852846"));
	}

	public static BKError createTrialExpiredError() {
		return newErrorWithoutStack("已过试用期，请连接加密狗.");
	}

	public static BKError createDogError() {
		return newErrorWithoutStack(StringDecryptor.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
	}

	public static BKError createLicenseExpiredError() {
		return newErrorWithoutStack("软狗已过有效期,请和示例软件厂商联系.");
	}

	/**
	 * If converting the value throws, number stays null and the message ends with "null"; the
	 * number is also printed to stdout.
	 */
	public static BKError createKeyError(String value) {
		BigInteger number = null;

		try {
			number = StringDecryptor.utf8ToBigInteger(value);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		System.out.println("Err:" + number);
		return newErrorWithoutStack(StringDecryptor.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + number);
	}

	public static BKError createRuntimeError(String detail) {
		return newErrorWithoutStack(StringDecryptor.decodeText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + detail);
	}

	public static BKError createDsnLimitError(String detail) {
		// detail is appended directly, with no separator.
		return newErrorWithoutStack("core配置中DSN个数超出注册DSN数." + detail);
	}

	public static BKError createEnvMismatchError(String detail) {
		return newErrorWithoutStack("当前配置与运行环境不符，请和示例软件厂商联系。" + detail);
	}

	/**
	 * The empty stack trace makes the error carry only its message.
	 */
	public static BKError newErrorWithoutStack(String message) {
		BKError error;
		(error = new BKError(message)).setStackTrace(new StackTraceElement[0]);
		return error;
	}
}
