/*
 * Builds machine codes and hardware descriptions by reading an OS-specific identifier: a processor
 * ID plus MAC addresses on the first matched platform, a native-library value on Linux, or uname
 * or hostid output elsewhere. Each identifier is joined with a MAC text by a hyphen, hashed with
 * RadixCodec3.hashHex and encoded as hex blocks. The native library is found under the server's
 * WEB-INF and checked against a hex digest before loading. The processor ID and the load outcome
 * are kept in static fields shared by all callers. The file also builds license numbers and
 * BKError instances that carry no stack frames.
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

public final class HardwareIdUtil2 {
	/**
	 * Becomes true after print.dll loads, letting later calls skip the check and load.
	 */
	private static Boolean nativeLoaded;
	/**
	 * Once true, readDllHardwareId goes straight to hostid without trying the library again.
	 */
	private static Boolean nativeLoadFailed;
	/**
	 * Empty means not yet read; readCpuId stores its formatted result here and returns it on later
	 * calls.
	 */
	private static String cachedCpuId;

	static {
		nativeLoaded = false;
		nativeLoadFailed = false;
		cachedCpuId = "";
	}

	HardwareIdUtil2() {
		super();
	}

	/**
	 * Branches are tested in order and the first match wins. The first branch yields one code per
	 * MAC address; each other branch yields exactly one code. An unrecognised OS throws BKError.
	 */
	public static ArrayList getMachineCodes() {
		String os;
		String osupperCase;
		// Lowercased once here; AIX is matched against an English-locale uppercase copy, the other
		// platforms against this lowercase text.
		os = System.getProperty(RadixCodec3.decodeText("3490134879492992357")).toLowerCase();
		osupperCase = os.toUpperCase(Locale.ENGLISH);
		DebugUtil.debug("os.name:" + os);
		DebugUtil.debug("operation:" + osupperCase);
		ArrayList cpuMacs;
		cpuMacs = new ArrayList();
		if (os.contains(RadixCodec3.decodeText("3492375958901454707"))) {
			ArrayList macs = readMacAddresses();
			for (int i = 0; i < macs.size(); i++) {
				cpuMacs.add(
						RadixCodec3.encodeHexBlocks(RadixCodec3.hashHex(HardwareIdUtil2.getCpuId() + "-" + macs.get(i))));
			}
		} else if (os.contains("linux")) {
			// Branches without a MAC list use the fixed text 00-01-02-03-04 in its place, so the
			// code depends only on the identifier.
			cpuMacs.add(
					RadixCodec3.encodeHexBlocks(RadixCodec3.hashHex(HardwareIdUtil2.readDllHardwareId() + "-" + "00-01-02-03-04")));
		} else if (osupperCase.indexOf("AIX") != -1) {
			cpuMacs.add(
					RadixCodec3.encodeHexBlocks(RadixCodec3.hashHex(HardwareIdUtil2.runUnameMachine() + "-" + "00-01-02-03-04")));
		} else if (os.contains("sunos")) {
			cpuMacs.add(RadixCodec3.encodeHexBlocks(RadixCodec3.hashHex(HardwareIdUtil2.runHostId() + "-" + "00-01-02-03-04")));
		} else if (os.contains("hp-ux")) {
			cpuMacs.add(
					RadixCodec3.encodeHexBlocks(RadixCodec3.hashHex(HardwareIdUtil2.runUnamePlatform() + "-" + "00-01-02-03-04")));
		} else {
			throw new BKError("不支持的操作系统" + ":" + os + "," + osupperCase);
		}
		return cpuMacs;
	}

	/**
	 * Same branch order as getMachineCodes but returns the raw, unhashed text; an unrecognised OS
	 * gives an empty string instead of throwing.
	 */
	public static String getHardwareInfo() {
		String os;
		String osupperCase;
		String hardwareInfo;
		os = System.getProperty(RadixCodec3.decodeText("3490134879492992357")).toLowerCase();
		osupperCase = os.toUpperCase(Locale.ENGLISH);
		hardwareInfo = "cpu:";
		if (os.contains(RadixCodec3.decodeText("3492375958901454707"))) {
			hardwareInfo = hardwareInfo + HardwareIdUtil2.getCpuId() + "-";
			ArrayList macs = readMacAddresses();
			for (int i = 0; i < macs.size(); i++) {
				// Each MAC gets its own leading hyphen after the trailing one above, so ID X with
				// MACs A and B gives cpu:X--A-B.
				hardwareInfo = hardwareInfo + "-" + macs.get(i);
			}
		} else if (os.contains("linux")) {
			hardwareInfo = hardwareInfo + HardwareIdUtil2.readDllHardwareId() + "-" + "00-01-02-03-04";
		} else if (osupperCase.indexOf("AIX") != -1) {
			hardwareInfo = HardwareIdUtil2.runUnameMachine() + "-" + "00-01-02-03-04";
		} else if (os.contains("sunos")) {
			hardwareInfo = hardwareInfo + HardwareIdUtil2.runHostId() + "-" + "00-01-02-03-04";
		} else if (os.contains("hp-ux")) {
			hardwareInfo = hardwareInfo + HardwareIdUtil2.runUnamePlatform() + "-" + "00-01-02-03-04";
		} else {
			hardwareInfo = "";
		}
		return hardwareInfo;
	}

	/**
	 * Looks in WEB-INF/lib, then WEB-INF/classes, under the server path. Throws
	 * createFileCheckError when neither holds the file, or when the hex string ByteUtil computes
	 * from the file's bytes differs from md5Value by a case-sensitive compare. Returns the
	 * canonical path because System.load accepts only absolute paths.
	 */
	public static String checkLibraryFile(String libName, String md5Value)
			throws IOException, NoSuchAlgorithmException {
		String file;
		File fl;
		file = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib"
				+ File.separator + libName;
		fl = new File(file);
		if (fl.exists() == false) {
			file = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes"
					+ File.separator + libName;
			fl = new File(file);
			if (fl.exists() == false) {
				throw HardwareIdUtil2.createFileCheckError();
			}
		}
		if (md5Value.equals(ByteUtil.security2HexString(FileUtil.readFile(fl))) == false) {
			throw HardwareIdUtil2.createFileCheckError();
		}
		return fl.getCanonicalPath();
	}

	/**
	 * Reads the first processor's ID by writing a VBScript that queries WMI Win32_Processor to a
	 * temp file, running it with cscript from the temp directory and joining every output line.
	 */
	private static String readCpuId() {
		String m_serialNumber;
		if (HardwareIdUtil2.cachedCpuId.isEmpty() == false) {
			return HardwareIdUtil2.cachedCpuId;
		}
		m_serialNumber = "";
		try {
			File file;

			file = File.createTempFile("getcpuid", ".vbs");
			// Backs up the explicit delete below, which is skipped when an exception is thrown
			// first.
			file.deleteOnExit();
			FileWriter fw = new FileWriter(file);
			String vbs = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";

			fw.write(vbs);
			fw.close();
			String p;

			p = file.getName();
			File parent = new File(file.getParent());
			String cmd = "cscript //NoLogo " + p;
			Process process = Runtime.getRuntime().exec(cmd, null, parent);
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;

			while ((line = in.readLine()) != null) {
				m_serialNumber = m_serialNumber + line;
			}
			in.close();
			file.delete();
		} catch (Exception ex) {
			// Failures are swallowed here; an empty result falls through to the fallback text
			// below.
			ex.fillInStackTrace();
		}
		if (m_serialNumber.trim().length() > 0 == false || m_serialNumber == null) {
			m_serialNumber = "无CPU_ID被读取";
		}
		String id;
		String str1;
		String str2;
		id = m_serialNumber.trim();
		str1 = "00000000";
		str2 = "00000000";
		if (id.isEmpty() == false) {
			// Splits after the eighth character and appends two zero blocks, e.g. ABCDEFGH12345678
			// becomes ABCDEFGH-12345678-00000000-00000000. The fallback text goes through the same
			// step and is cached too, so a failed read is not repeated.
			id = id.substring(0, 8) + "-" + id.substring(8) + "-" + str1 + "-" + str2;
			HardwareIdUtil2.cachedCpuId = id;
		}
		return id;
	}

	/**
	 * Wraps readCpuId and logs at debug level how many milliseconds it took.
	 */
	public static String getCpuId() {
		long startTime = System.currentTimeMillis();
		String m_serialNumber = HardwareIdUtil2.readCpuId();
		long endTime = System.currentTimeMillis();
		DebugUtil.debug("......cpu cost time : " + (endTime - startTime) + "ms");
		return m_serialNumber;
	}

	/**
	 * Loads print.dll once, after checkLibraryFile verifies it, then reshapes the string
	 * PrintData.h returns. Any Throwable from the check, the load or that call marks the library
	 * as failed and returns hostid output; every later call then uses hostid directly.
	 */
	private static String readDllHardwareId() {
		if (HardwareIdUtil2.nativeLoadFailed == false) {
			try {
				if (HardwareIdUtil2.nativeLoaded == false) {
					// Checked again inside the block so a thread that waited does not load the
					// library a second time.
					synchronized (HardwareIdUtil2.nativeLoaded) {
						if (HardwareIdUtil2.nativeLoaded == false) {
							System.load(checkLibraryFile("print.dll", "C94D50946F316F9642D64991656F3F58"));//加载库文件
							HardwareIdUtil2.nativeLoaded = true;
						}
					}
				}
				String key;

				//读取本地库返回的标识
				key = PrintData.h();

				//只取每个字段的后8位然后组合
				String[] keys;
				StringBuffer buf;

				keys = key.split("-");
				// Initial capacity fits four 8-character segments and three hyphens; longer
				// results simply grow the buffer.
				buf = new StringBuffer(35);

				for (String k : keys) {
					if (buf.length() > 0) {
						buf.append("-");
					}
					// Example: ABCDEF0123456789-12 becomes 23456789-12; segments of eight or fewer
					// characters are kept whole.
					buf.append(k.length() > 8 ? k.substring(k.length() - 8) : k);
				}
				return buf.toString();
			} catch (Throwable ex) {
				HardwareIdUtil2.nativeLoadFailed = true;
				return runHostId();
			}
		} else {
			return runHostId();
		}
	}

	/**
	 * Runs uname -m and reads its output to the end without keeping it. Returns the exit code from
	 * waitFor as text, also logged at error level, or an empty string if anything throws.
	 */
	private static String runUnameMachine() {
		Runtime r;
		Process p;
		InputStream is;
		InputStreamReader isr;
		BufferedReader br;
		String line;
		String exitValue;
		line = "";
		exitValue = "";
		try {
			r = Runtime.getRuntime();
			p = r.exec("uname -m");
			is = p.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			while ((line = br.readLine()) != null) {
			}

			exitValue += p.waitFor();

			DebugUtil.error("Process exitValue: " + exitValue);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return exitValue;
	}

	/**
	 * Returns the first line printed by hostid, null when it prints nothing, or an empty string if
	 * running it throws.
	 */
	private static String runHostId() {
		Runtime r;
		Process p;
		InputStream is;
		InputStreamReader isr;
		BufferedReader br;
		String line;
		line = "";
		try {
			r = Runtime.getRuntime();
			p = r.exec("hostid");
			is = p.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			line = br.readLine();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return line;
	}

	/**
	 * Returns the first line of uname -i output, with the same null and empty-string cases as
	 * runHostId.
	 */
	private static String runUnamePlatform() {
		Runtime r;
		Process p;
		InputStream is;
		InputStreamReader isr;
		BufferedReader br;
		String line;
		line = "";
		try {
			r = Runtime.getRuntime();
			p = r.exec("uname -i");
			is = p.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			line = br.readLine();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return line;
	}

	/**
	 * Runs a command given by decoded text and collects, in output order with duplicates kept, the
	 * trailing run of four or more hyphen-separated groups from each line. A line ending in
	 * 00-1A-2B-3C-4D-5E contributes that text. With no match, the fixed 00-01-02-03-04 is added so
	 * callers still get one entry.
	 */
	private static ArrayList readMacAddresses() {
		ArrayList macs;
		Runtime r;
		Process pr;
		BufferedReader bufReader;
		String line;
		Pattern pattern;
		Matcher matcher;
		macs = new ArrayList();
		try {
			r = Runtime.getRuntime();
			pr = r.exec(RadixCodec3.decodeText("303738833843414677438511255216573159307129499341142376934508"));
			bufReader = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			line = null;
			pattern = Pattern.compile("[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+" + "$");
			while ((line = bufReader.readLine()) != null) {
				matcher = pattern.matcher(line);
				if (matcher.find()) {
					macs.add(matcher.group(0));
				}
			}
			bufReader.close();
			if (macs.isEmpty()) {
				//没取到MAC地址,用默认的来提供机器码
				macs.add("00-01-02-03-04");
			}
			return macs;
		} catch (IOException e) {
			System.out.println("Error:" + e);
		}
		return null;
	}

	/**
	 * Reduces dateActiveId modulo RadixCodec3.altBase, so dates differing by a multiple of it give
	 * the same number. Hashes the fields joined by hyphens in the order cpu, environment, MAC,
	 * license, users, location, date, then a decoded suffix, and parses the hex as a BigInteger.
	 * Reordering or reformatting any field changes the result.
	 */
	public static BigInteger buildLicenseNumber(String cpuId, String macId, String environmentInfo, String license,
			int numOfUsers, String locationId, int dateActiveId) {
		dateActiveId = dateActiveId % RadixCodec3.altBase;
		String hex;

		hex = RadixCodec3.hashHex(
				cpuId + "-" + environmentInfo + "-" + macId + "-" + license + "-" + numOfUsers + "-" + locationId + "-"
						+ dateActiveId + "-" + RadixCodec3.decodeText("14935595739301645148586603120"));
		BigInteger vc = RadixCodec3.parseHex(hex);
		return vc;
	}

	public static BKError createFileCheckError() {
		return HardwareIdUtil2.createError(RadixCodec3.decodeText("991912991496289252625716209495854"));
	}

	public static BKError createLicenseError() {
		return HardwareIdUtil2.createError(RadixCodec3.decodeText(
				"47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
	}

	public static BKError createRegistrationError() {
		return HardwareIdUtil2.createError(
				RadixCodec3.decodeText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
	}

	public static BKError createValidationError() {
		return HardwareIdUtil2.createError(
				RadixCodec3.decodeText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
	}

	public static BKError createDongleError() {
		return HardwareIdUtil2.createError(RadixCodec3.decodeText("78580601001521382188522928674685394153512813906773276087852846"));
	}

	public static BKError createTrialExpiredError() {
		return HardwareIdUtil2.createError("已过试用期，请连接加密狗.");
	}

	public static BKError createSignatureError() {
		return HardwareIdUtil2.createError(
				RadixCodec3.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
	}

	public static BKError createSoftDogExpiredError() {
		return HardwareIdUtil2.createError("软狗已过有效期,请和示例软件厂商联系.");
	}

	/**
	 * Prints the encoded form of value, or null if encoding throws. Appends it on a new line to
	 * the same decoded message that createSignatureError uses.
	 */
	public static BKError createParseError(String value) {
		BigInteger ret;

		ret = null;
		try {
			ret = RadixCodec3.encodeText(value);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.out.println("Err:" + ret);
		return HardwareIdUtil2.createError(
				RadixCodec3.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + ret);
	}

	public static BKError createDetailError(String detail) {
		return HardwareIdUtil2.createError(
				RadixCodec3.decodeText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966")
						+ "\n" + detail);
	}

	public static BKError createDsnLimitError(String detail) {
		return HardwareIdUtil2.createError("core配置中DSN个数超出注册DSN数." + detail);
	}

	public static BKError createConfigMismatchError(String detail) {
		return HardwareIdUtil2.createError("当前配置与运行环境不符，请和示例软件厂商联系。" + detail);
	}

	/**
	 * The empty stack trace means printing the error shows only its message, with no call frames.
	 */
	public static BKError createError(String msg) {
		BKError error;

		error = new BKError(msg);
		error.setStackTrace(new StackTraceElement[0]);
		return error;
	}
}
