/*
 * Builds host fingerprints used in licensing and creates the license errors. The branch for the OS
 * name chooses the source of the hardware id. The sources are a processor id from a WMI script
 * joined with network ids from a command, a native-library key, hostid or uname output.
 * listHardwareIds encodes each id through LicenseCodec, and describeHardware returns it as
 * readable text. verifyLibraryFile checks a library file's hash before loadNativeId loads it.
 * Static flags and a cache keep the library load, a native failure and the processor id across
 * calls. Every error factory goes through newBKError, so no error has a stack trace.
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

public final class HostIdentity {
    HostIdentity() {
    }

    public static ArrayList listHardwareIds() {
        int i;
        // The lowercased name is uppercased again for the AIX test. Every other test uses the
        // lowercase form.
        String osName = LicenseCodec.decodeText("3490134879492992357");
        osName = System.getProperty(osName).toLowerCase();
        String upperName = osName.toUpperCase(Locale.ENGLISH);
        DebugUtil.debug("os.name:" + osName);
        DebugUtil.debug("operation:" + upperName);
        ArrayList hardwareIds = new ArrayList();
        if (osName.contains(LicenseCodec.decodeText("3492375958901454707"))) {
            // Only this branch can return several ids: one per network id, each prefixed with the
            // same processor id. Every other branch adds exactly one id with the fixed suffix
            // "00-01-02-03-04".
            ArrayList networkIds = HostIdentity.readNetworkIds();
            for (i = 0; i < networkIds.size(); ++i) {
                String mac = (String)networkIds.get(i);
                hardwareIds.add(LicenseCodec.hexToBase34(LicenseCodec.toSecureHex(HostIdentity.getCpuId() + "-" + mac)));
            }
        } else if (osName.contains("linux")) {
            hardwareIds.add(LicenseCodec.hexToBase34(LicenseCodec.toSecureHex(new StringBuilder().append(HostIdentity.loadNativeId()).append("-").append("00-01-02-03-04").toString())));
        } else if (upperName.indexOf("AIX") != -1) {
            hardwareIds.add(LicenseCodec.hexToBase34(LicenseCodec.toSecureHex(new StringBuilder().append(HostIdentity.runUnameMachine()).append("-").append("00-01-02-03-04").toString())));
        } else if (osName.contains("sunos")) {
            hardwareIds.add(LicenseCodec.hexToBase34(LicenseCodec.toSecureHex(new StringBuilder().append(HostIdentity.getHostId()).append("-").append("00-01-02-03-04").toString())));
        } else if (osName.contains("hp-ux")) {
            hardwareIds.add(LicenseCodec.hexToBase34(LicenseCodec.toSecureHex(new StringBuilder().append(HostIdentity.getPlatformName()).append("-").append("00-01-02-03-04").toString())));
        } else {
            throw new BKError("\u4e0d\u652f\u6301\u7684\u64cd\u4f5c\u7cfb\u7edf:" + osName + "," + upperName);
        }
        return hardwareIds;
    }

    /**
     * Follows the same OS branches as listHardwareIds but returns plain text instead of encoded
     * ids. The AIX text has no "cpu:" prefix, and an unsupported OS gives "" instead of an error.
     */
    public static String describeHardware() {
        String osName = LicenseCodec.decodeText("3490134879492992357");
        osName = System.getProperty(osName).toLowerCase();
        String prefix = "cpu:";
        String upperName = osName.toUpperCase(Locale.ENGLISH);
        String description = "";
        if (osName.contains(LicenseCodec.decodeText("3492375958901454707"))) {
            // The trailing dash plus the dash added before each network id gives a double dash.
            // Example: processor "A-B" and network id "X" give "cpu:A-B--X".
            description = description + prefix + HostIdentity.getCpuId() + "-";
            ArrayList networkIds = HostIdentity.readNetworkIds();
            for (int i = 0; i < networkIds.size(); ++i) {
                String mac = (String)networkIds.get(i);
                description = description + "-" + mac;
            }
        } else if (osName.contains("linux")) {
            description = new StringBuilder().append(prefix).append(HostIdentity.loadNativeId()).append("-").append("00-01-02-03-04").toString();
        } else if (upperName.indexOf("AIX") != -1) {
            description = new StringBuilder().append(HostIdentity.runUnameMachine()).append("-").append("00-01-02-03-04").toString();
        } else if (osName.contains("sunos")) {
            description = new StringBuilder().append(prefix).append(HostIdentity.getHostId()).append("-").append("00-01-02-03-04").toString();
        } else if (osName.contains("hp-ux")) {
            description = new StringBuilder().append(prefix).append(HostIdentity.getPlatformName()).append("-").append("00-01-02-03-04").toString();
        }
        return description;
    }

    // Looks for the file in WEB-INF/lib, then in WEB-INF/classes, and checks its hash.
    public static String verifyLibraryFile(String name, String expectedHash) throws IOException, NoSuchAlgorithmException {
        String file = name;
        String hash = expectedHash;
        String path = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + file;
        File dllFile = new File(path);
        if (!dllFile.exists()) {
            path = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + file;
            dllFile = new File(path);
            if (!dllFile.exists()) {
                // Both a missing file and a hash mismatch throw the same missingFileError, so
                // callers cannot tell them apart.
                throw HostIdentity.missingFileError();
            }
        }
        byte[] content = FileUtil.readFile(dllFile);
        String actualHash = ByteUtil.security2HexString(content);
        if (!hash.equals(actualHash)) {
            throw HostIdentity.missingFileError();
        }
        // The canonical path is returned so it can be passed to System.load.
        return dllFile.getCanonicalPath();
    }

    // Runs a WMI script through cscript to read the id of the first processor.
    private static String readCpuId() {
        // The cache holds the first computed value for the life of the class.
        if (!cachedCpuId.isEmpty()) {
            return cachedCpuId;
        }
        String output = "";
        try {
            File vbsFile = File.createTempFile("getcpuid", ".vbs");
            vbsFile.deleteOnExit();
            FileWriter writer = new FileWriter(vbsFile);
            String script = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
            writer.write(script);
            writer.close();
            String fullName = vbsFile.getName();
            File dir = new File(vbsFile.getParent());
            // The process runs in the temp directory, so the bare file name resolves.
            String cmd = "cscript //NoLogo " + fullName;
            Process process = Runtime.getRuntime().exec(cmd, null, dir);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                output = output + line;
            }
            reader.close();
            vbsFile.delete();
        }
        catch (Exception e) {
            e.fillInStackTrace();
        }
        // Any exception is swallowed, and empty output is replaced by a fixed message. So the text
        // below is never empty and always sets the cache.
        if (output.trim().length() <= 0 || output == null) {
            output = "\u65e0CPU_ID\u88ab\u8bfb\u53d6";
        }
        output = output.trim();
        String part1 = "00000000";
        String part2 = "00000000";
        if (!output.isEmpty()) {
            // The first 8 characters, a dash, the rest, then two zero groups. Example:
            // "BFEBFBFF000906EA" becomes "BFEBFBFF-000906EA-00000000-00000000".
            String s1 = output.substring(0, 8);
            String s2 = output.substring(8);
            cachedCpuId = s1 + "-" + s2 + "-" + part1 + "-" + part2;
        }
        return cachedCpuId;
    }

    /**
     * Logs how long the lookup took. Cached calls return almost at once.
     */
    public static String getCpuId() {
        long ts = System.currentTimeMillis();
        String result = HostIdentity.readCpuId();
        long te = System.currentTimeMillis();
        DebugUtil.debug("......cpu cost time : " + (te - ts) + "ms");
        return result;
    }

    // Reads the id through the verified native library; falls back to hostid when that fails.
    private static String loadNativeId() {
        if (!nativeFailed) {
            try {
                if (!dllLoaded) {
                    // The flag is checked again inside the lock, so the library is verified and
                    // loaded only once even with concurrent callers.
                    synchronized (dllLoaded) {
                        if (!dllLoaded) {
                            String file = "print.dll";
                            String hash = "C94D50946F316F9642D64991656F3F58";
                            file = HostIdentity.verifyLibraryFile(file, hash);
                            System.load(file);
                            dllLoaded = true;
                        }
                    }
                }
                String nativeKey = PrintData.fetchNativeKey();
                // Each dash-separated part is cut to its last 8 characters. Example:
                // "123456789ABC-12" becomes "56789ABC-12". The capacity 35 fits four 8-character
                // parts and three dashes.
                String[] ts = nativeKey.split("-");
                StringBuffer sb = new StringBuffer(35);
                for (String s : ts) {
                    if (sb.length() > 0) {
                        sb.append("-");
                    }
                    sb.append(s.length() > 8 ? s.substring(s.length() - 8) : s);
                }
                return sb.toString();
            }
            catch (Throwable t) {
                // The flag latches, so later calls skip the native path and go straight to hostid.
                nativeFailed = true;
            }
        }
        return HostIdentity.getHostId();
    }

    private static String runUnameMachine() {
        String result = "";
        try {
            Runtime rt = Runtime.getRuntime();
            Process pr = rt.exec("uname -m");
            InputStream in = pr.getInputStream();
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            // The output lines are read and dropped, which lets the process finish. The returned
            // text is the exit value from waitFor, not the printed output.
            while ((line = br.readLine()) != null) {
            }
            result = "" + pr.waitFor();
            DebugUtil.error("Process exitValue: " + result);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    private static String getHostId() {
        String result = "";
        try {
            Runtime rt = Runtime.getRuntime();
            Process pr = rt.exec("hostid");
            InputStream in = pr.getInputStream();
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            // Only the first output line is kept. It is null if the command prints nothing, and ""
            // if starting the command throws.
            result = br.readLine();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    private static String getPlatformName() {
        String result = "";
        try {
            Runtime rt = Runtime.getRuntime();
            Process pr = rt.exec("uname -i");
            InputStream in = pr.getInputStream();
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            result = br.readLine();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    // Collects the dash-separated ids printed by the command; falls back to a fixed id.
    private static ArrayList readNetworkIds() {
        ArrayList hardwareIds = new ArrayList();
        try {
            String command = LicenseCodec.decodeText("303738833843414677438511255216573159307129499341142376934508");
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Matches a line ending in at least four alphanumeric groups joined by dashes. The
            // whole match is stored as one id.
            String str = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
            Pattern p = Pattern.compile(str);
            String line = null;
            while ((line = reader.readLine()) != null) {
                Matcher m = p.matcher(line);
                if (!m.find()) continue;
                hardwareIds.add(m.group(0));
            }
            reader.close();
            // If no line matched, a fixed placeholder id is used, so callers always get at least
            // one id. An IOException returns null instead.
            if (hardwareIds.isEmpty()) {
                hardwareIds.add("00-01-02-03-04");
            }
            return hardwareIds;
        }
        catch (IOException ex) {
            System.out.println("Error:" + ex);
            return null;
        }
    }

    public static BigInteger buildLicenseKey(String type, String host, String user, String mins, int miniServers, String beginTime, int mfsNum) {
        // Only the remainder modulo LicenseCodec.secondRadix enters the key. A negative mfsNum
        // gives a negative remainder.
        int mfsIndex = mfsNum % LicenseCodec.secondRadix;
        // The user comes before the host here, unlike the parameter order. The joined text is
        // hashed to hex and parsed into the BigInteger.
        String loginKey = type + "-" + user + "-" + host + "-" + mins + "-" + miniServers + "-" + beginTime + "-" + mfsIndex + "-" + LicenseCodec.decodeText("14935595739301645148586603120");
        String key = LicenseCodec.toSecureHex(loginKey);
        return LicenseCodec.parseHex(key);
    }

    public static BKError missingFileError() {
        String seed = LicenseCodec.decodeText("991912991496289252625716209495854");
        return HostIdentity.newBKError(seed);
    }

    public static BKError licenseFailureError() {
        String seed = LicenseCodec.decodeText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902");
        return HostIdentity.newBKError(seed);
    }

    public static BKError licenseVerifyError() {
        String seed = LicenseCodec.decodeText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854");
        return HostIdentity.newBKError(seed);
    }

    public static BKError licenseStateError() {
        String seed = LicenseCodec.decodeText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462");
        return HostIdentity.newBKError(seed);
    }

    public static BKError licenseMissingError() {
        String seed = LicenseCodec.decodeText("78580601001521382188522928674685394153512813906773276087852846");
        return HostIdentity.newBKError(seed);
    }

    public static BKError trialExpiredError() {
        String seed = "\u5df2\u8fc7\u8bd5\u7528\u671f\uff0c\u8bf7\u8fde\u63a5\u52a0\u5bc6\u72d7.";
        return HostIdentity.newBKError(seed);
    }

    public static BKError licenseTamperError() {
        String seed = LicenseCodec.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838");
        return HostIdentity.newBKError(seed);
    }

    public static BKError dongleExpiredError() {
        String seed = "\u8f6f\u72d7\u5df2\u8fc7\u6709\u6548\u671f,\u8bf7\u548cExample Co.\u8054\u7cfb.";
        return HostIdentity.newBKError(seed);
    }

    /**
     * If converting detail throws, decoded stays null and the message ends in "null". The seed is
     * the same encoded text as licenseTamperError.
     */
    public static BKError decodeFailureError(String detail) {
        BigInteger decoded = null;
        try {
            decoded = LicenseCodec.bigIntegerToText(detail);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        System.out.println("Err:" + decoded);
        String seed = LicenseCodec.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838");
        return HostIdentity.newBKError(seed + "\n" + decoded);
    }

    public static BKError licenseMessageError(String detail) {
        String seed = LicenseCodec.decodeText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966");
        // The detail follows a newline here. dsnLimitError and configMismatchError append it
        // directly.
        return HostIdentity.newBKError(seed + "\n" + detail);
    }

    public static BKError dsnLimitError(String detail) {
        String seed = "core\u914d\u7f6e\u4e2dDSN\u4e2a\u6570\u8d85\u51fa\u6ce8\u518cDSN\u6570.";
        return HostIdentity.newBKError(seed + detail);
    }

    public static BKError configMismatchError(String detail) {
        String seed = "\u5f53\u524d\u914d\u7f6e\u4e0e\u8fd0\u884c\u73af\u5883\u4e0d\u7b26\uff0c\u8bf7\u548cExample Co.\u8054\u7cfb\u3002";
        return HostIdentity.newBKError(seed + detail);
    }

    // The error carries no stack trace.
    public static BKError newBKError(String message) {
        BKError error = new BKError(message);
        error.setStackTrace(new StackTraceElement[0]);
        return error;
    }

    /**
     * Shared by every call to loadNativeId. It is also the lock object for the first load.
     */
    private static Boolean dllLoaded = false;
    private static Boolean nativeFailed = false;
    /**
     * An empty string marks "not read yet" for readCpuId.
     */
    private static String cachedCpuId = "";
}
