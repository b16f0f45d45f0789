/*
 * Derives identifiers for the host machine, checks a library file's digest before loading it
 * natively, turns license fields into a BigInteger key, and builds the errors raised when such
 * checks fail. Both host methods branch on a lower-cased system property. The first branch pairs a
 * processor id with adapter addresses, Linux uses an id from the native print library, AIX, SunOS
 * and HP-UX run shell commands, and every non-first branch appends the fixed suffix
 * 00-01-02-03-04. Static fields cache the processor id and record whether the native library has
 * loaded or failed, so later calls skip that work.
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
 * 机器码工具类
 * <p>
 * 提供获取主机特征码、验证文件完整性、构建许可证密钥、生成各类错误信息的功能。
 * 按操作系统分别处理。
 * <p>
 * 字符串使用 Base34Codec14.decodeAlphabetText() 延迟解码。
 */
public final class MachineCodeUtil {

    /**
     * The loaded and failed flags are set by getPrintDllId; once a failure is recorded, that
     * method goes straight to the hostid fallback.
     */
    private static Boolean nativeLoaded  = false;
    private static Boolean nativeLoadFailed  = false;
    private static String cpuIdCache = "";

    MachineCodeUtil() {
    }

    /**
     * 获取当前主机的机器码列表
     */
    public static ArrayList getHostCodes() {
        // The property name is decoded at run time. Lower-casing the value lets the contains tests
        // match in any case, and the upper-cased copy is used only for the AIX test.
        String os      = System.getProperty(Base34Codec14.decodeAlphabetText("3490134879492992357")).toLowerCase();
        String opName  = os.toUpperCase(Locale.ENGLISH);
        DebugUtil.debug("os.name:" + os);
        DebugUtil.debug("operation:" + opName);

        ArrayList machineCodes = new ArrayList();
        // Each "cpuId-address" string is digested to hex and compressed, giving one machine code
        // per adapter address; two adapters give two codes. Every other branch yields exactly one
        // code, and an unrecognised system throws BKError rather than returning an empty list.
        if (os.contains(Base34Codec14.decodeAlphabetText("3492375958901454707"))) {
            ArrayList macList = getWindowsMacAddresses();
            for (int i = 0; i < macList.size(); ++i) {
                machineCodes.add(Base34Codec14.compressHexId(
                        Base34Codec14.toSecurityHex(
                                getCpuId() + "-" + (String) macList.get(i))));
            }
        } else if (os.contains("linux")) {
            machineCodes.add(Base34Codec14.compressHexId(
                    Base34Codec14.toSecurityHex(
                            getPrintDllId() + "-" + "00-01-02-03-04")));
        } else if (opName.indexOf("AIX") != -1) {
            machineCodes.add(Base34Codec14.compressHexId(
                    Base34Codec14.toSecurityHex(
                            getAixHostId() + "-" + "00-01-02-03-04")));
        } else if (os.contains("sunos")) {
            machineCodes.add(Base34Codec14.compressHexId(
                    Base34Codec14.toSecurityHex(
                            getSunHostId() + "-" + "00-01-02-03-04")));
        } else if (os.contains("hp-ux")) {
            machineCodes.add(Base34Codec14.compressHexId(
                    Base34Codec14.toSecurityHex(
                            getHpuxHostId() + "-" + "00-01-02-03-04")));
        } else {
            throw new BKError("不支持的操作系统:" + os + "," + opName);
        }
        return machineCodes;
    }

