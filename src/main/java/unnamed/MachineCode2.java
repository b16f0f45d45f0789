/*
 * Builds machine identification strings for licence checks and supplies the licence error objects.
 * getMacAddresses chooses a source by operating system, joins it with an adapter address or a
 * fixed address string, hashes the text with converGMAC and encodes it with encodeHexChunks, while
 * getCpuInfo returns the same raw text unhashed. verifyLicenseFile checks a file's digest before
 * getLinuxMachineId loads it as a native library. The processor id and the native-library state
 * live in static fields, so later calls skip the script run or the load attempt.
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

final class MachineCode2 {
    /**
     * Set once the verified native library is loaded; it is tested again inside the synchronized
     * block so a thread that waited there does not load it a second time.
     */
    private static Boolean dllLoaded = Boolean.FALSE;
    /**
     * Once set, getLinuxMachineId stops trying the native library and returns the hostid command
     * output for the rest of the run.
     */
    private static Boolean dllLoadFailed = Boolean.FALSE;
    /**
     * Empty until getCpuId builds a value; a non-empty value is returned at once without running
     * the script again.
     */
    private static String cachedCpuId = "";

    /**
     * Returns one code per adapter address on the first branch and a single code on the others,
     * and throws BKError for a system name no branch accepts.
     */
    public static ArrayList getMacAddresses() {
        // The lower-cased value is matched with contains for most branches, while the AIX test
        // uses an upper-cased copy.
        String osName = System.getProperty(EncodingUtil2.decodeBigString("3490134879492992357")).toLowerCase();
        String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
        DebugUtil.debug("os.name:" + osName);
        DebugUtil.debug("operation:" + osNameUpper);
        ArrayList codes = new ArrayList();
        if (osName.contains(EncodingUtil2.decodeBigString("3492375958901454707"))) {
            ArrayList macs = getWindowsMacAddresses();

            for(int i = 0; i < macs.size(); ++i) {
                // Each code hashes the text id-hyphen-address, so two adapters give two different
                // codes for the same processor id.
                String hash = EncodingUtil2.converGMAC(getCpuIdTimed() + "-" + (String)macs.get(i));
                String code = EncodingUtil2.encodeHexChunks(hash);
                codes.add(code);
            }
        } else if (osName.contains("linux")) {
            // These branches append the fixed string 00-01-02-03-04 after the id, giving the same
            // id-hyphen-suffix shape as the per-address codes.
            String hash = EncodingUtil2.converGMAC(getLinuxMachineId() + "-" + "00-01-02-03-04");
            String code = EncodingUtil2.encodeHexChunks(hash);
            codes.add(code);
        } else if (osNameUpper.indexOf("AIX") != -1) {
            String hash = EncodingUtil2.converGMAC(getAixArch() + "-" + "00-01-02-03-04");
            String code = EncodingUtil2.encodeHexChunks(hash);
            codes.add(code);
        } else if (osName.contains("sunos")) {
            String hash = EncodingUtil2.converGMAC(getSunosHostId() + "-" + "00-01-02-03-04");
            String code = EncodingUtil2.encodeHexChunks(hash);
            codes.add(code);
        } else {
            // hp-ux is the last accepted name; anything else ends here with an error that includes
            // both spellings of the name.
            if (!osName.contains("hp-ux")) {
                throw new BKError("不支持的操作系统:" + osName + "," + osNameUpper);
            }

            String hash = EncodingUtil2.converGMAC(getHpuxHostId() + "-" + "00-01-02-03-04");
            String code = EncodingUtil2.encodeHexChunks(hash);
            codes.add(code);
        }

        return codes;
    }

    /**
     * Returns the unhashed source text for the current system, or an empty string where
     * getMacAddresses would throw. On the first branch with id X and adapters A and B the loop
     * yields cpu:X--A-B, because the id is followed by a hyphen and each address adds another; the
     * AIX branch has no cpu: prefix.
     */
    public static String getCpuInfo() {
        String osName = System.getProperty(EncodingUtil2.decodeBigString("3490134879492992357")).toLowerCase();
        String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
        String prefix = "cpu:";
        String info;
        if (osName.contains(EncodingUtil2.decodeBigString("3492375958901454707"))) {
            info = prefix + getCpuIdTimed() + "-";
            ArrayList macs = getWindowsMacAddresses();

            for(int i = 0; i < macs.size(); ++i) {
                info = info + "-" + (String)macs.get(i);
            }
        } else if (osName.contains("linux")) {
            info = prefix + getLinuxMachineId() + "-" + "00-01-02-03-04";
        } else if (osNameUpper.indexOf("AIX") != -1) {
            info = getAixArch() + "-" + "00-01-02-03-04";
        } else if (osName.contains("sunos")) {
            info = prefix + getSunosHostId() + "-" + "00-01-02-03-04";
        } else if (osName.contains("hp-ux")) {
            info = prefix + getHpuxHostId() + "-" + "00-01-02-03-04";
        } else {
            info = "";
        }

        return info;
    }

    /**
     * Looks the file up under WEB-INF/lib, then WEB-INF/classes, checks its content hash
     * and returns its canonical path.
     */
    public static String verifyLicenseFile(String fileName, String expectedHash) throws IOException, NoSuchAlgorithmException {
        // The lib folder is tried first, so a copy there wins over one in classes.
        String serverPath = SPM.getServerPath();
        String separator = File.separator;
        String libPath = serverPath + separator + "WEB-INF" + separator + "lib" + separator + fileName;
        File file = new File(libPath);
        if (!file.exists()) {
            serverPath = SPM.getServerPath();
            separator = File.separator;
            String classesPath = serverPath + separator + "WEB-INF" + separator + "classes" + separator + fileName;
            file = new File(classesPath);
            if (!file.exists()) {
                throw fileVerificationError();
            }
        }

        byte[] content = FileUtil.readFile(file);
        String actualHash = ByteUtil.security2HexString(content);
        // The comparison is an exact, case-sensitive string match against the hex digest from
        // security2HexString.
        if (!expectedHash.equals(actualHash)) {
            throw fileVerificationError();
        } else {
            return file.getCanonicalPath();
        }
    }

    /**
     * Runs the processor query once per process and formats the text as its first 8 characters, a
     * hyphen, the rest, and two blocks of eight zeros: output ABCDEFGH12345678 becomes
     * ABCDEFGH-12345678-00000000-00000000.
     */
    private static String getCpuId() {
        if (!cachedCpuId.isEmpty()) {
            return cachedCpuId;
        } else {
            String output = "";

            try {
                // reads the processor id through a temporary WMI script run by cscript
                File script = File.createTempFile("getcpuid", ".vbs");
                // deleteOnExit removes the script at JVM exit even when an exception skips the
                // explicit delete below.
                script.deleteOnExit();
                FileWriter writer = new FileWriter(script);
                String scriptText = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
                writer.write(scriptText);
                writer.close();
                String scriptName = script.getName();
                File workDir = new File(script.getParent());
                String command = "cscript //NoLogo " + scriptName;
                // The script is run by its bare file name, so passing its temporary folder as the
                // working directory is what lets cscript find it.
                Process process = Runtime.getRuntime().exec(command, (String[])null, workDir);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String line;
                while((line = reader.readLine()) != null) {
                    output = output + line;
                }

                reader.close();
                script.delete();
            } catch (Exception e) {
                // A failure leaves output with whatever lines were read so far, often none.
                e.fillInStackTrace();
            }

            if (output.trim().length() <= 0 || output == null) {
                // Blank output is replaced by a fixed non-empty message, so the split below always
                // has text to work on.
                output = "无CPU_ID被读取";
            }

            String trimmed = output.trim();
            String padding1 = "00000000";
            String padding2 = "00000000";
            if (!trimmed.isEmpty()) {
                String head = trimmed.substring(0, 8);
                String tail = trimmed.substring(8);
                cachedCpuId = head + "-" + tail + "-" + padding1 + "-" + padding2;
            }

            return cachedCpuId;
        }
    }

    /**
     * Wraps getCpuId with a debug log of the elapsed milliseconds; after the first call the cached
     * value makes this close to zero.
     */
    public static String getCpuIdTimed() {
        long start = System.currentTimeMillis();
        String cpuId = getCpuId();
        long end = System.currentTimeMillis();
        long elapsed = end - start;
        DebugUtil.debug("......cpu cost time : " + elapsed + "ms");
        return cpuId;
    }

    /**
     * Loads the digest-checked print.dll once, asks PrintData.h for a hyphen-separated key and
     * shortens each part; any failure marks the library as failed and the hostid output is
     * returned instead, now and on later calls.
     */
    private static String getLinuxMachineId() {
        if (!dllLoadFailed) {
            try {
                if (!dllLoaded) {
                    synchronized(dllLoaded) {
                        if (!dllLoaded) {
                            // verifyLicenseFile throws when the file is missing or its digest
                            // differs, and the catch below treats that like any other load
                            // failure.
                            String libraryPath = verifyLicenseFile("print.dll", "C94D50946F316F9642D64991656F3F58");
                            System.load(libraryPath);
                            dllLoaded = Boolean.TRUE;
                        }
                    }
                }

                String nativeKey = PrintData.h();
                String[] parts = nativeKey.split("-");
                StringBuffer buffer = new StringBuffer(35);
                String[] partsCopy = parts;
                int length = parts.length;

                // keeps at most the last 8 characters of each part
                for(int i = 0; i < length; ++i) {
                    String part = partsCopy[i];
                    // The separator goes before every part but the first, so the result has no
                    // leading or trailing hyphen.
                    if (buffer.length() > 0) {
                        buffer.append("-");
                    }

                    if (part.length() > 8) {
                        // A 10-character part ABCDEFGHIJ becomes CDEFGHIJ; parts of 8 characters
                        // or fewer are kept whole.
                        part = part.substring(part.length() - 8);
                    }

                    buffer.append(part);
                }

                String result = buffer.toString();
                return result;
            } catch (Throwable e) {
                // Catching Throwable also covers link errors from System.load and from the native
                // call.
                dllLoadFailed = Boolean.TRUE;
            }
        }

        String hostId = getSunosHostId();
        return hostId;
    }

    /**
     * Runs uname -m, drains its output and returns the process exit value as text, such as "0" on
     * a normal run; an exception leaves the empty string.
     */
    private static String getAixArch() {
        String result = "";

        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec("uname -m");
            InputStream inputStream = process.getInputStream();
            InputStreamReader inputReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputReader);

            // Reading to the end keeps the child process from blocking on a full output pipe
            // before waitFor.
            while(reader.readLine() != null) {
            }

            int exitValue = process.waitFor();
            result = exitValue + "";
            DebugUtil.error("Process exitValue: " + result);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the first line printed by hostid, the empty string if the command fails to start, or
     * null if it prints nothing.
     */
    private static String getSunosHostId() {
        String result = "";

        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec("hostid");
            InputStream inputStream = process.getInputStream();
            InputStreamReader inputReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputReader);
            result = reader.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the first line printed by uname -i, with the same empty or null results as
     * getSunosHostId.
     */
    private static String getHpuxHostId() {
        String result = "";

        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec("uname -i");
            InputStream inputStream = process.getInputStream();
            InputStreamReader inputReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputReader);
            result = reader.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs a decoded command and, from each output line, collects the trailing run of at least
     * four hyphen-joined groups matched by [A-z0-9]+; a line ending in 00-1A-2B-3C-4D-5E adds that
     * text.
     */
    private static ArrayList getWindowsMacAddresses() {
        ArrayList macs = new ArrayList();

        try {
            String command = EncodingUtil2.decodeBigString("303738833843414677438511255216573159307129499341142376934508");
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
            Pattern pattern = Pattern.compile(regex);

            String line;
            while((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    macs.add(matcher.group(0));
                }
            }

            reader.close();
            if (macs.isEmpty()) {
                // With no match the list still holds one entry, so callers get at least one code.
                macs.add("00-01-02-03-04");
            }

            return macs;
        } catch (IOException e) {
            System.out.println("Error:" + e);
            // An IOException returns null instead of a list.
            return null;
        }
    }

    /**
     * Joins the arguments in the order first, third, second, fourth, number, fifth, seed remainder
     * and a decoded suffix, hashes the text with converGMAC and converts the hash with
     * converHEX16.
     */
    public static BigInteger buildLicenseNumber(String first, String second, String third, String fourth, int number, String fifth, int seed) {
        // Only seed modulo base58 enters the hash, so seeds that differ by a multiple of base58
        // give the same number, and a negative seed gives a remainder of zero or less.
        int remainder = seed % EncodingUtil2.base58;
        String suffix = EncodingUtil2.decodeBigString("14935595739301645148586603120");
        String joined = first + "-" + third + "-" + second + "-" + fourth + "-" + number + "-" + fifth + "-" + remainder + "-" + suffix;
        String hash = EncodingUtil2.converGMAC(joined);
        return EncodingUtil2.converHEX16(hash);
    }

    public static BKError fileVerificationError() {
        return newErrorWithoutStack(EncodingUtil2.decodeBigString("991912991496289252625716209495854"));
    }

    public static BKError expiredLicenseError() {
        return newErrorWithoutStack(EncodingUtil2.decodeBigString("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
    }

    public static BKError unsupportedLicenseError() {
        return newErrorWithoutStack(EncodingUtil2.decodeBigString("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
    }

    public static BKError invalidLicenseError() {
        return newErrorWithoutStack(EncodingUtil2.decodeBigString("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
    }

    public static BKError trialExpiredError() {
        return newErrorWithoutStack(EncodingUtil2.decodeBigString("78580601001521382188522928674685394153512813906773276087852846"));
    }

    public static BKError dongleMissingError() {
        return newErrorWithoutStack("已过试用期，请连接加密狗.");
    }

    public static BKError dongleError() {
        return newErrorWithoutStack(EncodingUtil2.decodeBigString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
    }

    public static BKError softwareExpiredError() {
        return newErrorWithoutStack("软狗已过有效期,请和示例厂商联系.");
    }

    public static BKError decryptError(String value) {
        BigInteger number = null;

        try {
            // Used only to build the message; if the conversion throws, the trace is printed and
            // the message ends in null.
            number = EncodingUtil2.stringToBigInteger(value);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        System.out.println("Err:" + number);
        return newErrorWithoutStack(EncodingUtil2.decodeBigString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + number);
    }

    public static BKError licenseFormatError(String detail) {
        // The detail goes on a new line after the decoded message.
        return newErrorWithoutStack(EncodingUtil2.decodeBigString("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + detail);
    }

    public static BKError dsnCountExceededError(String detail) {
        // The detail is appended directly after the message with no separator.
        return newErrorWithoutStack("core配置中DSN个数超出注册DSN数." + detail);
    }

    public static BKError configMismatchError(String detail) {
        return newErrorWithoutStack("当前配置与运行环境不符，请和示例厂商联系。" + detail);
    }

    /**
     * Every error factory above returns its error through here; the empty stack trace means
     * printing the error shows only its message.
     */
    public static BKError newErrorWithoutStack(String message) {
        BKError error = new BKError(message);
        error.setStackTrace(new StackTraceElement[0]);
        return error;
    }
}
