/*
 * Builds host fingerprints by choosing a branch from the lower-cased OS name. It gathers
 * identifiers from a temporary VBScript run by cscript, from a hash-checked native library, or
 * from shell commands, then hashes them with NumericCodec. getMacAddresses and getHardwareInfo
 * test the OS name in the same order, so a host that matches several tests takes the first. The
 * CPU ID and the native-library state live in static fields shared by all callers. The remaining
 * factories build BKError instances with empty stack traces, most with messages decoded by
 * NumericCodec.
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

/**
 * 硬件标识提取工具类
 * 支持 Windows/Linux/AIX/Solaris/HP-UX 五大平台
 * 采用：
 * - ArrayList 动态集合存储采集结果
 * - CPU ID 缓存，避免重复调用命令行
 * - System.load() 加载指定路径的 native 库
 * - 通过 NumericCodec 解码编码字符串
 * 另提供不带堆栈信息的 BKError 构造方法
 */
public final class HostIdentifier {
    private static Boolean dllLoaded = false;     // 标记 Native 库是否已加载，避免重复加载
    private static Boolean nativeFailed = false;  // 标记 Native 调用失败，之后直接降级

    HostIdentifier() {
    }

    /**
     * 获取当前主机的硬件标识哈希列表
     * Windows：CPU ID 与各网络标识拼接后哈希
     * Linux：native 库读取的标识（失败时改用 hostid）
     * AIX：uname -m 命令的退出码
     * Solaris：hostid
     * HP-UX：uname -i
     * 其他系统抛出 BKError
     */
    public static ArrayList getMacAddresses() {
    	ArrayList res;
        // The OS name is lower-cased for the contains checks and separately upper-cased with the
        // English locale for the AIX test, so locale-specific case rules cannot change that match.
        String operation = System.getProperty(NumericCodec.decodeString("3490134879492992357")).toLowerCase();
        String tmpOperation = operation.toUpperCase(Locale.ENGLISH);
        DebugUtil.debug("os.name:" + operation);
        DebugUtil.debug("operation:" + tmpOperation);
        res = new ArrayList();
        if (operation.contains(NumericCodec.decodeString("3492375958901454707"))) {
            // Adds one hash per network identifier, each combining the cached CPU ID with that
            // identifier; every other branch adds a single hash built with the fixed suffix
            // 00-01-02-03-04.
            ArrayList macAddresses = HostIdentifier.getNetworkIds();
            for (int i = 0; i < macAddresses.size(); i++) {
                String mac = NumericCodec.encodeHexBlocks(NumericCodec.securityHash(HostIdentifier.getCpuId() + "-" + (String)macAddresses.get(i)));
                res.add((Object)mac);
            }
        } else if (operation.contains("linux")) {
            String mac = NumericCodec.encodeHexBlocks(NumericCodec.securityHash(HostIdentifier.getNativeId() + "-" + "00-01-02-03-04"));
            res.add((Object)mac);
        } else if (tmpOperation.indexOf("AIX") != -1) {
            String mac = NumericCodec.encodeHexBlocks(NumericCodec.securityHash(HostIdentifier.getUnameMachine() + "-" + "00-01-02-03-04"));
            res.add((Object)mac);
        } else if (operation.contains("sunos")) {
            String mac = NumericCodec.encodeHexBlocks(NumericCodec.securityHash(HostIdentifier.getHostId() + "-" + "00-01-02-03-04"));
            res.add((Object)mac);
        } else if (operation.contains("hp-ux")) {
            String mac = NumericCodec.encodeHexBlocks(NumericCodec.securityHash(HostIdentifier.getUnameIdentifier() + "-" + "00-01-02-03-04"));
            res.add((Object)mac);
        } else {
            throw new BKError("不支持的操作系统:" + operation + "," + tmpOperation);
        }
        return res;
    }
    
