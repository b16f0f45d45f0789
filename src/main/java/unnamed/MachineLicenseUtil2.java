/*
 * Builds machine fingerprints for license checks and creates the BKError objects that license
 * checks report. A branch chosen from a decoded system property decides which id is read: a
 * processor id plus MAC-like strings, a native-library id, uname output or hostid. These come from
 * external commands or from a checksum-verified native library. listMacAddresses hashes and
 * encodes each id through LicenseCodec, while getMachineKey returns the raw text. The processor id
 * and the native library state are kept in static fields, so later calls reuse them.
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
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MachineLicenseUtil2 {
    /**
     * dllLoaded is set once System.load succeeds. dllLoadFailed is set once anything in
     * getNativeMachineId throws, and after that only readHostId is used.
     */
    private static Boolean dllLoaded = false;
    private static Boolean dllLoadFailed = false;
    /**
     * Formatted processor id cached by readCpuIdFromVbs; empty until the first read.
     */
    private static String cachedCpuId = "";

    MachineLicenseUtil2() {
    }

    public static ArrayList listMacAddresses() {
        // The property value is lower-cased for the contains checks below, and an upper-cased copy
        // serves the AIX test.
        String property = System.getProperty(LicenseCodec.decode("3490134879492992357")).toLowerCase();
        String upperCase = property.toUpperCase(Locale.ENGLISH);
        DebugUtil.debug("os.name:" + property);
        DebugUtil.debug("operation:" + upperCase);
        ArrayList arrayList = new ArrayList();
        // Branch order matters: the decoded match is tested first, then linux, AIX, sunos and
        // hp-ux. Each later branch yields exactly one entry, built from its id plus a fixed
        // suffix.
        if (property.contains(LicenseCodec.decode("3492375958901454707"))) {
            ArrayList<String> arrayListReadMacAddresses = readMacAddresses();
            for (int i = 0; i < arrayListReadMacAddresses.size(); i++) {
                // One entry per MAC-like string, each hashing the processor id joined to that
                // address. readMacAddresses adds a placeholder when no line matches.
                arrayList.add(LicenseCodec.encode(LicenseCodec.hash(getCpuId() + "-" + arrayListReadMacAddresses.get(i))));
            }
        } else if (property.contains("linux")) {
            arrayList.add(LicenseCodec.encode(LicenseCodec.hash(getNativeMachineId() + "-" + "00-01-02-03-04")));
        } else if (upperCase.indexOf("AIX") != -1) {
            arrayList.add(LicenseCodec.encode(LicenseCodec.hash(readUnameMachine() + "-" + "00-01-02-03-04")));
        } else if (property.contains("sunos")) {
            arrayList.add(LicenseCodec.encode(LicenseCodec.hash(readHostId() + "-" + "00-01-02-03-04")));
        } else {
            if (!property.contains("hp-ux")) {
                // Any other system ends here with a BKError naming both spellings of the property.
                throw new BKError("不支持的操作系统:" + property + "," + upperCase);
            }
            arrayList.add(LicenseCodec.encode(LicenseCodec.hash(readUnameHardware() + "-" + "00-01-02-03-04")));
        }
        return arrayList;
    }

    /**
     * Uses the same branches as listMacAddresses but returns the unhashed text. Unsupported
     * systems get an empty string instead of an exception.
     */
    public static String getMachineKey() {
        String property = System.getProperty(LicenseCodec.decode("3490134879492992357")).toLowerCase();
        String upperCase = property.toUpperCase(Locale.ENGLISH);
        String str = "cpu:";
        if (property.contains(LicenseCodec.decode("3492375958901454707"))) {
            // Example: processor id "AB-CD" with addresses "m1" and "m2" gives "cpu:AB-CD--m1-m2",
            // because the id already ends in '-' before each '-' plus address is appended.
            str = "cpu:" + getCpuId() + "-";
            ArrayList macAddresses = readMacAddresses();
            for (int i = 0; i < macAddresses.size(); i++) {
                str = str + "-" + (String) macAddresses.get(i);
            }
        } else if (property.contains("linux")) {
            str = "cpu:" + getNativeMachineId() + "-" + "00-01-02-03-04";
        } else if (upperCase.indexOf("AIX") != -1) {
            // Unlike the other branches, this key has no "cpu:" prefix.
            str = readUnameMachine() + "-" + "00-01-02-03-04";
        } else if (property.contains("sunos")) {
            str = "cpu:" + readHostId() + "-" + "00-01-02-03-04";
        } else if (property.contains("hp-ux")) {
            str = "cpu:" + readUnameHardware() + "-" + "00-01-02-03-04";
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Looks for libName under WEB-INF/lib, then WEB-INF/classes, beneath the server path. It
     * compares checksum with ByteUtil.security2HexString of the file's bytes by exact,
     * case-sensitive equals. A missing file or a mismatch throws fileCheckError.
     * getNativeMachineId passes the returned canonical path to System.load.
     */
    public static String verifyLibraryFile(String libName, String checksum) throws IOException, NoSuchAlgorithmException {
        String str = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + libName;
        File file = new File(str);
        if (!file.exists()) {
            str = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + libName;
            file = new File(str);
            if (!file.exists()) {
                throw fileCheckError();
            }
        }
        if (!checksum.equals(ByteUtil.security2HexString(FileUtil.readFile(file)))) {
            throw fileCheckError();
        }
        return file.getCanonicalPath();
    }

    // Reads the processor id through a temporary WMI script run by cscript; the result is cached.
    private static String readCpuIdFromVbs() {
        // Once a call reaches the formatting step below the cache is set, so later calls skip the
        // script.
        if (!cachedCpuId.isEmpty()) {
            return cachedCpuId;
        }
        String str = "";
        try {
            File fileCreateTempFile = File.createTempFile("getcpuid", ".vbs");
            // deleteOnExit backs up the explicit delete below, which is skipped if writing or
            // running the script throws.
            fileCreateTempFile.deleteOnExit();
            FileWriter fileWriter = new FileWriter(fileCreateTempFile);
            fileWriter.write("On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ");
            fileWriter.close();
            String name = fileCreateTempFile.getName();
            // The script runs from its own directory, so cscript needs only the bare file name.
            Process processExec = Runtime.getRuntime().exec("cscript //NoLogo " + name, null, new File(fileCreateTempFile.getParent()));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(processExec.getInputStream()));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Output lines are concatenated without separators.
                str = str + line;
            }
            bufferedReader.close();
            fileCreateTempFile.delete();
        } catch (Exception e) {
            // Failures are swallowed here: fillInStackTrace records but prints nothing, and the
            // empty result falls through to the fallback text below.
            e.fillInStackTrace();
        }
        if (str.trim().length() <= 0 || str == null) {
            str = "无CPU_ID被读取";
        }
        String strTrim = str.trim();
        String str2 = "00000000";
        String str3 = "00000000";
        if (!strTrim.isEmpty()) {
            // Reshaped as the first 8 characters, '-', the rest, then two "-00000000" groups; e.g.
            // "BFEBFBFF000306A9" becomes "BFEBFBFF-000306A9-00000000-00000000". The fallback text
            // is reshaped and cached the same way.
            cachedCpuId = strTrim.substring(0, 8) + "-" + strTrim.substring(8) + "-" + str2 + "-" + str3;
        }
        return cachedCpuId;
    }

    public static String getCpuId() {
        // Only adds timing around readCpuIdFromVbs; the cost is logged on every call, including
        // cached ones.
        long jCurrentTimeMillis = System.currentTimeMillis();
        String strReadCpuIdFromVbs = readCpuIdFromVbs();
        DebugUtil.debug("......cpu cost time : " + (System.currentTimeMillis() - jCurrentTimeMillis) + "ms");
        return strReadCpuIdFromVbs;
    }

    // Falls back to the host id once the native library could not be used.
    private static String getNativeMachineId() {
        if (!dllLoadFailed.booleanValue()) {
            try {
                if (!dllLoaded.booleanValue()) {
                    synchronized (dllLoaded) {
                        // Checked again inside the lock, so a thread that waited on it doesn't
                        // load the library a second time.
                        if (!dllLoaded.booleanValue()) {
                            // The library must pass the checksum check before loading; a failure
                            // throws into the catch below.
                            System.load(verifyLibraryFile("print.dll", "C94D50946F316F9642D64991656F3F58"));
                            dllLoaded = true;
                        }
                    }
                }
                // Each '-' separated group of the native id keeps only its last 8 characters; e.g.
                // "123456789ABC-12" becomes "56789ABC-12".
                String[] strArrSplit = PrintData.h().split("-");
                StringBuffer stringBuffer = new StringBuffer(35);
                for (String str : strArrSplit) {
                    if (stringBuffer.length() > 0) {
                        stringBuffer.append("-");
                    }
                    stringBuffer.append(str.length() > 8 ? str.substring(str.length() - 8) : str);
                }
                return stringBuffer.toString();
            } catch (Throwable th) {
                // Any Throwable, including a checksum failure, sets this flag, so later calls skip
                // the native path.
                dllLoadFailed = true;
                return readHostId();
            }
        }
        return readHostId();
    }

    private static String readUnameMachine() {
        String str = "";
        try {
            Runtime runtime = Runtime.getRuntime();
            Process processExec = runtime.exec("uname -m");
            InputStreamReader inputStreamReader = new InputStreamReader(processExec.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // Output is read to the end and discarded. The returned text is the exit status from
            // waitFor, e.g. "0", or "" if the command can't start.
            while (bufferedReader.readLine() != null) {
            }
            str = "" + processExec.waitFor();
            DebugUtil.error("Process exitValue: " + str);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return str;
    }

    private static String readHostId() {
        String str = "";
        try {
            Runtime runtime = Runtime.getRuntime();
            Process processExec = runtime.exec("hostid");
            InputStreamReader inputStreamReader = new InputStreamReader(processExec.getInputStream());
            // Only the first output line is kept. It is null when the command prints nothing, and
            // "" when the command can't be run.
            str = new BufferedReader(inputStreamReader).readLine();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return str;
    }

    private static String readUnameHardware() {
        String str = "";
        try {
            Runtime runtime = Runtime.getRuntime();
            Process processExec = runtime.exec("uname -i");
            InputStreamReader inputStreamReader = new InputStreamReader(processExec.getInputStream());
            // Same first-line handling as readHostId.
            str = new BufferedReader(inputStreamReader).readLine();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return str;
    }

    private static ArrayList readMacAddresses() {
        ArrayList arrayList = new ArrayList();
        try {
            // The command comes from LicenseCodec, and its output is scanned line by line.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(LicenseCodec.decode("303738833843414677438511255216573159307129499341142376934508")).getInputStream()));
            // Matches a trailing token of at least four hyphen-joined alphanumeric groups, e.g.
            // "00-1A-2B-3C-4D-5E" at the end of a line.
            String str = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
            Pattern patternCompile = Pattern.compile(str);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    bufferedReader.close();
                    if (arrayList.isEmpty()) {
                        // A fixed placeholder keeps the list non-empty when no line matched.
                        arrayList.add("00-01-02-03-04");
                    }
                    return arrayList;
                }
                Matcher matcher = patternCompile.matcher(line);
                if (matcher.find()) {
                    arrayList.add(matcher.group(0));
                }
            }
        } catch (IOException e) {
            System.out.println("Error:" + e);
            // An IOException yields null rather than an empty list.
            return null;
        }
    }

    public static BigInteger buildLicenseKey(String cpuId, String macAddr, String timestamp, String serialNo, int flag1, String token, int index) {
        // The index is reduced by LicenseCodec.indexModulus before it enters the text. Java's %
        // keeps the sign, so a negative index gives a negative remainder.
        int reducedIndex = index % LicenseCodec.indexModulus;
        // Fields are joined with '-' in the order cpuId, timestamp, macAddr, serialNo, flag1,
        // token, reduced index and decoded suffix. Reproducing a key needs the same values in the
        // same positions.
        String str = cpuId + "-" + timestamp + "-" + macAddr + "-" + serialNo + "-" + flag1 + "-" + token + "-" + reducedIndex + "-" + LicenseCodec.decode("14935595739301645148586603120");
        BigInteger bigIntegerF = LicenseCodec.toBigInteger(LicenseCodec.hash(str));
        return bigIntegerF;
    }

    public static BKError fileCheckError() {
        // These factories only build BKError instances through newError; callers decide whether to
        // throw them.
        return newError(LicenseCodec.decode("991912991496289252625716209495854"));
    }

    public static BKError invalidLicenseError() {
        return newError(LicenseCodec.decode("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
    }

    public static BKError versionError() {
        return newError(LicenseCodec.decode("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
    }

    public static BKError platformError() {
        return newError(LicenseCodec.decode("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
    }

    public static BKError trialError() {
        return newError(LicenseCodec.decode("78580601001521382188522928674685394153512813906773276087852846"));
    }

    public static BKError trialExpiredError() {
        return newError("已过试用期，请连接加密狗.");
    }

    public static BKError dongleError() {
        return newError(LicenseCodec.decode("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
    }

    public static BKError softwareExpiredError() {
        return newError("软狗已过有效期,请和示例厂商联系.");
    }

    public static BKError decodeFailedError(String data) {
        BigInteger bigIntegerI = null;
        try {
            bigIntegerI = LicenseCodec.decodeNumber(data);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        System.out.println("Err:" + bigIntegerI);
        // Uses the same encoded message as dongleError, followed on a new line by the decoded
        // number, or "null" if decoding failed.
        return newError(LicenseCodec.decode("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + bigIntegerI);
    }

    public static BKError invalidKeyError(String s) {
        return newError(LicenseCodec.decode("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + s);
    }

    public static BKError dsnLimitError(String s) {
        return newError("core配置中DSN个数超出注册DSN数." + s);
    }

    public static BKError configMismatchError(String s) {
        return newError("当前配置与运行环境不符，请和示例厂商联系。" + s);
    }

    public static BKError newError(String s) {
        BKError bKError = new BKError(s);
        // The stack trace is emptied, so the error carries no frames from where it was created.
        bKError.setStackTrace(new StackTraceElement[0]);
        return bKError;
    }
}
