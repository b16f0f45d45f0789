/*
 * Derives host fingerprints from hardware and OS identifiers, and builds license-related keys and
 * errors. Which OS identifier is read is chosen from a decoded system property. On the first
 * branch it is a processor id read through a WMI script together with adapter addresses. On Linux
 * it comes from a native library, with a fallback to hostid. On AIX, SunOS and HP-UX it comes from
 * shell commands. getMacList hashes these values into base-34 keys, and getHostInfo returns them
 * as readable text. The native-load state and the processor id are cached in static fields, so
 * each of them is resolved at most once per JVM.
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

public final class HostIdentity2 {
	/**
	 * Set once print.dll has been loaded, so later calls skip verification and loading.
	 */
	private static Boolean nativeLoaded = false;
	/**
	 * Set by any failure in getNativeId. After that, every call goes straight to getHostId.
	 */
	private static Boolean nativeFailed = false;

	HostIdentity2() {
	}

	/**
	 * Each entry is sha2Hex of an id joined to a suffix with "-", then converted to base 34. The
	 * first branch gives one entry per adapter address, paired with the processor id. The other
	 * supported systems give a single entry with the fixed suffix "00-01-02-03-04". Any other
	 * system throws a BKError.
	 */
	public static ArrayList getMacList() {
		String os = System.getProperty(RadixCodec.decodeText("3490134879492992357")).toLowerCase();
		// The upper-case form is used only for the AIX check.
		String op = os.toUpperCase(Locale.ENGLISH);

		DebugUtil.debug("os.name:" + os);
		DebugUtil.debug("operation:" + op);
		ArrayList list = new ArrayList();
		if (os.contains(RadixCodec.decodeText("3492375958901454707"))) {
			ArrayList macs = readMacAddresses();

			for (int i = 0; i < macs.size(); i++) {
				list.add(RadixCodec.hexKeyToBase34(RadixCodec.sha2Hex(getCpuId() + "-" + (String) macs.get(i))));
			}
		} else if (os.contains("linux")) {
			list.add(RadixCodec.hexKeyToBase34(RadixCodec.sha2Hex(getNativeId() + "-" + "00-01-02-03-04")));
		} else if (op.indexOf("AIX") != -1) {
			list.add(RadixCodec.hexKeyToBase34(RadixCodec.sha2Hex(getUnameMachine() + "-" + "00-01-02-03-04")));
		} else if (os.contains("sunos")) {
			list.add(RadixCodec.hexKeyToBase34(RadixCodec.sha2Hex(getHostId() + "-" + "00-01-02-03-04")));
		} else {
			if (!os.contains("hp-ux")) {
				throw new BKError("不支持的操作系统" + ":" + os + "," + op);
			}

			list.add(RadixCodec.hexKeyToBase34(RadixCodec.sha2Hex(getPlatformName() + "-" + "00-01-02-03-04")));
		}

		return list;
	}

	/**
	 * Uses the same branches as getMacList but returns readable text. An unsupported system yields
	 * "" instead of an error. On the first branch, processor X with addresses A and B gives
	 * "cpu:X--A-B". The AIX branch has no "cpu:" prefix.
	 */
	public static String getHostInfo() {
		String os = System.getProperty(RadixCodec.decodeText("3490134879492992357")).toLowerCase();
		String op = os.toUpperCase(Locale.ENGLISH);

		String info = "";

		if (os.contains(RadixCodec.decodeText("3492375958901454707"))) {
			info = "cpu:" + getCpuId() + "-";
			ArrayList macs = readMacAddresses();
			for (int i = 0; i < macs.size(); i++) {
				info = info + "-" + (String) macs.get(i);
			}
		} else if (os.contains("linux")) {
			info = "cpu:" + getNativeId() + "-" + "00-01-02-03-04";
		} else if (op.indexOf("AIX") != -1) {
			info = getUnameMachine() + "-" + "00-01-02-03-04";
		} else if (os.contains("sunos")) {
			info = "cpu:" + getHostId() + "-" + "00-01-02-03-04";
		} else if (os.contains("hp-ux")) {
			info = "cpu:" + getPlatformName() + "-" + "00-01-02-03-04";
		}

		return info;
	}

	/**
	 * The file is looked up in WEB-INF/lib, then in WEB-INF/classes, under the server path. Its
	 * content digest must equal md5 exactly, as a case-sensitive string match. A missing file or a
	 * mismatch throws invalidFileError. On success the canonical path is returned, ready for
	 * System.load.
	 */
	public static String verifyFile(String name, String md5) throws IOException, NoSuchAlgorithmException {
		String filePath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib"
				+ File.separator + name;
		File file = new File(filePath);
		if (!file.exists()) {
			filePath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes"
					+ File.separator + name;
			file = new File(filePath);
			if (!file.exists()) {
				throw invalidFileError();
			}
		}

		String temp = ByteUtil.security2HexString(FileUtil.readFile(file));
		if (!md5.equals(temp)) {
			throw invalidFileError();
		}

		return file.getCanonicalPath();
	}

	/**
	 * Holds the formatted processor id. An empty value means it has not been read yet.
	 */
	private static String cpuIdCache = "";

	// Reads the first processor id through a temporary WMI script
	private static String readCpuId() {
		String loseCpu = "无CPU_ID被读取";
		if (!cpuIdCache.isEmpty()) {
			return cpuIdCache;
		}

		String result = "";
		try {
			File file = File.createTempFile("getcpuid", ".vbs");
			// deleteOnExit removes the script even if an exception skips the explicit delete
			// below.
			file.deleteOnExit();
			FileWriter fw = new FileWriter(file);

			String vbs = "On Error Resume Next \r\n" + "\r\n"
					+ "strComputer = \".\"  \r\n"
					+ "Set objWMIService = GetObject(\"winmgmts:\" _ \r\n"
					+ "    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\n"
					+ "Set colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n"
					+ " For Each objItem in colItems\r\n" + "     Wscript.Echo objItem.ProcessorId  \r\n"
					+ "     exit for  ' do the first cpu only! \r\n" + "Next                    ";

			fw.write(vbs);
			fw.close();

			String path = file.getName();
			File workDir = new File(file.getParent());

			String cmd = "cscript //NoLogo " + path;

			Process p = Runtime.getRuntime().exec(cmd, null, workDir);
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			// All output lines are joined without separators. If anything throws, result stays ""
			// and the placeholder text below is used.
			while ((line = input.readLine()) != null) {
				result = result + line;
			}
			input.close();
			file.delete();
		} catch (Exception e) {
			e.fillInStackTrace();
		}

		if (result.trim().length() <= 0 || result == null) {
			result = loseCpu;
		}

		result = result.trim();

		String pch = "00000000";

		String ram = "00000000";

		if (result.isEmpty()) {
			return cpuIdCache;
		}

		// The id is split after its 8th character and padded with two fixed zero blocks, giving
		// "AAAAAAAA-rest-00000000-00000000".
		String s = result.substring(0, 8) + "-" + result.substring(8) + "-" + pch + "-" + ram;
		cpuIdCache = s;

		return cpuIdCache;
	}

	/**
	 * Only adds timing to readCpuId. Calls after the first return the cached value.
	 */
	public static String getCpuId() {
		long cpuStart = System.currentTimeMillis();

		String cpuId = readCpuId();

		long cpuEnd = System.currentTimeMillis();

		DebugUtil.debug("......cpu cost time : " + (cpuEnd - cpuStart) + "ms");

		return cpuId;
	}

	private static String getNativeId() {
		if (nativeFailed.booleanValue()) {
			return getHostId();
		}

		try {
			if (!nativeLoaded.booleanValue()) {
				synchronized (nativeLoaded) {
					if (!nativeLoaded.booleanValue()) {
						// The DLL is loaded only if its digest matches, because verifyFile throws
						// otherwise.
						String path = verifyFile("print.dll", "C94D50946F316F9642D64991656F3F58");

						System.load(path);

						nativeLoaded = true;
					}
				}

			}

			String str = PrintData.fetchNativeKey();
			String[] arr = str.split("-");
			StringBuffer sb = new StringBuffer(35);
			// Each dash-separated part is cut to its last 8 characters and the parts are rejoined.
			// For example, "ABCDEF0123456789-12" becomes "23456789-12".
			for (String s : arr) {
				if (sb.length() > 0) {
					sb.append("-");
				}

				if (s.length() > 8) {
					s = s.substring(s.length() - 8);
				}

				sb.append(s);
			}

			return sb.toString();
		} catch (Throwable t) {
			nativeFailed = true;

			return getHostId();
		}
	}

	private static String getUnameMachine() {
		String machine = "";
		try {
			Runtime run = Runtime.getRuntime();
			Process proc = run.exec("uname -m");
			InputStream inputstream = proc.getInputStream();
			InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
			BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
			String line;
			// The output is read to its end and discarded. The value returned is the exit code of
			// uname -m as text, for example "0".
			while ((line = bufferedreader.readLine()) != null)
				;
			machine = "" + proc.waitFor();

			DebugUtil.error("Process exitValue: " + machine);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return machine;
	}

	/**
	 * Returns the first output line of hostid, "" if the command fails, or null if it prints
	 * nothing. getPlatformName works the same way with uname -i.
	 */
	private static String getHostId() {
		String hostId = "";
		try {
			Runtime run = Runtime.getRuntime();
			Process proc = run.exec("hostid");
			InputStream inputstream = proc.getInputStream();
			InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
			BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
			hostId = bufferedreader.readLine();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return hostId;
	}

	private static String getPlatformName() {
		String operateSystem = "";
		try {
			Runtime run = Runtime.getRuntime();
			Process proc = run.exec("uname -i");
			InputStream inputstream = proc.getInputStream();
			InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
			BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
			operateSystem = bufferedreader.readLine();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return operateSystem;
	}

	private static ArrayList readMacAddresses() {
		ArrayList macs = new ArrayList();
		String line = "";
		String macAddress = null;
		try {
			String command = RadixCodec.decodeText("303738833843414677438511255216573159307129499341142376934508");
			Process p = Runtime.getRuntime().exec(command);
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// Each line whose trailing token is a run of at least four dash-joined alphanumeric
			// groups is taken as an address, for example "00-1A-2B-3C-4D-5E".
			String regexMac = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";

			Pattern pMac = Pattern.compile(regexMac);
			while ((line = in.readLine()) != null) {
				Matcher m = pMac.matcher(line);

				if (m.find()) {
					macAddress = m.group(0);
					macs.add(macAddress);
				}
			}
			in.close();
			// The fixed placeholder keeps the list non-empty when no address is found. On an
			// IOException the method returns null.
			if (macs.isEmpty()) {
				macs.add("00-01-02-03-04");
			}

			return macs;
		} catch (IOException e) {
			System.out.println("Error:" + e);
		}

		return null;
	}

	/**
	 * num2 is reduced modulo largeRadix, so largeRadix+5 becomes 5. The parts are joined in a
	 * different order from the parameters: the NIC id comes before the native id. A decoded
	 * constant is appended, and the SHA-2 hex digest is parsed into the key.
	 */
	public static BigInteger buildKey(String cpuId, String nativeId, String nicId, String diskId, int num1,
			String osName, int num2) {
		num2 %= RadixCodec.largeRadix;

		String keyString = cpuId + "-" + nicId + "-" + nativeId + "-" + diskId + "-" + num1 + "-" + osName + "-"
				+ num2 + "-" + RadixCodec.decodeText("14935595739301645148586603120");

		return RadixCodec.parseHex(RadixCodec.sha2Hex(keyString));
	}

	/**
	 * These factories only build the errors; callers decide whether to throw them.
	 */
	public static BKError invalidFileError() {
		return createError(RadixCodec.decodeText("991912991496289252625716209495854"));
	}

	public static BKError licenseInvalidError() {
		return createError(RadixCodec.decodeText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
	}

	public static BKError dataCorruptError() {
		return createError(RadixCodec.decodeText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
	}

	public static BKError keyMismatchError() {
		return createError(RadixCodec.decodeText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
	}

	public static BKError unknownLicenseError() {
		return createError(RadixCodec.decodeText("78580601001521382188522928674685394153512813906773276087852846"));
	}

	public static BKError trialExpiredError() {
		return createError("已过试用期，请连接加密狗.");
	}

	public static BKError cryptoError() {
		return createError(RadixCodec.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
	}

	public static BKError softDogExpiredError() {
		return createError("软狗已过有效期,请和示例供应商联系.");
	}

	/**
	 * Appends the input, encoded by RadixCodec, to the message and prints it. The value is null if
	 * encoding fails.
	 */
	public static BKError decryptError(String s) {
		BigInteger str = null;
		try {
			str = RadixCodec.encodeText(s);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		System.out.println("Err:" + str);
		return createError(RadixCodec.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838")
				+ "\n" + str);
	}

	public static BKError verifyFailedError(String s) {
		return createError(RadixCodec.decodeText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966")
				+ "\n" + s);
	}

	public static BKError dsnLimitError(String s) {
		return createError("core配置中DSN个数超出注册DSN数." + s);
	}

	public static BKError environmentMismatchError(String s) {
		return createError("当前配置与运行环境不符，请和示例供应商联系。" + s);
	}

	/**
	 * The stack trace is emptied, so the thrown error shows no frames.
	 */
	public static BKError createError(String message) {
		BKError err = new BKError(message);
		err.setStackTrace(new StackTraceElement[0]);

		return err;
	}
}