    /**
     * Builds the plain, undigested counterpart of getHostCodes, starting with "cpu:". In the first
     * branch all addresses are joined into one string: id X with addresses M1 and M2 gives
     * "cpu:X--M1-M2". The AIX branch assigns rather than appends, so its result has no "cpu:"
     * prefix, and an unrecognised system yields the empty string instead of throwing.
     */
    public static String getCpuDescriptor() {
        String os      = System.getProperty(Base34Codec14.decodeAlphabetText("3490134879492992357")).toLowerCase();
        String opName  = os.toUpperCase(Locale.ENGLISH);
        String machineCode = "cpu:";

        if (os.contains(Base34Codec14.decodeAlphabetText("3492375958901454707"))) {
            machineCode += getCpuId() + "-";
            ArrayList macList = getWindowsMacAddresses();
            for (int i = 0; i < macList.size(); ++i) {
                machineCode += "-" + (String) macList.get(i);
            }
        } else if (os.contains("linux")) {
            machineCode += getPrintDllId() + "-" + "00-01-02-03-04";
        } else if (opName.indexOf("AIX") != -1) {
            machineCode = getAixHostId() + "-" + "00-01-02-03-04";
        } else if (os.contains("sunos")) {
            machineCode += getSunHostId() + "-" + "00-01-02-03-04";
        } else if (os.contains("hp-ux")) {
            machineCode += getHpuxHostId() + "-" + "00-01-02-03-04";
        } else {
            machineCode = "";
        }
        return machineCode;
    }

    /**
     * 验证库文件完整性
     * @param libName 文件名
     * @param expectedMd5 期望的十六进制摘要
     * @return 文件的规范路径
     */
    public static String verifyLibraryFile(String libName, String expectedMd5) throws IOException, NoSuchAlgorithmException {
        String expectedHash = expectedMd5;
        String fileName = libName;

        // The file is looked for first under the server's WEB-INF/lib and then under
        // WEB-INF/classes. A file missing from both, or one whose hex digest differs from the
        // expected string, raises the same tampered-file error. The comparison uses equals, so
        // letter case must match.
        String fullPath = SPM.getServerPath()
                + File.separator + "WEB-INF" + File.separator + "lib"
                + File.separator + fileName;

        File file = new File(fullPath);
        if (!file.exists()) {
            fullPath = SPM.getServerPath()
                    + File.separator + "WEB-INF" + File.separator + "classes"
                    + File.separator + fileName;
            file = new File(fullPath);
            if (!file.exists()) {
                throw fileTamperedError();
            }
        }

        byte[] fileBytes = FileUtil.readFile(file);
        String actualHex = ByteUtil.security2HexString(fileBytes);
        if (!expectedHash.equals(actualHex)) {
            throw fileTamperedError();
        }
        // The canonical path is what getPrintDllId passes to System.load.
        return file.getCanonicalPath();
    }

    /**
     * 读取 CPU ID
     * 通过 VBScript 查询 WMI 获取 ProcessorId，缓存结果
     */
    private static String readCpuId() {
        // Once a value has been built, later calls return it without running the script again.
        if (!cpuIdCache.isEmpty()) {
            return cpuIdCache;
        }

        String result = "";
        try {
            // 创建临时 VBScript 文件
            File vbsFile = File.createTempFile("getcpuid", ".vbs");
            vbsFile.deleteOnExit();
            FileWriter fw = new FileWriter(vbsFile);
            String vbCode = "On Error Resume Next \r\n"
                    + "\r\n"
                    + "strComputer = \".\"  \r\n"
                    + "Set objWMIService = GetObject(\"winmgmts:\" _ \r\n"
                    + "    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\n"
                    + "Set colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n"
                    + " For Each objItem in colItems\r\n"
                    + "     Wscript.Echo objItem.ProcessorId  \r\n"
                    + "     exit for  ' do the first cpu only! \r\n"
                    + "Next                    ";
            fw.write(vbCode);
            fw.close();

            String scriptName = vbsFile.getName();
            File workDir = new File(vbsFile.getParent());
            String command = "cscript //NoLogo " + scriptName;
            Process process = Runtime.getRuntime().exec(command, null, workDir);

            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                result += line;
            }
            br.close();
            vbsFile.delete();
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        // Empty output is replaced by a fixed message, so the value formatted below is never
        // empty.
        if (result.trim().length() <= 0 || result == null) {
            result = "无CPU_ID被读取";
        }

        // Splits the id after its eighth character and appends two blocks of eight zeros. For
        // example, "0123456789ABCDEF" becomes "01234567-89ABCDEF-00000000-00000000", which is then
        // cached.
        String trimmed = result.trim();
        if (!trimmed.isEmpty()) {
            String suffix1 = "00000000";
            String suffix2 = "00000000";

            String part1 = trimmed.substring(0, 8);
            String part2 = trimmed.substring(8);
            cpuIdCache = part1 + "-" + part2 + "-" + suffix1 + "-" + suffix2;
        }
        return cpuIdCache;
    }

