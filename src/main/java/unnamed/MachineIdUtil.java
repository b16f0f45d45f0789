/*
 * Builds machine fingerprints and a set of stackless BKError factories. getMacAddresses and
 * getMachineInfo choose a branch by matching a system property against operating-system names.
 * They collect a platform value from shell commands, from WMI through a temporary VBScript, or
 * from a hash-verified native library. getMacAddresses then hashes and encodes the result, while
 * getMachineInfo only joins the pieces as plain text. Three static fields are shared: the CPU ID
 * cache, and the native-load flags that guard loading print.dll and send every later call to the
 * hostid fallback once a load has failed.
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

public final class MachineIdUtil {
	/**
	 * Set after print.dll has been loaded; the current Boolean instance is also the monitor that
	 * getPrintDllId locks.
	 */
	private static Boolean nativeLoaded = false;
	/**
	 * Set after any failure on the native path; from then on getPrintDllId goes straight to
	 * getHostId.
	 */
	private static Boolean nativeFailed = false;
	/**
	 * Empty means not yet read; readCpuId stores only a non-empty result here.
	 */
	private static String cpuIdCache = "";

	MachineIdUtil() {
	}

	/**
	 * Reads a system property whose name is decoded from a numeric string and lowercases it. On
	 * the first branch, it returns one encoded ID for each identifier from readIdsFromCommand. On
	 * the linux, AIX, sunos and hp-ux branches, it returns a single ID built from the platform
	 * value and the fixed suffix. Any other system throws BKError.
	 */
	public static ArrayList getMacAddresses() {
		String s = System.getProperty(Base34Codec3.decodeBigIntString("3490134879492992357")).toLowerCase();
		// Uppercase copy of the same value, used for the AIX match and in the error text.
		String os = s.toUpperCase(Locale.ENGLISH);
		DebugUtil.debug((new StringBuilder()).append("os.name:").append(s).toString());
		DebugUtil.debug((new StringBuilder()).append("operation:").append(os).toString());
		String cpuId = "";
		ArrayList arraylist = new ArrayList();
		// Constant suffix used on the branches that have no per-interface identifiers.
		String fixId = "00-01-02-03-04";
		if(s.contains(Base34Codec3.decodeBigIntString("3492375958901454707"))) {
			ArrayList macs = readIdsFromCommand();
			// Each identifier is joined as cpuId-identifier, hashed to hex by securityHexHash, and
			// regrouped by hexToBase34Groups.
			for(int i = 0; i < macs.size(); i++)
				arraylist.add(Base34Codec3.hexToBase34Groups(Base34Codec3.securityHexHash((new StringBuilder()).append(getCpuId()).append("-").append((String)macs.get(i)).toString())));

		} else if(s.contains("linux")) {
			// On linux the platform value is the native key from print.dll, or the hostid output
			// if loading or reading that key fails.
			cpuId = getPrintDllId();
			arraylist.add(Base34Codec3.hexToBase34Groups(Base34Codec3.securityHexHash((new StringBuilder()).append(cpuId).append("-").append(fixId).toString())));
		} else if(os.indexOf("AIX") != -1) {
			cpuId = getAixMachineStatus();
			arraylist.add(Base34Codec3.hexToBase34Groups(Base34Codec3.securityHexHash((new StringBuilder()).append(cpuId).append("-").append(fixId).toString())));
		} else if(s.contains("sunos")) {
			cpuId = getHostId();
			arraylist.add(Base34Codec3.hexToBase34Groups(Base34Codec3.securityHexHash((new StringBuilder()).append(cpuId).append("-").append(fixId).toString())));
		} else if(s.contains("hp-ux")) {
			cpuId = getHpUxPlatform();
			arraylist.add(Base34Codec3.hexToBase34Groups(Base34Codec3.securityHexHash((new StringBuilder()).append(cpuId).append("-").append(fixId).toString())));
		} else {
			throw new BKError((new StringBuilder()).append("不支持的操作系统:").append(s).append(",").append(os).toString());
		}
		return arraylist;
	}

	/**
	 * Builds the same inputs as getMacAddresses as readable text, without hashing; unknown systems
	 * give "" instead of throwing. On the first branch, a CPU value C with identifiers A and B
	 * gives "cpu:C-", then "cpu:C--A", then "cpu:C--A-B". The AIX string has no cpu: label.
	 */
	public static String getMachineInfo() {
		String s = System.getProperty(Base34Codec3.decodeBigIntString("3490134879492992357")).toLowerCase();
		String os = s.toUpperCase(Locale.ENGLISH);
		String info = "";
		String cpuLabel = "cpu:";
		if(s.contains(Base34Codec3.decodeBigIntString("3492375958901454707")))
		{
			info = (new StringBuilder()).append(cpuLabel).append(getCpuId()).append("-").toString();
			ArrayList macs = readIdsFromCommand();
			for(int i = 0; i < macs.size(); i++)
				info = (new StringBuilder()).append(info).append("-").append((String)macs.get(i)).toString();

		}
		else if(s.contains("linux"))
			info = (new StringBuilder()).append(cpuLabel).append(getPrintDllId()).append("-").append("00-01-02-03-04").toString();
		else if(os.indexOf("AIX") != -1)
			info = (new StringBuilder()).append(getAixMachineStatus()).append("-").append("00-01-02-03-04").toString();
		else if(s.contains("sunos"))
			info = (new StringBuilder()).append(cpuLabel).append(getHostId()).append("-").append("00-01-02-03-04").toString();
		else if(s.contains("hp-ux"))
			info = (new StringBuilder()).append(cpuLabel).append(getHpUxPlatform()).append("-").append("00-01-02-03-04").toString();
		else info = "";
		return info;
	}

	/**
	 * Looks for file s under the server path in WEB-INF/lib, then in WEB-INF/classes. It hashes
	 * the file's bytes with ByteUtil.security2HexString and returns the canonical path only if the
	 * hex matches s1 exactly; String.equals is case-sensitive. A missing file or a mismatch throws
	 * fileIntegrityError.
	 */
	public static String verifyLibFile(String s, String s1) throws IOException, NoSuchAlgorithmException
	{
		String path = SPM.getServerPath();
		File file = new File((new StringBuilder()).append(path).append(File.separator).append("WEB-INF").append(File.separator).append("lib").append(File.separator).append(s).toString());
		if(!file.exists())
		{
			file = new File((new StringBuilder()).append(path).append(File.separator).append("WEB-INF").append(File.separator).append("classes").append(File.separator).append(s).toString());
			if(!file.exists())
				throw fileIntegrityError();
		}
		String s2 = ByteUtil.security2HexString(FileUtil.readFile(file));
		if(!s1.equals(s2))
			throw fileIntegrityError();
		else
			return file.getCanonicalPath();
	}

	/**
	 * Returns the cache when it is filled. Otherwise it writes a VBScript to a temp file, runs it
	 * with cscript in that file's directory, and joins every output line into s.
	 */
	private static String readCpuId()
	{
		if (!cpuIdCache.isEmpty()) {
			return cpuIdCache;
		}
		String s = "";
		try {
			File file = File.createTempFile("getcpuid", ".vbs");
			file.deleteOnExit();
			FileWriter fw = new FileWriter(file);
			String script = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
			fw.write(script);
			fw.close();
			String scriptName = file.getName();
			String command = "cscript //NoLogo " + scriptName;
			Process p = Runtime.getRuntime().exec(command, null, new File(file.getParent()));
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while((line = input.readLine()) != null) 
				s = s + line;
			input.close();
			file.delete();
		}
		catch(Exception e)
		{
			// Failures are swallowed; s keeps whatever output was read before the failure.
			e.fillInStackTrace();
		}
		// A blank result is replaced by a fixed message, so s is never empty after this and the
		// branch below always runs.
		if (s == null || s.trim().length() <= 0)
			s = "无CPU_ID被读取";
		s = s.trim();
		String m_sMotherBoardInfo = "00000000";
		String m_sNetCardInfo = "00000000";
		if (!s.isEmpty()) {
			// Example: ABCDEFGH12345678 becomes ABCDEFGH-12345678-00000000-00000000.
			s = (new StringBuilder()).append(s.substring(0, 8)).append("-").append(s.substring(8)).append("-").append(m_sMotherBoardInfo).append("-").append(m_sNetCardInfo).toString();
			cpuIdCache = s;
		}
		return cpuIdCache;
	}

	/**
	 * Wraps readCpuId and logs the elapsed milliseconds at debug level.
	 */
	public static String getCpuId() {
		long l = System.currentTimeMillis();
		String s = readCpuId();
		long l1 = System.currentTimeMillis();
		DebugUtil.debug((new StringBuilder()).append("......cpu cost time : ").append(l1 - l).append("ms").toString());
		return s;
	}

	/**
	 * Verifies print.dll against its expected hash, loads it, then reads PrintData.fetchNativeKey
	 * and shortens each dash-separated part. Any throwable, including a failed verification, sets
	 * nativeFailed and falls back to getHostId, as do all later calls.
	 */
	private static String getPrintDllId() {
		String result = null;
		StringBuffer macBuffer;
		if(!nativeFailed) {
			try {
				if(!nativeLoaded) {
					// The flag is checked again inside the lock, because another thread may have
					// loaded the library while this one waited.
					synchronized(nativeLoaded)
					{
						if(!nativeLoaded)
						{
							System.load(verifyLibFile("print.dll", "C94D50946F316F9642D64991656F3F58"));
							nativeLoaded = true;
						}
					}
				}
				result = PrintData.fetchNativeKey();
				String[] macs = result.split("-");
				// A capacity of 35 fits four 8-character parts joined by three dashes.
				macBuffer = new StringBuffer(35);
				String mac[] = macs;
				int i = 0;
				int j = mac.length;
				do
				{
					if(i >= j)
						break;
					// Example: key "1234567890-AB" gives "34567890-AB".
					String m = mac[i];
					if(macBuffer.length() > 0)
						macBuffer.append("-");
					// keep only the last 8 characters of each part
					macBuffer.append(m.length() <= 8 ? m : m.substring(m.length() - 8));
					i++;
				} while(true);
				result = macBuffer.toString();
			}
			catch(Throwable ex) {
				nativeFailed = true;
				result = getHostId();
			}
		} else
			result = getHostId();
		return result;
	}

	/**
	 * Runs uname -m, reads its output to the end and discards it, and returns the process exit
	 * code as text, for example "0". If anything throws, it returns "".
	 */
	private static String getAixMachineStatus()
	{
		String result = "";
		try
		{
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("uname -m");
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			while(br.readLine() != null);
			int exitValue = process.waitFor();
			result = (new StringBuilder()).append(result).append(exitValue).toString();
			DebugUtil.error((new StringBuilder()).append("Process exitValue: ").append(result).toString());
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the first line printed by hostid. It returns null if the command prints nothing, and
	 * "" if the command cannot run.
	 */
	private static String getHostId() {
		String result = "";
		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("hostid");
			InputStream inputStream = process.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			result = bufferedReader.readLine();
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Works the same way as getHostId, but runs uname -i.
	 */
	private static String getHpUxPlatform() {
		String result = "";
		try
		{
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec("uname -i");
			InputStream inputStream = process.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			result = bufferedReader.readLine();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs a command decoded from a numeric string. From each output line it keeps the trailing
	 * run of at least four dash-joined alphanumeric groups: 00-1A-2B-3C-4D matches, 00-1A-2B does
	 * not. If no line matches, the list holds 00-01-02-03-04; an IOException returns null.
	 */
	private static ArrayList readIdsFromCommand()
	{
		ArrayList result = new ArrayList();
		try
		{
			String cmd = Base34Codec3.decodeBigIntString("303738833843414677438511255216573159307129499341142376934508");
			Process pro = Runtime.getRuntime().exec(cmd);
			BufferedReader in = new BufferedReader(new InputStreamReader(pro.getInputStream()));
			String reg = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
			Pattern p = Pattern.compile(reg);
			String line = null;
			while((line = in.readLine()) != null)
			{
				Matcher m = p.matcher(line);
				if(m.find())
					result.add(m.group(0));
			}
			in.close();
			if(result.isEmpty())
				result.add("00-01-02-03-04");
		}
		catch(IOException e)
		{
			System.out.println((new StringBuilder()).append("Error:").append(e).toString());
			return null;
		}
		return result;
	}

	/**
	 * Joins the inputs with dashes in this order: seed1, cpuID, computerName, username, cIndent,
	 * machineCode, seed2 modulo the codec's alphabet size, then a decoded constant. Note that
	 * cpuID comes before computerName, unlike the parameter order. The joined string is hashed to
	 * hex and parsed as a BigInteger.
	 */
	public static BigInteger computeKey(String seed1, String computerName, String cpuID, String username, int cIndent, String machineCode, int seed2)
	{
		String s = (new StringBuilder()).append(seed1).append("-").append(cpuID).append("-").append(computerName).append("-").append(username).append("-").append(cIndent).append("-").append(machineCode).append("-").append(seed2 % Base34Codec3.alphabetSize).append("-").append(Base34Codec3.decodeBigIntString("14935595739301645148586603120")).toString();
		String md5 = Base34Codec3.securityHexHash(s);
		BigInteger bKey = Base34Codec3.parseHexBig(md5);
		return bKey;
	}

	/**
	 * The error is returned, not thrown; verifyLibFile throws it.
	 */
	public static BKError fileIntegrityError() {
		return createErrorNoStack(Base34Codec3.decodeBigIntString("991912991496289252625716209495854"));
	}

	public static BKError registrationError() {
		return createErrorNoStack(Base34Codec3.decodeBigIntString("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
	}

	public static BKError licenseDataError() {
		return createErrorNoStack(Base34Codec3.decodeBigIntString("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
	}

	public static BKError licenseStateError() {
		return createErrorNoStack(Base34Codec3.decodeBigIntString("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
	}

	public static BKError licenseError() {
		return createErrorNoStack(Base34Codec3.decodeBigIntString("78580601001521382188522928674685394153512813906773276087852846"));
	}

	public static BKError trialExpiredError() {
		return createErrorNoStack("已过试用期，请连接加密狗.");
	}

	public static BKError runtimeCheckError() {
		return createErrorNoStack(Base34Codec3.decodeBigIntString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
	}

	public static BKError dongleExpiredError() {
		return createErrorNoStack("软狗已过有效期,请和示例科技公司联系.");
	}

	/**
	 * Prints the UTF-8 BigInteger encoding of s to stdout and adds it on a new line after the
	 * decoded message. If encoding fails, the text "null" is used instead.
	 */
	public static BKError runtimeCheckError(String s) {
		BigInteger t = null;
		try {
			t = Base34Codec3.encodeUtf8BigInt(s);
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		System.out.println((new StringBuilder()).append("Err:").append(t).toString());
		return createErrorNoStack((new StringBuilder()).append(Base34Codec3.decodeBigIntString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838")).append("\n").append(t).toString());
	}

	/**
	 * Adds s on a new line after the decoded message.
	 */
	public static BKError checkFailureError(String s) {
		return createErrorNoStack((new StringBuilder()).append(Base34Codec3.decodeBigIntString("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966")).append("\n").append(s).toString());
	}

	/**
	 * Adds s straight after the message, with no separator.
	 */
	public static BKError dsnCountError(String s) {
		return createErrorNoStack((new StringBuilder()).append("core配置中DSN个数超出注册DSN数.").append(s).toString());
	}

	public static BKError configMismatchError(String s) {
		return createErrorNoStack((new StringBuilder()).append("当前配置与运行环境不符，请和示例科技公司联系。").append(s).toString());
	}

	/**
	 * An empty stack trace keeps the call site out of printed traces.
	 */
	public static BKError createErrorNoStack(String s) {
		BKError err = new BKError(s);
		err.setStackTrace(new StackTraceElement[0]);
		return err;
	}

}