    /**
     * 获取当前主机的硬件标识字符串（未哈希）
     * 除 AIX 外均以 "cpu:" 为前缀
     * 不支持的系统返回空字符串
     */
    public static String getHardwareInfo() {
        String operation = System.getProperty(NumericCodec.decodeString("3490134879492992357")).toLowerCase();
        String tmpOperation = operation.toUpperCase(Locale.ENGLISH);
        String str = "cpu:";
        if (operation.contains(NumericCodec.decodeString("3492375958901454707"))) {
        	// The dash added here plus the dash before each identifier gives a double dash: CPU ID
        	// C with identifiers [x, y] produces "cpu:C--x-y".
        	str = str + HostIdentifier.getCpuId() + "-";
            ArrayList macAddresses = HostIdentifier.getNetworkIds();
            for (int i = 0; i < macAddresses.size(); i++) {
                str = str + "-" + (String)macAddresses.get(i);
            }
        } else if (operation.contains("linux")) {
            str = str + HostIdentifier.getNativeId() + "-" + "00-01-02-03-04";
        } else if (tmpOperation.indexOf("AIX") != -1) {
            str = HostIdentifier.getUnameMachine() + "-" + "00-01-02-03-04";
        } else if (operation.contains("sunos")) {
            str = str + HostIdentifier.getHostId() + "-" + "00-01-02-03-04";
        } else if (operation.contains("hp-ux")) {
            str = str + HostIdentifier.getUnameIdentifier() + "-" + "00-01-02-03-04";
        } else {
            str = "";
        }
        return str;
    }
    
    /**
     * 校验指定库文件的哈希值，防篡改
     * 先在 WEB-INF/lib 下查找，找不到再去 WEB-INF/classes 查找
     * 读取文件内容并计算哈希字符串（通过 FileUtil.readFile + ByteUtil.security2HexString）
     * 文件不存在或哈希不匹配时抛出 fileTamperedError()
     *
     * @return 文件的规范路径
     */
    public static String verifyLibrary(String libName, String dllmd5) throws IOException, NoSuchAlgorithmException {
        // Looks under the server path from SPM, first in WEB-INF/lib and then in WEB-INF/classes;
        // a file missing from both raises the same error as a hash mismatch.
        File file = new File(SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + libName);
        if (file.exists() == false) {
            file = new File(SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + libName);
            if (file.exists() == false) {
                throw HostIdentifier.fileTamperedError();
            }
        }
        byte[] bytes = FileUtil.readFile(file);
        String filemd5 = ByteUtil.security2HexString(bytes);
        // The comparison is case-sensitive, so the expected hash must use the same letter case
        // that security2HexString produces.
        if (dllmd5.equals(filemd5) == false) {
            throw HostIdentifier.fileTamperedError();
        }
        // getNativeId passes this canonical path to System.load.
        return file.getCanonicalPath();
    }

    // 通过临时 VBScript 读取第一个 CPU 的 ProcessorId，结果缓存在 cpuIdCache 中
    private static String readCpuId()
    {
      // A non-empty cache skips the whole script run.
      if (!cpuIdCache.isEmpty())
        return cpuIdCache;
      String str1 = "";
      try {
        // The script is written to a temporary file and run by cscript with the temp directory as
        // working directory, so the command can name the file without a path. deleteOnExit covers
        // the case where the explicit delete below is not reached.
        File localFile = File.createTempFile("getcpuid", ".vbs");
        localFile.deleteOnExit();
        FileWriter localFileWriter = new FileWriter(localFile);

        String str2 = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";

        localFileWriter.write(str2);
        localFileWriter.close();
        String str3 = localFile.getName();

        File localFile2 = new File(localFile.getParent());
        String str4 = "cscript //NoLogo " + str3;
        Process localProcess = Runtime.getRuntime().exec(str4, null, localFile2);
        BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));

        String str5 = null;

        // All output lines are joined without separators.
        while ((str5 = localBufferedReader.readLine()) != null)
        {
          str1 = str1 + str5;
        }

        localBufferedReader.close();