    /**
     * 获取 CPU ID（带耗时统计）
     */
    public static String getCpuId() {
        // Logs the elapsed milliseconds through the debug log. Because of the cache, only the
        // first call pays for running the script.
        long startTime = System.currentTimeMillis();
        String cpuId = readCpuId();
        long endTime = System.currentTimeMillis();
        DebugUtil.debug("......cpu cost time : " + (endTime - startTime) + "ms");
        return cpuId;
    }

    /**
     * Loads the verified print.dll once, re-checking nativeLoaded inside the lock so that
     * concurrent first calls load it only once. It then splits the id from PrintData.h() on "-"
     * and keeps at most the last eight characters of each part: "123456789A-BC" becomes
     * "3456789A-BC". Any throwable during verification, loading or reading sets nativeLoadFailed,
     * and this call and all later ones return the hostid result instead.
     */
    private static String getPrintDllId() {
        if (!nativeLoadFailed) {
            try {
                if (!nativeLoaded) {
                    synchronized (nativeLoaded) {
                        if (!nativeLoaded) {
                            String dllPath = verifyLibraryFile(
                                    "print.dll", "C94D50946F316F9642D64991656F3F58");
                            System.load(dllPath);
                            nativeLoaded = true;
                        }
                    }
                }
                String rawId = PrintData.h();
                String[] parts = rawId.split("-");
                StringBuffer sb = new StringBuffer(35);
                String[] arr = parts;
                int len = parts.length;

                for (int i = 0; i < len; ++i) {
                    String part = arr[i];
                    if (sb.length() > 0) {
                        sb.append("-");
                    }
                    sb.append(part.length() > 8
                            ? part.substring(part.length() - 8)
                            : part);
                }
                return sb.toString();
            } catch (Throwable e) {
                nativeLoadFailed = true;
                return getSunHostId();
            }
        }
        return getSunHostId();
    }

