/*
 * Derives machine-identifying strings for license checks from the host, picking a source by the
 * operating-system property. The sources are a CPU id read through a generated VBScript plus
 * addresses parsed from a command's output, a native library call, or the output of hostid and
 * uname. getMacKeys hashes each identifier with Base34Codec12 and compresses the hex, getMachineId
 * returns the raw joined text, and buildKeyHash mixes such ids with further fields into one
 * BigInteger. Static fields cache the CPU id and whether the native library loaded or failed, so
 * later calls skip that work. The remaining static methods build BKError values with blank stack
 * traces for license and file-check failures.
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

public final class LicenseKeyUtil4
{
    LicenseKeyUtil4()
    {
    }
    /**
     * Set once the verified native library has been loaded into the JVM, so later calls skip the
     * hash check and System.load.
     */
    private static Boolean bIsLoadlib = false;
    /**
     * Set after any failure in the native path; from then on getNativeHostId goes straight to
     * hostid.
     */
    private static Boolean bIsLoadexSytemlib = false;
    /**
     * Cache for readCpuIdFromWmi; it is non-empty after the first run, including the fallback
     * case, so later calls do not run the script again.
     */
    private static String strKey = "";

    /**
     * Returns one hashed key per network address on the branch chosen by the first decoded
     * substring, and a single key on the other branches. Each key is compressHexChunks applied to
     * securityHexHash of "id-address", with the fixed suffix "00-01-02-03-04" standing in for an
     * address outside the first branch. An operating system that matches no branch raises BKError
     * instead of returning an empty list.
     */
    public static ArrayList getMacKeys()
    {
        final String osName = System.getProperty(Base34Codec12.decodeText("3490134879492992357")).toLowerCase();
        // The upper-cased copy is used only for the AIX test; the lower-case osName serves the
        // other tests.
        final String operation = osName.toUpperCase(Locale.ENGLISH);
        DebugUtil.debug("os.name:" + osName);
        DebugUtil.debug("operation:" + operation);
        ArrayList macs = new ArrayList();
        if (osName.contains(Base34Codec12.decodeText("3492375958901454707")))
        {
            ArrayList macArray = getMacAddresses();
            for (int i = 0; i < macArray.size(); i++)
            {
                // Pairs the same CPU id with each address, so a host with two adapters gives two
                // keys from one processor.
                macs.add(Base34Codec12.compressHexChunks(Base34Codec12.securityHexHash(getCpuId() + "-" + macArray.get(i))));
            }
        }
        else if (osName.contains("linux"))
        {
            // Linux
            macs.add(Base34Codec12.compressHexChunks(Base34Codec12.securityHexHash(getNativeHostId() + "-" + "00-01-02-03-04")));
        }
        else if (operation.indexOf("AIX") != -1) // Aix操作系统对应的字符串
        {
            macs.add(Base34Codec12.compressHexChunks(Base34Codec12.securityHexHash(getUnameMachine() + "-" + "00-01-02-03-04")));
        }
        else if (osName.contains("sunos"))
        {
            // Solaris
            macs.add(Base34Codec12.compressHexChunks(Base34Codec12.securityHexHash(getHostId() + "-" + "00-01-02-03-04")));
        }
        else if (osName.contains("hp-ux"))
        {
            macs.add(Base34Codec12.compressHexChunks(Base34Codec12.securityHexHash(getUnameHardware() + "-" + "00-01-02-03-04")));
        }
        else
        {
            throw new BKError("不支持的操作系统:" + osName + "," + operation);
        }

        return macs;
    }

    /**
     * Builds the unhashed identity text with the same branching as getMacKeys, but returns an
     * empty string for an unmatched OS instead of throwing. On the first branch, CPU id "C" with
     * addresses m1 and m2 gives "cpu:C--m1-m2", because the prefix ends in a dash and each address
     * adds another.
     */
    public static String getMachineId()
    {
        final String osName = System.getProperty(Base34Codec12.decodeText("3490134879492992357")).toLowerCase();
        final String operation = osName.toUpperCase(Locale.ENGLISH);
        String mcnn = "";

        if (osName.contains(Base34Codec12.decodeText("3492375958901454707")))
        {
            mcnn = "cpu:" + getCpuId() + "-";
            ArrayList macArray = getMacAddresses();
            for (int i = 0; i < macArray.size(); i++)
            {
                mcnn += ("-" + macArray.get(i));
            }
        }
        else if (osName.contains("linux"))
        {
            mcnn = "cpu:" + getNativeHostId() + "-" + "00-01-02-03-04";//Linux
        }
        else if (operation.indexOf("AIX") != -1)
        {
            // Unlike the other branches, this one has no "cpu:" prefix.
            mcnn = getUnameMachine() + "-" + "00-01-02-03-04";
        }
        else if (osName.contains("sunos"))
        {
            mcnn = "cpu:" + getHostId() + "-" + "00-01-02-03-04";//Solaris
        }
        else if (osName.contains("hp-ux"))
        {
            mcnn = "cpu:" + getUnameHardware() + "-" + "00-01-02-03-04";//uname -i
        }

        return mcnn;
    }

    /**
     * Writes a VBScript to a temp file that asks WMI for the first Win32_Processor's ProcessorId,
     * runs it with cscript from the temp directory and joins every output line. The text is split
     * after eight characters and padded with two fixed zero groups, so "BFEBFBFF000906EA" becomes
     * "BFEBFBFF-000906EA-00000000-00000000". The result is stored in strKey and returned by later
     * calls.
     */
    private static String readCpuIdFromWmi()
    {
        if (!strKey.isEmpty())
        {
            return strKey;
        }

        String result = "";
        try
        {
            //创建临时文件
            File file = File.createTempFile("getcpuid", ".vbs");
            // deleteOnExit covers paths where the explicit delete below is not reached, such as an
            // exception thrown while the script runs.
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);
            String vbs = "On Error Resume Next \r\n\r\n"
                    + "strComputer = \".\" "
                    + " \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n"
                    + "    & \"{impersonationLevel=impersonate}!\\\\\" "
                    + "& strComputer & \"\\root\\cimv2\") \r\n"
                    + "Set colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\") "
                    + " \r\n For Each objItem in colItems\r\n     "
                    + "Wscript.Echo objItem.ProcessorId "
                    + " \r\n"
                    + "     exit for  ' do the first cpu only! \r\n"
                    + "Next                    ";
            fw.write(vbs);
            fw.close();
            // Only the file name is passed, and the process's working directory is set to the temp
            // folder, so cscript resolves the script there.
            String PROPERTY_NAME_COMMAND_LINE = "cscript //NoLogo "
                    + file.getName();
            Process p = Runtime.getRuntime().exec(
                    PROPERTY_NAME_COMMAND_LINE, null,
                    new File(file.getParent()));
            BufferedReader input = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            String line;
            while ((line = input.readLine()) != null) {
                result = result + line;
            }
            input.close();
            file.delete();
        } catch (Exception e)
        {
            e.fillInStackTrace();
        }
        // Empty output, including after a swallowed exception, is replaced by a fixed message;
        // that message also goes through the split below and is cached like a real id.
        if (result.trim().length() <= 0 || result == null)
        {
            result = "无CPU_ID被读取";
        }

        result = result.trim();

        // Constant placeholders that fill the third and fourth groups of the id.
        String key = "00000000";
        String hash = "00000000";

        if (!result.isEmpty())
        {
            String idHead = result.substring(0, 8);
            String idTail = result.substring(8);
            strKey = idHead + "-" + idTail + "-" + key + "-" + hash;
        }

        return strKey;
    }

    /**
     * 读取CPU序列号
     * @return String CPU序列号
     */
    public static String getCpuId()
    {
        // The timing is only logged; the first call pays for running the script, and later ones
        // return the cached value.
        long begin = System.currentTimeMillis();
        String cpuId = readCpuIdFromWmi();
        long end = System.currentTimeMillis();
        DebugUtil.debug("......cpu cost time : " + (end - begin) + "ms");
        return cpuId;
    }

    /**
     * Asks a checksum-verified native library for a host id via PrintData.h and keeps only the
     * last eight characters of each dash-separated part, so "ABCDEF1234567890-12" becomes
     * "34567890-12". Any Throwable, such as a failed hash check or a link error, sets
     * bIsLoadexSytemlib and falls back to getHostId for this call and all later ones.
     */
    private static String getNativeHostId()
    {
        if (!bIsLoadexSytemlib)
        {
            try
            {
                if (!bIsLoadlib)
                {
                    synchronized (bIsLoadlib)
                    {
                        if (!bIsLoadlib)
                        {
                            // The library path is returned only if the file's hash matches the
                            // given constant; otherwise BKError is thrown and caught below.
                            String path = verifyLicenseFile("print.dll", "C94D50946F316F9642D64991656F3F58");
                            System.load(path); // 加载.dll或.so动态链接库
                            bIsLoadlib = true;
                        }
                    }

                }

                String keys = PrintData.h();
                String[] words = keys.split("-");
                StringBuffer sb = new StringBuffer(35);
                for (String word : words)
                {
                    if (sb.length() > 0)
                    {
                        sb.append("-");
                    }
                    sb.append(word.length() > 8 ? word.substring(word.length() - 8) : word);
                }
                return sb.toString();
            }
            catch (Throwable e)
            {
                bIsLoadexSytemlib = true;
                return getHostId();
            }
        }
        else
        {
            return getHostId();
        }

    }

    /**
     * Runs uname -m and reads its output to the end, so the process cannot block on a full pipe
     * before waitFor. It returns the exit code as text, or an empty string if the command fails.
     */
    private static String getUnameMachine()
    {
        String sErr = "";
        int iReturnCode = -1;
        try
        {
            Runtime rt = Runtime.getRuntime();
            Process pr = rt.exec("uname -m");
            InputStream is = pr.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null)
            {
            }
            iReturnCode = pr.waitFor();
            sErr = iReturnCode + "";
            DebugUtil.error("Process exitValue: " + iReturnCode);

        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return sErr;
    }

    /**
     * Returns the first output line of hostid, or an empty string if the command cannot run;
     * readLine gives null when the command prints nothing.
     */
    private static String getHostId()
    {
        String sErr = "";
        try
        {
            Runtime rt = Runtime.getRuntime();
            Process pr = rt.exec("hostid");
            InputStream is = pr.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            sErr = br.readLine();

        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return sErr;
    }

    /**
     * Works like getHostId, but reads the first line printed by uname -i.
     */
    private static String getUnameHardware()
    {
        String sErr = "";
        try
        {
            Runtime rt = Runtime.getRuntime();
            Process pr = rt.exec("uname -i");
            InputStream is = pr.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            sErr = br.readLine();

        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return sErr;
    }

    /**
     * Runs a decoded command and, from each output line, collects the dash-separated run at the
     * line's end if it has at least four parts. A line ending "ab-12-cd-34" yields "ab-12-cd-34",
     * while "a-b-c" yields nothing. With no match the list holds "00-01-02-03-04", the same filler
     * the other branches use; an IOException prints the error and returns null.
     */
    private static ArrayList getMacAddresses()
    {
        try
        {
            final String encodedCommand = "303738833843414677438511255216573159307129499341142376934508";
            String line;

            Process p = Runtime.getRuntime().exec(Base34Codec12.decodeText(encodedCommand));
            BufferedReader input = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            String pattern = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
            Pattern r = Pattern.compile(pattern);
            ArrayList macs = new ArrayList();

            while ((line = input.readLine()) != null)
            {
                Matcher m = r.matcher(line);
                if (m.find())
                {
                    macs.add(m.group(0));
                }
            }
            input.close();
            if (macs.isEmpty())
            {
                macs.add("00-01-02-03-04");
            }
            return macs;

        }
        catch (IOException e)
        {
            System.out.println("Error:" + e);

            return null;
        }
    }

    /**
     * Joins the ids and extra fields with dashes, appends f reduced modulo Base34Codec12.extBase
     * and a decoded constant, then hashes the text and reads the hex digest as a BigInteger. The
     * order in the text is machineId, macId, cpuId, which differs from the parameter order.
     */
    public static BigInteger buildKeyHash(String machineId, String cpuId,
                                          String macId, String c, int d, String e,
                                          int f)
    {
        String keyBeforeHash = machineId + "-" + macId + "-" + cpuId + "-" + c + "-" + d;
        // Reducing f modulo extBase means values that differ by a multiple of extBase produce the
        // same hash.
        keyBeforeHash += "-" + e + "-" + (f % Base34Codec12.extBase) + "-"
                + Base34Codec12.decodeText("14935595739301645148586603120");
        BigInteger bi = Base34Codec12.hexToBigInteger(Base34Codec12.securityHexHash(keyBeforeHash));
        return bi;
    }

    /**
     * Looks for the file under WEB-INF/lib, then under WEB-INF/classes, below the server path. It
     * hashes the file's bytes with ByteUtil.security2HexString and compares the hex with strHash
     * exactly, so letter case matters. A missing file or a mismatch raises fileVerifyError; on
     * success it returns the canonical path, which suits System.load because that call requires an
     * absolute name.
     */
    public static String verifyLicenseFile(String strFileName, String strHash)
            throws IOException, NoSuchAlgorithmException {
        File ff = new File(
                SPM.getServerPath() + File.separator + "WEB-INF"
                        + File.separator + "lib" + File.separator + strFileName);
        if (!ff.exists()) {
            ff = new File(
                    SPM.getServerPath() + File.separator + "WEB-INF"
                            + File.separator + "classes" + File.separator + strFileName);
            if (!ff.exists()) {
                throw fileVerifyError();
            }
        }

        byte[] strLicenseFile = FileUtil.readFile(ff);
        String strFileHashed = ByteUtil.security2HexString(strLicenseFile);
        if (!strHash.equals(strFileHashed)) {
            throw fileVerifyError();
        }
        return ff.getCanonicalPath();

    }

    /**
     * This and the factories below build their message from decoded or literal text and pass it
     * through newBkError.
     */
    public static BKError fileVerifyError()
    {
        return newBkError(Base34Codec12.decodeText("991912991496289252625716209495854"));
    }

    public static BKError licenseInvalidError()
    {
        return newBkError(Base34Codec12.decodeText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
    }

    public static BKError licenseExpiredError()
    {
        return newBkError(Base34Codec12.decodeText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
    }

    public static BKError licenseMismatchError()
    {
        return newBkError(Base34Codec12.decodeText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
    }

    public static BKError trialExpiredError()
    {
        return newBkError(Base34Codec12.decodeText("78580601001521382188522928674685394153512813906773276087852846"));
    }

    public static BKError encryptorMissingError()
    {
        return newBkError("已过试用期，请连接加密狗.");
    }

    public static BKError softwareExpiredError()
    {
        // Uses the same encoded message as the prefix in parseKeyError.
        return newBkError(Base34Codec12.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
    }

    public static BKError softwareExpiredNoticeError()
    {
        return newBkError("软狗已过有效期,请和示例科技集团联系.");
    }

    /**
     * Encodes the key with Base34Codec12.encodeText and appends the number to the message; if
     * encoding throws, the stack trace is printed and "null" is appended instead.
     */
    public static BKError parseKeyError(String key)
    {
        java.math.BigInteger bi = null;
        try
        {
            bi = Base34Codec12.encodeText(key);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        System.out.println("Err:" + bi);
        return newBkError(Base34Codec12.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + bi);
    }

    public static BKError keyErrorWithDetail(String detail)
    {
        return newBkError(Base34Codec12.decodeText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + detail);
    }

    public static BKError dsnCountExceededError(String reason)
    {
        return newBkError("core配置中DSN个数超出注册DSN数." + reason);
    }

    public static BKError configMismatchError(String reason)
    {
        return newBkError("当前配置与运行环境不符，请和示例科技集团联系。" + reason);
    }

    /**
     * Clears the stack trace, so the BKError carries only its message and shows no frames from
     * this class.
     */
    public static BKError newBkError(String msg)
    {
        BKError err = new BKError(msg);
        StackTraceElement[] emptyStackTrace = new StackTraceElement[0];
        err.setStackTrace(emptyStackTrace);
        return err;
    }

}