        localFile.delete();
      }
      catch (Exception localException)
      {
        // Any failure is swallowed here, which leaves str1 empty so the placeholder below takes
        // over.
        localException.fillInStackTrace();
      }

      if (str1.trim().length() <= 0 || str1 == null)
      {
        str1 = "无CPU_ID被读取";
      }
      String str3 = str1.trim();
      String str4 = "00000000";

      String cpuId = "";
      // Formats the ID as the first 8 characters, the rest, and two zero groups:
      // "ABCDEFGH12345678" becomes "ABCDEFGH-12345678-00000000-00000000". The placeholder text is
      // non-empty too, so a failed read is also cached and never retried in this JVM.
      if (str3.isEmpty() == false)
      {
        cpuId = str3.substring(0, 8);
        str3 = str3.substring(8);
        cpuId = cpuId + "-" + str3 + "-" + str4 + "-" + str4;
        cpuIdCache = cpuId;
      }
      return cpuIdCache;
    }

    /**
     * 获取当前主机的 CPU ID（带缓存）
     * 如果初次调用，则通过 readCpuId() 获取
     * 
     * @return CPU ID（格式：前 8 位-其余部分-00000000-00000000）
     */
    public static String getCpuId() {
    	// Times the call and logs the result at debug level; after the first call the cache makes
    	// it cheap.
    	long cpuStart = System.currentTimeMillis();
        String cpuId = HostIdentifier.readCpuId();
    	long cpuEnd = System.currentTimeMillis();
    	
    	DebugUtil.debug("......cpu cost time : " + (cpuEnd - cpuStart) + "ms");
    	
        return cpuId;
    }

    /**
     * Empty means the CPU ID has not been read yet; readCpuId fills it on its first run.
     */
    private static String cpuIdCache = "";

    /**
     * 获取 Linux 平台下的硬件标识（通过 JNI）
     * 使用 System.load() 加载指定路径的 print.dll（经过哈希校验）
     * 若 JNI 调用失败或不可用，自动降级为使用 hostid 命令
     * 库加载采用双重检查锁定（DCL）
     *
     * @return 以 "-" 分隔、每段最多保留末尾 8 个字符的标识
     */
    public static String getNativeId() {
    	// nativeFailed is never cleared once set, so after one failure every later call goes
    	// straight to hostid.
    	if (nativeFailed == false) {
    		try {
			    if (dllLoaded == false) {
			        // The second check inside the lock stops two threads that both saw false from
			        // verifying and loading the library twice.
			        synchronized(dllLoaded) {
			        	if (dllLoaded == false) {
							String filePath = HostIdentifier.verifyLibrary("print.dll", "C94D50946F316F9642D64991656F3F58");
							System.load(filePath);
							dllLoaded = true;
			        	}
			        }
			    }
	            // Each dash-separated segment of the native value keeps at most its last 8
	            // characters: "0123456789AB-CD" becomes "456789AB-CD". The initial capacity of 35
	            // equals four 8-character segments plus three dashes; longer results just grow the
	            // buffer.
	            String value = PrintData.h();
	            String[] values = value.split("-");
	            StringBuffer pushToBuffer = new StringBuffer(35);
	            for (String v: values) {
	            	if (pushToBuffer.length() > 0) {
	            		pushToBuffer.append("-");
	            	}
	            	pushToBuffer.append((v.length() > 8) ? v.substring(v.length() - 8) : v);
	            }
	            return pushToBuffer.toString();
    		} catch (Throwable t) {
    			nativeFailed = true;
        		return getHostId();
    		}
    	} else {
    		return getHostId();
    	}
    }

    
    /**
     * AIX 平台使用的标识：执行 uname -m，读完输出后取其退出码
     *
     * @return 命令退出码字符串，失败时为空字符串
     */
    private static String getUnameMachine() {
    	String value = "";
    	try {
    		Runtime runTime = Runtime.getRuntime();
    		Process process = runTime.exec("uname -m");
    		InputStream inputStream = process.getInputStream();
    		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    		BufferedReader input = new BufferedReader(inputStreamReader);
    		while (input.readLine() != null); 
    		value = process.waitFor() + "";
    		DebugUtil.error("Process exitValue: " + value);
    	} catch(Throwable t) {
    		t.printStackTrace();
    	}
        return value;
    }

    /**
     * 获取 Solaris/SunOS 平台的主机标识（hostid）
     * 该方法通过执行命令 `hostid` 读取其输出的第一行
     *
     * @return 主机 ID 字符串，若执行失败则可能为空字符串或 null
     */
    private static String getHostId() {
    	String value = "";
    	try {
    		Runtime runTime = Runtime.getRuntime();
    		Process process = runTime.exec("hostid");
    		InputStream inputStream = process.getInputStream();
    		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    		BufferedReader input = new BufferedReader(inputStreamReader);
    		// Only the first output line is kept, and the process is not waited for; with no
    		// output, readLine gives null.
    		value = input.readLine();
    	} catch(Throwable t) {
    		t.printStackTrace();
    	}
        return value;
    }

    /**
     * 获取 HP-UX 平台的系统标识（uname -i 输出的第一行）
     *
     * @return 系统标识字符串，若执行失败则可能为空字符串或 null
     */
    private static String getUnameIdentifier() {
    	String value = "";
    	try {
    		Runtime runTime = Runtime.getRuntime();
    		Process process = runTime.exec("uname -i");
    		InputStream inputStream = process.getInputStream();
    		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
    		BufferedReader input = new BufferedReader(inputStreamReader);
    		// Same pattern as getHostId: only the first line is kept, and the result is null when
    		// the command prints nothing.
    		value = input.readLine();
    	} catch(Throwable t) {
    		t.printStackTrace();
    	}
        return value;
    }

    /**
     * 获取网络标识列表（Windows 平台使用）
     * 执行系统命令，并用正则表达式从每行输出中提取以 "-" 分隔的标识
     * 若未匹配到任何标识，则返回默认值 "00-01-02-03-04"
     *
     * @return 标识字符串列表；命令执行失败时返回 null
     */
    private static ArrayList getNetworkIds() {
        try {
        	String cmdString = NumericCodec.decodeString("303738833843414677438511255216573159307129499341142376934508");
            java.lang.Process proc = java.lang.Runtime.getRuntime().exec(cmdString);
            java.io.BufferedReader stdInput = new java.io.BufferedReader(new java.io.InputStreamReader(proc.getInputStream()));
            String s = "";
            ArrayList l = new ArrayList();
            // Keeps the part at the end of a line made of at least four dash-separated
            // alphanumeric groups, so a line ending in AA-BB-CC-DD-EE-FF yields that text; lines
            // without such an ending are skipped.
            String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
            java.util.regex.Pattern pt = java.util.regex.Pattern.compile(regex);
            while ((s = stdInput.readLine()) != null) {
                java.util.regex.Matcher mc = pt.matcher(s);
                boolean ck = mc.find();
                if (ck) {
                    l.add(mc.group(0));
                }
            }
            stdInput.close();
            // The placeholder keeps the list non-empty, so callers always get at least one entry
            // when the command ran.
            if (l.isEmpty()) {
                l.add("00-01-02-03-04");
            }
            return l;
        } catch (java.io.IOException e) {
            System.out.println("Error:" + e);
        }
        return null;
    }

    /**
     * 将各参数以 "-" 拼接（第 2、3 个参数位置互换），附加一个解码后的常量，
     * 再取哈希并转换为 BigInteger
     *
     * @param cpuId 拼接的第 1 段
     * @param os 拼接的第 3 段
     * @param machineId 拼接的第 2 段
     * @param check 拼接的第 4 段
     * @param tmpKey 拼接的第 5 段
     * @param srcKey 拼接的第 6 段
     * @param reserve 对 NumericCodec.radix58 取模后作为第 7 段
     * @return 哈希值对应的 BigInteger
     */
    public static BigInteger hashIdentifier(String cpuId, String os, String machineId, String check, int tmpKey, String srcKey, int reserve) {
        // Java's % keeps the sign of the dividend, so a negative reserve gives a remainder of zero
        // or below.
        int remainder = reserve%NumericCodec.radix58;
        // machineId is placed before os, the reverse of the parameter order, and a decoded
        // constant is appended last; any change to this order or to the separator changes the
        // resulting BigInteger.
        String source = cpuId + "-" + machineId + "-" + os + "-" + check + "-" + tmpKey + "-" + srcKey + "-" + remainder + "-" + NumericCodec.decodeString("14935595739301645148586603120");
    	BigInteger result = NumericCodec.hexToBigInteger(NumericCodec.securityHash(source));
        return result;
    }

    /**
     * 构造 BKError 对象，并清空其堆栈跟踪
     *
     * @param errorType 错误消息
     * @return 不包含堆栈信息的 BKError 异常实例
     */
    public static BKError createErrorNoTrace(String errorType) {
        BKError error = new BKError(errorType);
        // With an empty trace array, printed stack traces show only the message and hide where the
        // error was raised.
        StackTraceElement[] arre = new StackTraceElement[0];
        error.setStackTrace(arre);
        return error;
    }

    /**
     * 库文件不存在或哈希校验失败时使用的错误
     */
    public static BKError fileTamperedError() {
    	// Both failure paths of verifyLibrary use this error, so callers cannot tell a missing
    	// file from a hash mismatch by the error alone.
    	return createErrorNoTrace(NumericCodec.decodeString("991912991496289252625716209495854"));
    }

    public static BKError licenseInvalidError() {
    	return createErrorNoTrace(NumericCodec.decodeString("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
    }

    public static BKError licenseExpiredError() {
    	return createErrorNoTrace(NumericCodec.decodeString("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
    }

    public static BKError licenseMismatchError() {
    	return createErrorNoTrace(NumericCodec.decodeString("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
    }

    public static BKError licenseMissingError() {
    	return createErrorNoTrace(NumericCodec.decodeString("78580601001521382188522928674685394153512813906773276087852846"));
    }

    /**
     * 试用期已过
     *
     * @return 表示"已过试用期，请连接加密狗."的 BKError 异常实例
     */
    public static BKError trialExpiredError() {
    	return createErrorNoTrace("已过试用期，请连接加密狗.");
    }

    public static BKError licenseLimitError() {
    	// errorWithCode starts its message with this same encoded constant.
    	return createErrorNoTrace(NumericCodec.decodeString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
    }

    /**
     * 软狗已过有效期
     */
    public static BKError dongleExpiredError() {
    	return createErrorNoTrace("软狗已过有效期,请和示例厂商联系.");
    }

    /**
     * 生成无堆栈跟踪的 BKError，消息由解码得到的前缀、换行符
     * 以及 NumericCodec.encodeUtf8Big(extString) 的结果组成；编码失败时该部分为 null
     */
    public static BKError errorWithCode(String extString) {
    	BigInteger key = null;
    	try {
			key = NumericCodec.encodeUtf8Big(extString);
		} catch (Throwable e) {
			e.printStackTrace();
		}
    	// The encoded value is also printed to standard output; if encoding failed, both the
    	// printout and the message show null.
    	System.out.println("Err:" + key);
    	return createErrorNoTrace(NumericCodec.decodeString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + key);
    }

    /**
     * 生成无堆栈跟踪的 BKError，消息由解码得到的前缀、换行符以及 extString 组成
     *
     * @param extString 具体的错误详情描述信息
     * @return 包含详细错误描述且无堆栈跟踪的 BKError 异常对象
     */
    public static BKError errorWithDetail(String extString) {
    	return createErrorNoTrace(NumericCodec.decodeString("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + extString);
	}

    /**
     * 生成DSN超限错误
     * 错误消息由两部分组成：
     * 1. 错误前缀：常量字符串 "core配置中DSN个数超出注册DSN数."
     * 2. 补充说明：extString
     *
     * @param extString 补充说明
     * @return 包含 DSN 数量超限提示且无堆栈跟踪的 BKError 异常对象
     */
    public static BKError dsnLimitError(String extString) {
    	// extString is appended with no separator, unlike errorWithDetail, which inserts a
    	// newline.
    	return createErrorNoTrace("core配置中DSN个数超出注册DSN数." + extString);
    }
    
    /**
     * 当前配置与运行环境不符
     * 错误消息由固定提示与 extString 拼接而成
     *
     * @param extString 补充说明
     * @return 带当前配置错误提示且无堆栈跟踪的 BKError 异常对象
     */
    public static BKError configMismatchError(String extString) {
    	return createErrorNoTrace("当前配置与运行环境不符，请和示例厂商联系。" + extString);
    }
}
