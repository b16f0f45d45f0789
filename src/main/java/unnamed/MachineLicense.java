/*
 * Builds machine codes for license checks by reading a hardware identifier suited to the running
 * operating system and hashing it. getMacAddresses and getCpuInfo share one dispatch on the os
 * name. On the first branch, the CPU id read through a WMI script is paired with each network id
 * that a command reports. The Linux, AIX, SunOS and HP-UX branches pair one value, from a native
 * library, uname or hostid, with a fixed suffix. computeLicenseKey hashes registration fields
 * together with such a code into a number. The factory methods at the end build BKError instances
 * whose stack traces are emptied.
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

public final class MachineLicense {

    /**
     * Set once the native library has been verified and loaded, so later calls skip verifyFile and
     * System.load.
     */
    private static Boolean dllLoaded = false;

    /**
     * Set when loading or calling the native library throws; from then on getPrintDeviceId goes
     * straight to getHostId and never retries.
     */
    private static Boolean dllFailed = false;

    /**
     * 缓存已获取的CPUID, 后续请求CPUID直接返回.
     */
    private static String cachedCpuId = "";

    MachineLicense() {
    }

    /**
     * 根据操作系统获取CPUID及网卡地址, 生成机器码列表
     */
    public static ArrayList getMacAddresses() {
        // The lower-cased property value drives most branch tests, while the upper-case copy is
        // used only for the AIX test.
        String osName = System.getProperty(RadixCodec2.fromDecimalText("3490134879492992357")).toLowerCase();
        String osUpr = osName.toUpperCase(Locale.ENGLISH);
        DebugUtil.debug("os.name:" + osName);
        DebugUtil.debug("operation:" + osUpr);

        // 取出所有网卡地址和CPUID
        ArrayList nwList = new ArrayList();

        // Each network id yields its own code, hashed from the CPU id and that id joined by a
        // hyphen, so three adapters give three codes; every other branch adds exactly one.
        if (osName.contains(RadixCodec2.fromDecimalText("3492375958901454707"))) {
            ArrayList nids = getNetworkIds();
            for (int i = 0; i < nids.size(); i++) {
                String nwid = (String) nids.get(i);
                // securityHexHash produces a hex digest, and hexToBase34 converts it into the code
                // string stored in the list.
                nwList.add(RadixCodec2.hexToBase34(RadixCodec2.securityHexHash(getCpuId() + "-" + nwid)));
            }
        } else if (osName.contains("linux")) {
            // These systems have no adapter list here, so the fixed suffix takes the place of a
            // network id and the code depends only on the first value.
            nwList.add(RadixCodec2.hexToBase34(
                    RadixCodec2.securityHexHash(getPrintDeviceId() + "-" + "00-01-02-03-04")));
        } else if (osUpr.indexOf("AIX") != -1) {
            nwList.add(RadixCodec2.hexToBase34(
                    RadixCodec2.securityHexHash(getMachineArch() + "-" + "00-01-02-03-04")));
        } else if (osName.contains("sunos")) {
            nwList.add(RadixCodec2.hexToBase34(
                    RadixCodec2.securityHexHash(getHostId() + "-" + "00-01-02-03-04")));
        } else if (osName.contains("hp-ux")) {
            nwList.add(RadixCodec2.hexToBase34(
                    RadixCodec2.securityHexHash(getHardwarePlatform() + "-" + "00-01-02-03-04")));
        } else {
            // Any other os name throws, so a caller never gets back an empty list from this
            // method.
            BKError err = new BKError("不支持的操作系统:" + osName + "," + osUpr);
            throw err;
        }

        return nwList;
    }

    // 根据操作系统获取带"cpu:"前缀的硬件标识, 未知系统返回空串
    public static String getCpuInfo() {
        // Unlike getMacAddresses, the raw values are joined without hashing, and an unknown system
        // yields an empty string instead of an error.
        String cpuId = "";
        String osName = System.getProperty(RadixCodec2.fromDecimalText("3490134879492992357")).toLowerCase();
        String osUpr = osName.toUpperCase(Locale.ENGLISH);

        if (osName.contains(RadixCodec2.fromDecimalText("3492375958901454707"))) {
            cpuId = "cpu:";
            // The trailing hyphen plus the hyphen added before each id gives a double hyphen, e.g.
            // cpu:ID--00-11-22-33-44-55 for one adapter.
            cpuId += getCpuId() + "-";
            ArrayList nids = getNetworkIds();
            for (int i = 0; i < nids.size(); i++) {
                String nwid = (String) nids.get(i);
                cpuId += "-" + nwid;
            }
        } else if (osName.contains("linux")) {
            cpuId = "cpu:" + getPrintDeviceId() + "-" + "00-01-02-03-04";
        } else if (osUpr.indexOf("AIX") != -1) {
            // This branch alone leaves out the cpu: prefix.
            cpuId = getMachineArch() + "-" + "00-01-02-03-04";
        } else if (osName.contains("sunos")) {
            cpuId = "cpu:" + getHostId() + "-" + "00-01-02-03-04";
        } else if (osName.contains("hp-ux")) {
            cpuId = "cpu:" + getHardwarePlatform() + "-" + "00-01-02-03-04";
        }

        return cpuId;
    }

    /**
     * 验证文件完整性, 返回文件的规范路径
     *
     * @param libName 文件名, 先在WEB-INF/lib下查找, 再在WEB-INF/classes下查找
     * @param libHash 文件内容的期望摘要
     */
    public static String verifyFile(String libName, String libHash)
            throws IOException, NoSuchAlgorithmException {
        // The lib directory is tried first and classes only when the file is absent there; a
        // missing file and a wrong digest raise the same integrity error, so callers cannot tell
        // them apart.
        File file = new File(
                SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + libName);
        if (!file.exists()) {
            file = new File(SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + libName);
            if (!file.exists()) {
                throw createIntegrityError();
            }
        }
        byte[] libBytes = FileUtil.readFile(file);
        // equals is case sensitive, so the expected digest must match the security2HexString
        // output exactly, letter case included.
        if (!libHash.equals(ByteUtil.security2HexString(libBytes))) {
            throw createIntegrityError();
        }
        // The canonical path is absolute, which System.load requires.
        return file.getCanonicalPath();
    }

    /**
     * 通过临时vbs脚本用WMI读取第一个处理器的ProcessorId
     */
    private static String readCpuIdFromWmi() {
        // Once a call stores a value, later calls return it without running the script again; the
        // fallback text set below is stored as well.
        if (!cachedCpuId.isEmpty()) {
            return cachedCpuId;
        }

        String strRet = "";

        //先用WMI获取cpuId
        try {
            // The script is written to a temp file and run with cscript from that file's
            // directory, so only the bare file name goes on the command line; each echoed line is
            // appended to strRet.
            File file = File.createTempFile("getcpuid", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);

            String vbs = "On Error Resume Next \r\n"
                    + "\r\n"
                    + "strComputer = \".\"  \r\n"
                    + "Set objWMIService = GetObject(\"winmgmts:\" _ \r\n"
                    + "    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\n"
                    + "Set colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n"
                    + " For Each objItem in colItems\r\n"
                    + "     Wscript.Echo objItem.ProcessorId  \r\n"
                    + "     exit for  ' do the first cpu only! \r\n"
                    + "Next                    ";
            fw.write(vbs);
            fw.close();
            String clsId = file.getName();
            File pf = new File(file.getParent());
            String cmd = "cscript //NoLogo " + clsId;
            Process p = Runtime.getRuntime().exec(cmd, null, pf);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            while ((line = in.readLine()) != null) {
                strRet = strRet + line;
            }
            in.close();
            file.delete();
        } catch (Exception e1) {
            // Failures are swallowed here; if nothing was read, the check below substitutes a
            // fixed message.
            e1.fillInStackTrace();
        }
        if (strRet.trim().length() <= 0 || strRet == null) {
            strRet = "无CPU_ID被读取";
        }
        // The board and BIOS parts are fixed zeros, and a hyphen is inserted after the first eight
        // characters, e.g. 0123456789ABCDEF becomes 01234567-89ABCDEF-00000000-00000000.
        String mainBoardId = "00000000", biosId = "00000000";
        String cpuId = strRet.trim();
        if (!cpuId.isEmpty()) {
            cpuId = cpuId.substring(0, 8) + "-" + cpuId.substring(8);
            cachedCpuId = cpuId + "-" + mainBoardId + "-" + biosId;
        }

        return cachedCpuId;
    }

    /**
     * 读取CPUID
     *
     * @return CPUID
     */
    public static String getCpuId() {
        // The logged cost is near zero on calls served from cachedCpuId.
        long beginTime = System.currentTimeMillis();

        // wmi读取cpuId
        String cpuId = readCpuIdFromWmi();

        long timeCost = System.currentTimeMillis() - beginTime;
        DebugUtil.debug("......cpu cost time : " + timeCost + "ms");
        return cpuId;
    }

    /**
     * Linux下通过print.dll读取机器标识, 失败时改用hostid
     */
    private static String getPrintDeviceId() {

        if (!dllFailed) {
            try {
                if (!dllLoaded) {
                    // 防止动态库被重复加载
                    synchronized (dllLoaded) {
                        if (!dllLoaded) {
                            // The library is loaded only if its bytes match the expected digest; a
                            // mismatch throws, and the catch below turns that into the hostid
                            // fallback.
                            String libFileName = verifyFile("print.dll", "C94D50946F316F9642D64991656F3F58");
                            System.load(libFileName);
                            dllLoaded = true;
                        }
                    }
                }

                String cpuId = PrintData.h();

                // 每段只保留末尾8位
                String[] parts = cpuId.split("-");
                StringBuffer sb = new StringBuffer(35);
                for (String part : parts) {
                    if (sb.length() > 0) {
                        sb.append("-");
                    }
                    sb.append(part.length() > 8 ? part.substring(part.length() - 8) : part);
                }

                return sb.toString();
            } catch (Throwable e) {
                dllFailed = true;
                return getHostId();
            }
        } else {
            return getHostId();
        }
    }

    /**
     * 执行uname -m, 返回进程退出码
     */
    private static String getMachineArch() {
        String tmp = "";
        Process proc = null;
        Runtime run = Runtime.getRuntime();
        try {
            proc = run.exec("uname -m");
            InputStream input = proc.getInputStream();
            InputStreamReader reader = new InputStreamReader(input);
            BufferedReader buffer = new BufferedReader(reader);
            String line = "";
            // Output lines are read and discarded, which drains the pipe before waitFor blocks.
            while ((line = buffer.readLine()) != null) {

            }
            tmp = tmp + proc.waitFor();
            DebugUtil.error("Process exitValue: " + tmp);
            return tmp;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // If exec throws before waitFor, the empty string is returned, and the AIX code then
        // hashes only the hyphen and the fixed suffix.
        return tmp;
    }

    /**
     * sun 取得主机识别
     */
    private static String getHostId() {
        String tmp = "";
        try {
            Runtime run = Runtime.getRuntime();
            Process proc = run.exec("hostid");
            InputStream cin = proc.getInputStream();
            InputStreamReader reader = new InputStreamReader(cin);
            BufferedReader buffer = new BufferedReader(reader);
            // Only the first output line is kept; it is null if the command prints nothing, and
            // the empty string if exec throws.
            tmp = buffer.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return tmp;
    }

    /**
     * 硬件平台(uname -i)
     */
    private static String getHardwarePlatform() {
        String tmp = "";
        try {
            Runtime run = Runtime.getRuntime();
            Process proc = run.exec("uname -i");
            InputStream cin = proc.getInputStream();
            InputStreamReader reader = new InputStreamReader(cin);
            BufferedReader buffer = new BufferedReader(reader);
            // Follows the same pattern as getHostId: the first line only, or an empty string on
            // failure.
            tmp = buffer.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * 获取windows系统的多卡
     */
    private static ArrayList getNetworkIds() {
        ArrayList result = new ArrayList();//用来存放MAC地址
        String cmd = RadixCodec2.fromDecimalText("303738833843414677438511255216573159307129499341142376934508");
        try {
            // The command text comes from RadixCodec2.fromDecimalText, and its output is scanned
            // line by line.
            Process proc = Runtime.getRuntime().exec(cmd);
            BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line;
            // Matches a run of at least four hyphen-joined alphanumeric groups that ends the line,
            // e.g. 00-1A-2B-3C-4D-5E.
            String strCheck = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
            Pattern pattern = Pattern.compile(strCheck);
            while ((line = br.readLine()) != null) { //读取所有
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    result.add(matcher.group(0));
                }
            }
            br.close();
            // With no match, the fixed placeholder stands in for an id, so the caller still builds
            // one code.
            if (result.isEmpty()) {
                result.add("00-01-02-03-04");
            }
            return result;          //返回MAC地址
        } catch (IOException e) {
            System.out.println("Error:" + e);
            return null;
        }
    }

    /**
     * 根据注册信息与机器信息计算校验码
     */
    public static BigInteger computeLicenseKey(String regCorp,
                                               String macAddress, String pid, String cpuId,
                                               int coreCount, String coreCountStr, int sysIdx) {
        // sysIdx is reduced modulo RadixCodec2.altBase, so indexes that differ by a multiple of it
        // give the same key.
        sysIdx = sysIdx % RadixCodec2.altBase;
        // All seven inputs and a fixed trailing text are joined with hyphens in this order;
        // changing the order or any separator changes every key.
        String key = regCorp + "-" + pid + "-" + macAddress + "-" + cpuId + "-" + coreCount + "-" + coreCountStr
                + "-" + sysIdx + "-" + RadixCodec2.fromDecimalText("14935595739301645148586603120");
        // The hex digest is parsed into a BigInteger so that keys can be compared as numbers.
        return RadixCodec2.parseHex(RadixCodec2.securityHexHash(key));
    }

    public static BKError createIntegrityError() {
        return createErrorWithoutStack(RadixCodec2.fromDecimalText("991912991496289252625716209495854"));
    }

    public static BKError createServerError() {
        return createErrorWithoutStack(RadixCodec2.fromDecimalText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
    }

    public static BKError createSetupError() {
        return createErrorWithoutStack(RadixCodec2.fromDecimalText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
    }

    public static BKError createConfigError() {
        return createErrorWithoutStack(RadixCodec2.fromDecimalText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
    }

    public static BKError createVersionError() {
        return createErrorWithoutStack(RadixCodec2.fromDecimalText("78580601001521382188522928674685394153512813906773276087852846"));
    }

    public static BKError createTrialExpiredError() {
        return createErrorWithoutStack("已过试用期，请连接加密狗.");
    }

    public static BKError createRuntimeError() {
        return createErrorWithoutStack(RadixCodec2.fromDecimalText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
    }

    public static BKError createDongleExpiredError() {
        return createErrorWithoutStack("软狗已过有效期,请和示例软件公司联系.");
    }

    /**
     * Prints the BigInteger from encodeUtf8Big to standard output and appends it to the message;
     * if that call throws, null is printed and appended.
     */
    public static BKError createDecodeError(String str) {
        BigInteger rr = null;
        try {
            rr = RadixCodec2.encodeUtf8Big(str);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        System.out.println("Err:" + rr);
        return createErrorWithoutStack(RadixCodec2.fromDecimalText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + rr);
    }

    public static BKError createDetailedError(String str) {
        return createErrorWithoutStack(RadixCodec2.fromDecimalText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + str);
    }

    /**
     * The caller's text is appended right after the fixed message, with no separator.
     */
    public static BKError createDsnLimitError(String str) {
        return createErrorWithoutStack("core配置中DSN个数超出注册DSN数." + str);
    }

    public static BKError createEnvironmentMismatchError(String str) {
        return createErrorWithoutStack("当前配置与运行环境不符，请和示例软件公司联系。" + str);
    }

    /**
     * Every factory above routes through here, so none of those errors carries a stack trace.
     */
    public static BKError createErrorWithoutStack(String msg) {
        BKError err = new BKError(msg);
        // With an empty trace, printed or logged errors show only the message.
        err.setStackTrace(new StackTraceElement[0]);
        return err;
    }
}
