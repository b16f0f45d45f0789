/*
 * Builds machine-bound keys for licensing and supplies the errors the license code raises.
 * getMachineKeys and getSystemKeyText pick an id source by operating-system name: a processor id
 * read through a VBScript plus network adapter ids, a native library call, or the output of uname
 * or hostid. getMachineKeys hashes each combined id and encodes it with NumericCodec2. The native
 * library is loaded only after verifyLibFile confirms its digest, and the processor id and native
 * load state are kept in static fields. Every error factory goes through createError, which
 * returns a BKError with an empty stack trace.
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

public final class MachineIdentity {
    /**
     * Set once print.dll has been verified and loaded; the same object serves as the lock for that
     * load.
     */
    private static Boolean nativeLoaded = false;
    /**
     * Once set, getNativeId no longer tries the library and falls back to getSunosId.
     */
    private static Boolean nativeLoadFailed = false;
    /**
     * Empty until readCpuId first succeeds in formatting an id; then it holds that id for all
     * later calls.
     */
    private static String cpuIdCache = "";

    public static ArrayList getMachineKeys() {
        String os = System.getProperty(NumericCodec2.decodeNumericString("3490134879492992357")).toLowerCase();
        String tag = os.toUpperCase(Locale.ENGLISH);
        DebugUtil.debug("os.name:" + os);
        DebugUtil.debug("operation:" + tag);
        ArrayList keys = new ArrayList();
        // The first branch, chosen by a decoded name fragment, yields one key per adapter id;
        // every other branch yields a single key with a fixed adapter suffix.
        if (os.contains(NumericCodec2.decodeNumericString("3492375958901454707"))) {
            ArrayList macs = getNetworkAdapterIds();
            for (int i = 0; i < macs.size(); i++) {
                // Each key hashes the processor id, a dash and one adapter id, so a machine with
                // two adapters gets two keys.
                keys.add(NumericCodec2.encodeHexChunks(NumericCodec2.hashToHex(getCpuId() + "-" + (String) macs.get(i))));
            }
        } else if (os.contains("linux")) {
            keys.add(NumericCodec2.encodeHexChunks(NumericCodec2.hashToHex(getNativeId() + "-" + "00-01-02-03-04")));
        } else if (tag.indexOf("AIX") != -1) {
            keys.add(NumericCodec2.encodeHexChunks(NumericCodec2.hashToHex(getAixId() + "-" + "00-01-02-03-04")));
        } else if (os.contains("sunos")) {
            keys.add(NumericCodec2.encodeHexChunks(NumericCodec2.hashToHex(getSunosId() + "-" + "00-01-02-03-04")));
        } else if (os.contains("hp-ux")) {
            keys.add(NumericCodec2.encodeHexChunks(NumericCodec2.hashToHex(getHpuxId() + "-" + "00-01-02-03-04")));
        } else {
            // An unrecognised system raises an error rather than returning an empty list.
            throw new BKError("不支持的操作系统:" + os + "," + tag);
        }
        return keys;
    }

    /**
     * Builds a readable text from the same ids getMachineKeys uses, without hashing.
     */
    public static String getSystemKeyText() {
        String os = System.getProperty(NumericCodec2.decodeNumericString("3490134879492992357")).toLowerCase();
        String tag = os.toUpperCase(Locale.ENGLISH);
        String result = "cpu:";
        if (os.contains(NumericCodec2.decodeNumericString("3492375958901454707"))) {
            // A dash follows the processor id and another precedes each adapter, so adapters
            // follow a double dash, as in cpu:ID--mac1-mac2.
            result += getCpuId() + "-";
            ArrayList macs = getNetworkAdapterIds();
            for (int i = 0; i < macs.size(); i++) {
                result += "-" + (String) macs.get(i);
            }
        } else if (os.contains("linux")) {
            result += getNativeId() + "-" + "00-01-02-03-04";
        } else if (tag.indexOf("AIX") != -1) {
            // This branch assigns instead of appending, so its text lacks the cpu: prefix; unknown
            // systems give an empty string.
            result = getAixId() + "-" + "00-01-02-03-04";
        } else if (os.contains("sunos")) {
            result += getSunosId() + "-" + "00-01-02-03-04";
        } else if (os.contains("hp-ux")) {
            result += getHpuxId() + "-" + "00-01-02-03-04";
        } else {
            result = "";
        }
        return result;
    }

    public static String verifyLibFile(String libName, String md5) throws IOException, NoSuchAlgorithmException {
        File libFile;
        // WEB-INF/lib under the server path is tried first, then WEB-INF/classes; if the file is
        // in neither, fileVerifyError is thrown.
        String file = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + libName;
        if (!(libFile = new File(file)).exists()) {
            file = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + libName;
            if (!(libFile = new File(file)).exists()) {
                throw fileVerifyError();
            }
        }
        // The hex text of the file bytes is compared with equals, so the expected value must match
        // ByteUtil's output exactly, including letter case.
        String newmd5 = ByteUtil.security2HexString(FileUtil.readFile(libFile));
        if (!md5.equals(newmd5)) {
            throw fileVerifyError();
        }
        return libFile.getCanonicalPath();
    }

    // Runs a temporary VBScript that prints the id of the first processor
    private static String readCpuId() {
        // Later calls return the cached id without running the script again.
        if (!cpuIdCache.isEmpty()) {
            return cpuIdCache;
        }
        String result = "";
        try {
            // The script is written to a temp file and run with cscript in its own directory;
            // deleteOnExit still removes it if an exception skips the explicit delete.
            File file = File.createTempFile("getcpuid", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);
            String vbs = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
            fw.write(vbs);
            fw.close();
            String scriptName = file.getName();
            File dir = new File(file.getParent());
            Process p = Runtime.getRuntime().exec("cscript //NoLogo " + scriptName, (String[]) null, dir);
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            // Output lines are joined without separators.
            while ((line = input.readLine()) != null) {
                result = result + line;
            }
            input.close();
            file.delete();
        } catch (Exception e) {
            // Failures are swallowed, leaving result empty so the fixed placeholder below is used.
            e.fillInStackTrace();
        }
        if (result.trim().length() <= 0 || result == null) {
            result = "\u65e0CPU_ID\u88ab\u8bfb\u53d6";
        }
        String id = result.trim();
        String cpu1 = "00000000";
        String cpu2 = "00000000";
        if (!id.isEmpty()) {
            // The id is split after its eighth character, and a shorter id throws
            // StringIndexOutOfBoundsException. For example, ABCDEFGH12345678 gives
            // ABCDEFGH-12345678-00000000-00000000.
            cpu1 = id.substring(0, 8);
            cpu2 = id.substring(8);
        }
        cpuIdCache = cpu1 + "-" + cpu2 + "-" + "00000000" + "-" + "00000000";
        return cpuIdCache;
    }

    public static String getCpuId() {
        // Wraps readCpuId and logs the elapsed milliseconds.
        long begin = System.currentTimeMillis();
        String cpu = readCpuId();
        long end = System.currentTimeMillis();
        long lon = end - begin;
        DebugUtil.debug("......cpu cost time : " + lon + "ms");
        return cpu;
    }

    private static String getNativeId() {
        if (nativeLoadFailed) {
            return getSunosId();
        }
        try {
            // The check is repeated inside the lock so only one thread verifies and loads the
            // library; the outer check avoids locking after the first load.
            if (!nativeLoaded) {
                synchronized (nativeLoaded) {
                    if (!nativeLoaded) {
                        String libPath = verifyLibFile("print.dll", "C94D50946F316F9642D64991656F3F58");
                        System.load(libPath);
                        nativeLoaded = true;
                    }
                }
            }
            String cmd = PrintData.fetchNativeKey();
            String[] keyArr = cmd.split("-");
            StringBuffer sb = new StringBuffer(35);
            for (String key : keyArr) {
                if (sb.length() > 0) {
                    sb.append("-");
                }
                // Each dash-separated part keeps only its last eight characters, so 0123456789AB
                // becomes 456789AB; shorter parts stay whole.
                sb.append(key.length() > 8 ? key.substring(key.length() - 8) : key);
            }
            return sb.toString();
        } catch (Throwable e) {
            // Any failure, including a digest mismatch or load error, disables the native path for
            // good and uses the hostid output instead.
            nativeLoadFailed = true;
            return getSunosId();
        }
    }

    private static String getAixId() {
        String exitValue = "";
        try {
            Runtime r = Runtime.getRuntime();
            Process p = r.exec("uname -m");
            InputStream in = p.getInputStream();
            BufferedReader stdOutput = new BufferedReader(new InputStreamReader(in));
            // drain the output so the process can finish
            while (stdOutput.readLine() != null) {
            }
            // The id returned is the exit code of uname -m as text, such as 0, or empty if the
            // command fails.
            exitValue = "" + p.waitFor();
            DebugUtil.error("Process exitValue: " + exitValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return exitValue;
    }

    private static String getSunosId() {
        String hostId = "";
        try {
            Runtime r = Runtime.getRuntime();
            Process p = r.exec("hostid");
            BufferedReader stdOutput = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Only the first output line is kept; with no output it is null.
            hostId = stdOutput.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hostId;
    }

    private static String getHpuxId() {
        String hostId = "";
        try {
            Runtime r = Runtime.getRuntime();
            Process p = r.exec("uname -i");
            BufferedReader stdOutput = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // As in getSunosId, only the first output line is kept.
            hostId = stdOutput.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hostId;
    }

    private static ArrayList getNetworkAdapterIds() {
        ArrayList nics = new ArrayList();
        BufferedReader res = null;
        try {
            // Runs a decoded command and keeps, from each output line, a trailing run of at least
            // four dash-joined alphanumeric groups; a line ending 00-1A-2B-3C-4D-5E yields that
            // address.
            String command = NumericCodec2.decodeNumericString("303738833843414677438511255216573159307129499341142376934508");
            Process process = Runtime.getRuntime().exec(command);
            res = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
            Pattern pattern = Pattern.compile("[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$");
            while ((line = res.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    nics.add(matcher.group(0));
                }
            }
            res.close();
        } catch (IOException ioException) {
            System.out.println("Error:" + ioException);
            // An I/O failure returns null rather than the default entry.
            return null;
        }
        // When no line matched, a fixed default id is added so the caller still gets one entry.
        if (nics.isEmpty()) {
            nics.add("00-01-02-03-04");
        }
        return nics;
    }

    public static BigInteger computeKey(String storePlace, String userType, String cpu, String creationTime, int locktimes, String mac, int serial) {
        // The serial is reduced modulo NumericCodec2.base58, so serials differing by that modulus
        // give the same key; a negative serial gives a negative remainder.
        int p = serial % NumericCodec2.base58;
        // The fields are joined with dashes in a fixed order, cpu before userType, plus a decoded
        // constant; changing the order or separator changes every key.
        String name = storePlace + "-" + cpu + "-" + userType + "-" + creationTime + "-" + locktimes + "-" + mac + "-" + p + "-" + NumericCodec2.decodeNumericString("14935595739301645148586603120");
        String svalue = NumericCodec2.hashToHex(name);
        BigInteger y = NumericCodec2.parseHexBigInteger(svalue);
        return y;
    }

    public static BKError fileVerifyError() {
        return createError(NumericCodec2.decodeNumericString("991912991496289252625716209495854"));
    }

    public static BKError licenseError() {
        return createError(NumericCodec2.decodeNumericString("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
    }

    public static BKError licenseStateError() {
        return createError(NumericCodec2.decodeNumericString("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
    }

    public static BKError licenseDataError() {
        return createError(NumericCodec2.decodeNumericString("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
    }

    public static BKError licenseKeyError() {
        return createError(NumericCodec2.decodeNumericString("78580601001521382188522928674685394153512813906773276087852846"));
    }

    public static BKError trialExpiredError() {
        return createError("已过试用期，请连接加密狗.");
    }

    public static BKError licenseCheckError() {
        return createError(NumericCodec2.decodeNumericString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
    }

    public static BKError dongleExpiredError() {
        return createError("软狗已过有效期,请和示例厂商联系.");
    }

    public static BKError decodeError(String errno) {
        BigInteger v = null;
        try {
            // An encoding failure leaves v null, which is then printed and appended as the text
            // null.
            v = NumericCodec2.encodeToBigInteger(errno);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        System.out.println("Err:" + v);
        return createError(NumericCodec2.decodeNumericString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + v);
    }

    public static BKError detailError(String error) {
        return createError(NumericCodec2.decodeNumericString("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + error);
    }

    public static BKError dsnCountExceededError(String dsn) {
        return createError("core配置中DSN个数超出注册DSN数." + dsn);
    }

    public static BKError environmentMismatchError(String dsn) {
        return createError("当前配置与运行环境不符，请和示例厂商联系。" + dsn);
    }

    public static BKError createError(String str) {
        BKError e = new BKError(str);
        // The error carries an empty stack trace, so logs show only its message.
        StackTraceElement[] s = new StackTraceElement[0];
        e.setStackTrace(s);
        return e;
    }

    MachineIdentity() {
    }
}
