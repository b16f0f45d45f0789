/*
 * Builds machine identifiers for license checks by branching on the operating system. On the
 * system matched by a decoded name, it combines a processor id read through a temporary script
 * with addresses parsed from a command's output. On Linux, AIX, SunOS and HP-UX, it instead joins
 * a native-library key, uname output, hostid output or an exit status to a fixed suffix.
 * getMacAddresses passes each identifier through LicenseCodec, while getMachineId returns a plain
 * prefixed string. Static fields cache the processor id and record whether the native library
 * loaded or failed, so repeated calls skip that work. The remaining methods hash-check a deployed
 * file, derive a numeric license code and build stackless BKError instances.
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

public final class HardwareIdUtil {
    /**
     * Set once the hash-checked native library has been loaded; the same object also serves as the
     * lock in getNativeMachineId.
     */
    private static Boolean nativeLoaded = false;
    /**
     * Set after any failure to load or read the native key, so every later call goes straight to
     * hostid for the rest of the process.
     */
    private static Boolean nativeLoadFailed = false;
    /**
     * Formatted processor id once it has been read; while it is empty, queryCpuId runs the script
     * again.
     */
    private static String cachedCpuId = "";

    HardwareIdUtil() {
    }

    /**
     * Each identifier is a hardware key, "-" and an address, passed through LicenseCodec.encode
     * and then decodeString. The first system branch yields one identifier per parsed address,
     * each other supported system yields exactly one, and an unsupported system throws BKError.
     * For example, key "AAAAAAAA-1234-00000000-00000000" with address "00-1A-2B-3C-4D-5E" becomes
     * "AAAAAAAA-1234-00000000-00000000-00-1A-2B-3C-4D-5E" before encoding.
     */
    public static ArrayList<String> getMacAddresses() {
        // The property value is lowercased so the contains checks below ignore case; the copy
        // upper-cased with the English locale is used for the AIX test and for logging.
        String osName = System.getProperty(LicenseCodec.decode("3490134879492992357")).toLowerCase();
        String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
        DebugUtil.debug("os.name:" + osName);
        DebugUtil.debug("operation:" + osNameUpper);
        ArrayList ids = new ArrayList();
        String machineKey;
        ArrayList macs;
        if (osName.contains(LicenseCodec.decode("3492375958901454707"))) {
            // When no output line matches, the list holds one fixed address, so unless the command
            // itself fails at least one identifier is produced.
            macs = parseMacAddresses();

            for(int i = 0; i < macs.size(); ++i) {
                // Called once per address, but every call after the first read is answered from
                // cachedCpuId.
                machineKey = getCpuId();
                String combined = machineKey + "-" + (String)macs.get(i);
                String encoded = LicenseCodec.decodeString(LicenseCodec.encode(combined));
                ids.add(encoded);
            }
        } else {
            // These systems supply a single hardware key joined to the same fixed suffix that
            // parseMacAddresses uses when it finds no address.
            if (osName.contains("linux")) {
                machineKey = getNativeMachineId() + "-" + "00-01-02-03-04";
                ids.add(LicenseCodec.decodeString(LicenseCodec.encode(machineKey)));
            } else if (osNameUpper.indexOf("AIX") != -1) {
                machineKey = getUnameMachine() + "-" + "00-01-02-03-04";
                ids.add(LicenseCodec.decodeString(LicenseCodec.encode(machineKey)));
            } else if (osName.contains("sunos")) {
                machineKey = getHostId() + "-" + "00-01-02-03-04";
                ids.add(LicenseCodec.decodeString(LicenseCodec.encode(machineKey)));
            } else if (osName.contains("hp-ux")) {
                machineKey = getUnameHardware() + "-" + "00-01-02-03-04";
                ids.add(LicenseCodec.decodeString(LicenseCodec.encode(machineKey)));
            } else {
                // The message carries both case forms of the system name, to show what failed to
                // match.
                throw new BKError("不支持的操作系统:" + osName + "," + osNameUpper);
            }
        }

        return ids;
    }

    /**
     * Unlike getMacAddresses, this returns readable text and returns an empty string instead of
     * throwing on an unsupported system. On the first branch the key is followed by "-" and then
     * "-" before each address, so key K with addresses A and B gives "cpu:K--A-B". The AIX branch
     * has no "cpu:" prefix.
     */
    public static String getMachineId() {
        String osName = System.getProperty(LicenseCodec.decode("3490134879492992357")).toLowerCase();
        String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
        String prefix = "cpu:";
        String machineId;
        if (osName.contains(LicenseCodec.decode("3492375958901454707"))) {
            machineId = prefix + getCpuId() + "-";
            ArrayList macs = parseMacAddresses();

            for(int i = 0; i < macs.size(); ++i) {
                machineId = machineId + "-" + (String)macs.get(i);
            }
        } else if (osName.contains("linux")) {
            machineId = prefix + getNativeMachineId() + "-" + "00-01-02-03-04";
        } else if (osNameUpper.indexOf("AIX") != -1) {
            machineId = getUnameMachine() + "-" + "00-01-02-03-04";
        } else if (osName.contains("sunos")) {
            machineId = prefix + getHostId() + "-" + "00-01-02-03-04";
        } else if (osName.contains("hp-ux")) {
            machineId = prefix + getUnameHardware() + "-" + "00-01-02-03-04";
        } else {
            machineId = "";
        }

        return machineId;
    }

    /**
     * Looks the file up under WEB-INF/lib, then WEB-INF/classes, and checks its content hash.
     */
    public static String verifyFileHash(String fileName, String expectedHash) throws IOException, NoSuchAlgorithmException {
        // A file under lib takes precedence even when one with the same name exists under classes.
        File file = new File(SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + fileName);
        if (!file.exists()) {
            file = new File(SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + fileName);
            if (!file.exists()) {
                // A missing file and a hash mismatch throw the same error, so callers cannot tell
                // the two cases apart.
                throw fileCheckError();
            }
        }

        byte[] content = FileUtil.readFile(file);
        // The comparison uses String.equals, so the expected value must match the hex text
        // exactly, including letter case.
        if (!expectedHash.equals(ByteUtil.security2HexString(content))) {
            throw fileCheckError();
        } else {
            // Returns the canonical path so that callers such as System.load receive an absolute
            // path.
            return file.getCanonicalPath();
        }
    }

    /**
     * Runs the script through cscript and joins all of its output lines. Any exception is
     * swallowed and leaves the output empty, which is then replaced by a fixed message so a value
     * is always formatted and cached. For example, output "ABCDEFGH12345678" becomes
     * "ABCDEFGH-12345678-00000000-00000000".
     */
    private static String queryCpuId() {
        if (!cachedCpuId.isEmpty()) {
            return cachedCpuId;
        } else {
            String output = "";

            try {
                // reads the processor id through a temporary WMI script
                File scriptFile = File.createTempFile("getcpuid", ".vbs");
                // deleteOnExit still removes the script at JVM exit if an exception skips the
                // explicit delete below.
                scriptFile.deleteOnExit();
                FileWriter writer = new FileWriter(scriptFile);
                String script = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
                writer.write(script);
                writer.close();
                String scriptName = scriptFile.getName();
                File workDir = new File(scriptFile.getParent());
                // Running in the script's parent directory lets the command name the file alone;
                // //NoLogo suppresses the cscript banner, so only echoed text is read.
                String command = "cscript //NoLogo " + scriptName;
                Process process = Runtime.getRuntime().exec(command, (String[])null, workDir);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String line;
                // Lines are concatenated with no separator; the script stops after the first
                // processor.
                while((line = reader.readLine()) != null) {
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

            output = output.trim();
            String padding1 = "00000000";
            String padding2 = "00000000";
            if (!output.isEmpty()) {
                // The first 8 characters form the first group and the rest form the second,
                // followed by two zero groups; storing the result here also caches it for every
                // later call.
                cachedCpuId = output.substring(0, 8) + "-" + output.substring(8) + "-" + padding1 + "-" + padding2;
            }

            return cachedCpuId;
        }
    }

    /**
     * Logs how long the lookup took; only the first call runs the external script, and later calls
     * read the cache.
     */
    public static String getCpuId() {
        long start = System.currentTimeMillis();
        String cpuId = queryCpuId();
        long end = System.currentTimeMillis();
        DebugUtil.debug("......cpu cost time : " + (end - start) + "ms");
        return cpuId;
    }

    /**
     * Reads the machine key through print.dll; falls back to hostid once loading or reading fails.
     */
    private static String getNativeMachineId() {
        if (nativeLoadFailed) {
            return getHostId();
        } else {
            try {
                // Double-checked so the library is loaded at most once; the hash check runs before
                // System.load, so a missing or altered file throws into the catch below.
                if (!nativeLoaded) {
                    synchronized(nativeLoaded) {
                        if (!nativeLoaded) {
                            String libraryPath = verifyFileHash("print.dll", "C94D50946F316F9642D64991656F3F58");
                            System.load(libraryPath);
                            nativeLoaded = true;
                        }
                    }
                }

                // The native key is split on "-", each part is cut to its last 8 characters, and
                // the parts are rejoined with "-", so "123456789ABC-XYZ" becomes "56789ABC-XYZ".
                String nativeKey = PrintData.h();
                String[] parts = nativeKey.split("-");
                StringBuffer buffer = new StringBuffer(35);
                String[] partsCopy = parts;
                int count = parts.length;

                for(int i = 0; i < count; ++i) {
                    String part = partsCopy[i];
                    if (buffer.length() > 0) {
                        buffer.append("-");
                    }

                    buffer.append(part.length() > 8 ? part.substring(part.length() - 8) : part);
                }

                return buffer.toString();
            } catch (Throwable e) {
                nativeLoadFailed = true;
                return getHostId();
            }
        }
    }

    /**
     * Runs uname -m and returns the process exit status as text, such as "0", rather than its
     * output; any failure yields an empty string.
     */
    private static String getUnameMachine() {
        String result = "";

        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec("uname -m");
            InputStream inputStream = process.getInputStream();
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(streamReader);

            // The output is read to the end and discarded, so the process cannot block on a full
            // pipe before waitFor returns.
            while(reader.readLine() != null) {
            }

            result = "" + process.waitFor();
            DebugUtil.error("Process exitValue: " + result);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns only the first line of hostid output; readLine gives null when nothing is printed,
     * and an exception yields an empty string.
     */
    private static String getHostId() {
        String result = "";

        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec("hostid");
            InputStream inputStream = process.getInputStream();
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(streamReader);
            result = reader.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same pattern as getHostId, using uname -i; only the first output line is kept.
     */
    private static String getUnameHardware() {
        String result = "";

        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec("uname -i");
            InputStream inputStream = process.getInputStream();
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(streamReader);
            result = reader.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs a command whose text comes from LicenseCodec and keeps, from each output line, the
     * trailing run of four or more dash-joined groups of characters from the class [A-z0-9]. A
     * line ending in "xx 00-1A-2B-3C-4D-5E" contributes "00-1A-2B-3C-4D-5E", while a line with
     * fewer groups contributes nothing.
     */
    private static ArrayList<String> parseMacAddresses() {
        ArrayList macs = new ArrayList();

        try {
            String command = LicenseCodec.decode("303738833843414677438511255216573159307129499341142376934508");
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
            Pattern pattern = Pattern.compile("[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$");

            String line;
            Matcher matcher;
            while((line = reader.readLine()) != null) {
                matcher = pattern.matcher(line);
                if (matcher.find()) {
                    macs.add(matcher.group(0));
                }
            }

            reader.close();
            if (macs.isEmpty()) {
                // Same fixed suffix that the non-matching system branches append.
                macs.add("00-01-02-03-04");
            }

            return macs;
        } catch (IOException e) {
            System.out.println("Error:" + e);
            return null;
        }
    }

    /**
     * Joins the arguments in the order first, third, second, fourth, number, fifth and count, then
     * a decoded constant, and turns the LicenseCodec encoding into a BigInteger. count is reduced
     * modulo LicenseCodec.modulus first, so if the modulus were 100, counts 105 and 5 would give
     * the same code; a negative count keeps its sign under Java's %.
     */
    public static BigInteger computeLicenseCode(String first, String second, String third, String fourth, int number, String fifth, int count) {
        count %= LicenseCodec.modulus;
        String source = first + "-" + third + "-" + second + "-" + fourth + "-" + number + "-" + fifth + "-" + count + "-" + LicenseCodec.decode("14935595739301645148586603120");
        byte[] encoded = LicenseCodec.encode(source);
        return LicenseCodec.toBigInteger(encoded);
    }

    /**
     * Each error factory below returns, and does not throw, a BKError built through
     * createErrorNoStack; the callers throw it, as verifyFileHash does.
     */
    public static BKError fileCheckError() {
        return createErrorNoStack(LicenseCodec.decode("991912991496289252625716209495854"));
    }

    public static BKError invalidLicenseError() {
        return createErrorNoStack(LicenseCodec.decode("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
    }

    public static BKError invalidDongleError() {
        return createErrorNoStack(LicenseCodec.decode("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
    }

    public static BKError invalidKeyError() {
        return createErrorNoStack(LicenseCodec.decode("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
    }

    public static BKError dongleNotFoundError() {
        return createErrorNoStack(LicenseCodec.decode("78580601001521382188522928674685394153512813906773276087852846"));
    }

    public static BKError trialExpiredError() {
        return createErrorNoStack("已过试用期，请连接加密狗.");
    }

    public static BKError unlicensedError() {
        return createErrorNoStack(LicenseCodec.decode("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
    }

    public static BKError softDogExpiredError() {
        return createErrorNoStack("软狗已过有效期,请和示例软件集团联系.");
    }

    /**
     * Uses the same decoded message as unlicensedError, followed by a newline and the parsed
     * number; a parse failure is printed and leaves the value null, so the message ends with
     * "null".
     */
    public static BKError licenseDecodeError(String code) {
        BigInteger value = null;

        try {
            value = LicenseCodec.parseBigInteger(code);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        System.out.println("Err:" + value);
        return createErrorNoStack(LicenseCodec.decode("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + value);
    }

    /**
     * The detail follows the decoded message on a new line.
     */
    public static BKError errorWithDetail(String detail) {
        return createErrorNoStack(LicenseCodec.decode("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + detail);
    }

    /**
     * The detail is appended directly, with no separator.
     */
    public static BKError dsnLimitError(String detail) {
        return createErrorNoStack("core配置中DSN个数超出注册DSN数." + detail);
    }

    public static BKError configMismatchError(String detail) {
        return createErrorNoStack("当前配置与运行环境不符，请和示例软件集团联系。" + detail);
    }

    /**
     * Emptying the stack trace leaves the error carrying only its message when it is reported.
     */
    public static BKError createErrorNoStack(String message) {
        BKError error = new BKError(message);
        error.setStackTrace(new StackTraceElement[0]);
        return error;
    }
}