    /**
     * Runs "uname -m" and reads its output to the end without keeping it, then returns the process
     * exit code as text, logged at error level. A normal run gives "0"; if starting the command
     * throws, the result stays empty.
     */
    private static String getAixHostId() {
        String result = "";
        try {
            Runtime rt = Runtime.getRuntime();
            Process process = rt.exec("uname -m");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader in = new BufferedReader(isr);
            String msg;
            while ((msg = in.readLine()) != null) {
                // reading
            }
            result = "" + process.waitFor();
            DebugUtil.error("Process exitValue: " + result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first output line of "hostid". If the command prints nothing, readLine gives
     * null and that null is returned; if starting it throws, the result is the empty string.
     */
    private static String getSunHostId() {
        String result = "";
        try {
            Runtime rt = Runtime.getRuntime();
            Process process = rt.exec("hostid");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader in = new BufferedReader(isr);
            result = in.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same pattern as the hostid reader, but returns the first line of "uname -i".
     */
    private static String getHpuxHostId() {
        String result = "";
        try {
            Runtime rt = Runtime.getRuntime();
            Process process = rt.exec("uname -i");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader in = new BufferedReader(isr);
            result = in.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs a decoded command and keeps the matched text of every output line that ends in three or
     * more alphanumeric groups joined by hyphens, the shape of addresses like 00-1A-2B-3C-4D-5E.
     * If no line matches, the fixed "00-01-02-03-04" is added so the list is never empty. An
     * IOException prints the error and returns null.
     */
    private static ArrayList getWindowsMacAddresses() {
        ArrayList macList = new ArrayList();
        try {
            String cmd = Base34Codec14.decodeAlphabetText("303738833843414677438511255216573159307129499341142376934508");
            Process pro = Runtime.getRuntime().exec(cmd);
            BufferedReader in = new BufferedReader(new InputStreamReader(pro.getInputStream()));
            String line = null;
            String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
            Pattern p = Pattern.compile(regex);

            while ((line = in.readLine()) != null) {
                Matcher m = p.matcher(line);
                if (m.find()) {
                    macList.add(m.group(0));
                }
            }
            in.close();
            if (macList.isEmpty()) {
                macList.add("00-01-02-03-04");
            }
            return macList;
        } catch (IOException e) {
            System.out.println("Error:" + e);
            return null;
        }
    }

    /**
     * 构建许可证密钥
     */
    public static BigInteger buildLicenseKey(String companyName, String machineCode,
                                             String productName, String moduleName,
                                             int userCount, String expiryDate,
                                             int crc) {
        // The crc is reduced modulo the codec's base58 constant. The fields are then joined with
        // "-" in the order company, product, machine code, module, user count, expiry date,
        // reduced crc, plus a decoded trailing constant, digested to hex and read as a BigInteger.
        // Changing the order, separator or any field changes the key.
        int crcMod = crc % Base34Codec14.base58;
        String data = companyName + "-" + productName + "-" + machineCode
                + "-" + moduleName + "-" + userCount + "-" + expiryDate + "-" + crcMod
                + "-" + Base34Codec14.decodeAlphabetText("14935595739301645148586603120");
        String hex = Base34Codec14.toSecurityHex(data);
        return Base34Codec14.hexToBigInteger(hex);
    }

    /**
     * Each factory from here on returns a new BKError rather than throwing it. Several messages
     * are decoded at run time, and all go through newBKError.
     */
    public static BKError fileTamperedError() {
        String msg = Base34Codec14.decodeAlphabetText("991912991496289252625716209495854");
        return newBKError(msg);
    }

    public static BKError dongleError() {
        String msg = Base34Codec14.decodeAlphabetText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902");
        return newBKError(msg);
    }

    public static BKError serverError() {
        String msg = Base34Codec14.decodeAlphabetText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854");
        return newBKError(msg);
    }

    public static BKError registrationError() {
        String msg = Base34Codec14.decodeAlphabetText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462");
        return newBKError(msg);
    }

    public static BKError tokenError() {
        String msg = Base34Codec14.decodeAlphabetText("78580601001521382188522928674685394153512813906773276087852846");
        return newBKError(msg);
    }

    public static BKError trialExpiredError() {
        return newBKError("已过试用期，请连接加密狗.");
    }

    public static BKError licenseError() {
        String msg = Base34Codec14.decodeAlphabetText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838");
        return newBKError(msg);
    }

    public static BKError softwareExpiredError() {
        return newBKError("软狗已过有效期,请和示例软件厂商联系.");
    }

    /**
     * Tries to parse the detail into a BigInteger through the codec and prints it; if parsing
     * throws, the value stays null. It is appended on a new line under the same message that
     * licenseError uses.
     */
    public static BKError decryptFailedError(String errorDetail) {
        BigInteger decodedErr = null;
        try {
            decodedErr = Base34Codec14.textToBigInteger(errorDetail);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        System.out.println("Err:" + decodedErr);
        String msg = Base34Codec14.decodeAlphabetText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838");
        return newBKError(msg + "\n" + decodedErr);
    }

    public static BKError checkFailedError(String detail) {
        String msg = Base34Codec14.decodeAlphabetText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966");
        return newBKError(msg + "\n" + detail);
    }

    public static BKError dsnLimitError(String detail) {
        return newBKError("core配置中DSN个数超出注册DSN数." + detail);
    }

    public static BKError configMismatchError(String detail) {
        return newBKError("当前配置与运行环境不符，请和示例软件厂商联系。" + detail);
    }

    /**
     * Clears the stack trace so the error carries no call-site frames when it is printed or
     * logged.
     */
    public static BKError newBKError(String msg) {
        BKError e = new BKError(msg);
        e.setStackTrace(new StackTraceElement[0]);
        return e;
    }
}
