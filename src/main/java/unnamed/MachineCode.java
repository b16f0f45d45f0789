/*
 * Builds machine fingerprints for license checks and creates the BKError instances that license
 * checks throw. getMachineCodes and getMachineInfo branch on the lower-cased os.name property. On
 * the branch selected by a decoded marker, each address from getNetworkAddresses is paired with
 * the processor id. On linux, AIX, SunOS and HP-UX a single host identifier is joined with a
 * constant dash sequence, and getMachineCodes hashes each fingerprint with SerialCodec.digestToHex
 * and formats it with encodeHexGroups. The processor id and the native-library state are cached in
 * static fields, so only the first call pays for starting external processes or loading the
 * library.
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

public final class MachineCode {
    /**
     * Set to true once the verified native library has been loaded; it is checked again inside the
     * synchronized block before loading.
     */
    private static Boolean nativeLoaded = false;
    /**
     * Once any Throwable escapes the native path, every later call to getNativeMachineId goes
     * straight to getSunosHostId.
     */
    private static Boolean nativeFailed = false;
    /**
     * Cache for queryCpuId; an empty string means the processor id has not been read yet.
     */
    private static String cpuId = "";
    MachineCode(){}
    /**
     * Returns one hashed code per network address on the first branch and exactly one code on the
     * other supported systems; any other os.name throws BKError.
     */
    public static ArrayList getMachineCodes() {
        ArrayList v = new ArrayList();
        String os = System.getProperty(SerialCodec.decodeSecret("3490134879492992357")).toLowerCase();
        // os was lower-cased with the default locale, so the AIX test works on a separate
        // English-locale upper-cased copy.
        String operation = os.toUpperCase(Locale.ENGLISH);
        DebugUtil.debug("os.name:" + os);
        DebugUtil.debug("operation:" + operation);
        ArrayList r;
        if (os.contains(SerialCodec.decodeSecret("3492375958901454707"))) {
            r = getNetworkAddresses();
            for(int index = 0; index < r.size(); ++index) {
                // For example, cpu id "ABCDEF01-23456789-00000000-00000000" and address
                // "00-1A-2B-3C-4D-5E" give the hashed input
                // "ABCDEF01-23456789-00000000-00000000-00-1A-2B-3C-4D-5E".
                String code = getCpuId() + "-" + (String)r.get(index);
                v.add(SerialCodec.encodeHexGroups(SerialCodec.digestToHex(code)));
            }
        } else if (os.contains("linux")) {
            // The constant suffix sits where the first branch puts an address, and it matches the
            // fallback entry of getNetworkAddresses.
            v.add(SerialCodec.encodeHexGroups(SerialCodec.digestToHex(getNativeMachineId() + "-" + "00-01-02-03-04")));
        } else if (operation.indexOf("AIX") != -1) {
            v.add(SerialCodec.encodeHexGroups(SerialCodec.digestToHex(getAixMachineId() + "-" + "00-01-02-03-04")));
        } else if (os.contains("sunos")) {
            v.add(SerialCodec.encodeHexGroups(SerialCodec.digestToHex(getSunosHostId() + "-" + "00-01-02-03-04")));
        } else if (os.contains("hp-ux")) {
            v.add(SerialCodec.encodeHexGroups(SerialCodec.digestToHex(getHpuxHostId() + "-" + "00-01-02-03-04")));
        } else {
            throw new BKError("不支持的操作系统:" + os + "," + operation);
        }

        return v;
    }
    
    /**
     * Returns the unhashed identifiers for display. The first branch yields "cpu:" + id + "-"
     * followed by "-" + address for each address, so its text differs from the input that
     * getMachineCodes hashes. Unsupported systems return an empty string instead of throwing.
     */
    public static String getMachineInfo() {
        String os = System.getProperty(SerialCodec.decodeSecret("3490134879492992357")).toLowerCase();
        String operation = os.toUpperCase(Locale.ENGLISH);
        String info = "";
        if(os.contains(SerialCodec.decodeSecret("3492375958901454707"))) {
            info = "cpu:" + getCpuId() + "-";
            ArrayList r = getNetworkAddresses();
            for(int i = 0; i < r.size(); ++i) {
                info = info + "-" + (String)r.get(i);
            }
        } else if(os.contains("linux")) {
            info = "cpu:" + getNativeMachineId() + "-" + "00-01-02-03-04";
        } else if (operation.indexOf("AIX") != -1) {
            info = getAixMachineId() + "-" + "00-01-02-03-04";
        } else if (os.contains("sunos")) {
            info = "cpu:" + getSunosHostId() + "-" + "00-01-02-03-04";
        } else if (os.contains("hp-ux")) {
            info = "cpu:" + getHpuxHostId() + "-" + "00-01-02-03-04";
        } else {
            info = "";
        }
        
        return info;
    }
    
    /**
     * Looks under WEB-INF/lib and then WEB-INF/classes of the server path, and throws the library
     * error if the file is missing from both. The whole file is hashed to hex and compared with
     * expectMd5 by exact, case-sensitive equality, and the canonical path is returned for
     * System.load.
     */
    public static String verifyLibrary(String libraryName, String expectMd5) throws IOException, NoSuchAlgorithmException {
        File f = new File(SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + libraryName);
        if (!f.exists()) {
            f = new File(SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + libraryName);
            if (!f.exists()) {
                throw createLibraryError();
            }
        }
        
        byte[] data = FileUtil.readFile(f);
        String md5 = ByteUtil.security2HexString(data);
        if (!expectMd5.equals(md5)) {
            throw createLibraryError();
        }
        return f.getCanonicalPath();
    }
    
    private static String queryCpuId() {
        // Only a non-empty cached value short-circuits, so a failed read is retried on the next
        // call.
        if (!cpuId.isEmpty()) {
            return cpuId;
        }
        
        // reads the processor id through a temporary WMI script run by cscript
        String result = "";
        try {
            // The script goes to a temp file because cscript runs scripts from files; it is
            // deleted after reading, with deleteOnExit as a backup.
            File file = File.createTempFile("getcpuid", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);
            String vbs = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
            fw.write(vbs);
            fw.close();

            String commands_0 = "cscript //NoLogo " + file.getName();
            File dir = new File(file.getParent());
            // The process runs in the temp directory because the command names the script by file
            // name alone.
            Process p = Runtime.getRuntime().exec(commands_0, null, dir);
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            while ((line = input.readLine()) != null) {
                result = result + line;
            }
            input.close();
            file.delete();
        } catch (Exception e) {
            // Any failure leaves result as whatever output was collected before it, possibly
            // empty.
            e.fillInStackTrace();
        }
        
        // Empty output is replaced with fixed text, so the slicing below always has a non-empty
        // string.
        if (result.trim().length() <= 0 || result == null) {
            result = "无CPU_ID被读取";
        }

        result = result.trim();
        // The first 8 characters and the rest become the first two groups, and two zero groups are
        // appended, e.g. "ABCDEF0123456789" becomes "ABCDEF01-23456789-00000000-00000000".
        String CPU_ID = result.isEmpty() ? "" : result.substring(0, 8);
        String CPU_ID1 = result.isEmpty() ? "" : result.substring(8);
        String CPU_ID2 = "00000000";
        String CPU_ID3 = "00000000";
        if (!result.isEmpty()) {
            cpuId = CPU_ID + "-" + CPU_ID1 +"-" + CPU_ID2 +"-" + CPU_ID3;
        }
        return cpuId;
    }
    
    /**
     * Delegates to queryCpuId and logs how many milliseconds the lookup took, which shows whether
     * a script run happened or the cache was used.
     */
    public static String getCpuId() {
        long startTime = System.currentTimeMillis();
        String result = queryCpuId();
        long endTime = System.currentTimeMillis();
        DebugUtil.debug("......cpu cost time : " + (endTime - startTime) + "ms");
        return result;
    }

    /**
     * Loads the library verified by verifyLibrary at most once, then calls
     * PrintData.fetchNativeKey and shortens each dash-separated group to its last 8 characters,
     * e.g. "123456789AB-CD" becomes "456789AB-CD".
     */
    private static String getNativeMachineId() {
        if (nativeFailed)
            return getSunosHostId();
        try {
            if (!nativeLoaded) {
                synchronized (nativeLoaded) {
                    if (!nativeLoaded) {
                        String so = verifyLibrary("print.dll", "C94D50946F316F9642D64991656F3F58");
                        System.load(so);
                        nativeLoaded = true;
                    } 
                }
            }
            String result = PrintData.fetchNativeKey();
            String[] groups = result.split("-");
            // A capacity of 35 fits four 8-character groups plus three dashes; longer keys still
            // work because the buffer grows.
            StringBuffer sb = new StringBuffer(35);
            // keep at most the last 8 characters of each group
            for (String group : groups) {
                if (sb.length() > 0)
                    sb.append("-");
                sb.append((group.length() > 8) ? 
                          group.substring(group.length() - 8) :
                          group);
            }

            return sb.toString();
        } catch (Throwable e) {
            nativeFailed = true;
            return getSunosHostId();
        } 
    }

    /**
     * Drains the output of "uname -m" and returns the process exit value as decimal text, e.g.
     * "0", rather than the printed machine name.
     */
    private static String getAixMachineId() {
        String result = "";
        try {
            Process process = null;
            Runtime runtime = Runtime.getRuntime();
            process = runtime.exec("uname -m");
            InputStream is = process.getInputStream();
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            while (br.readLine() != null);
            result = "" + process.waitFor();
            DebugUtil.error("Process exitValue: " + result);
        } catch (Throwable e) {
            e.printStackTrace();
        }		
        return result;
    }	

    /**
     * Returns the first output line of hostid, null if there is no output, or "" if starting the
     * process fails.
     */
    private static String getSunosHostId() {
        String result = "";
        try {
            Process process = null;
            Runtime runtime = Runtime.getRuntime();
            process = runtime.exec("hostid");
            InputStream is = process.getInputStream();
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            result = br.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as getSunosHostId but reads the first line of "uname -i".
     */
    private static String getHpuxHostId() {
        String result = "";
        try {
            Process process = null;
            Runtime runtime = Runtime.getRuntime();
            process = runtime.exec("uname -i");
            InputStream is = process.getInputStream();
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);
            result = br.readLine();

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }	
    
    // collects the dash-separated addresses found in the command's output
    private static ArrayList getNetworkAddresses() {
        ArrayList result = new ArrayList();
        try {
            String command = SerialCodec.decodeSecret("303738833843414677438511255216573159307129499341142376934508");
            Process proc = Runtime.getRuntime().exec(command);
            BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            // A match needs at least four alphanumeric runs joined by single dashes at the end of
            // the line. The A-z range spans ASCII 65–122, so it also admits the six symbols
            // between Z and a.
            Pattern pattern = Pattern.compile("[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$");
            String line = null;
            Matcher matcher = null;		
            while ( (line = input.readLine()) != null) {
                matcher = pattern.matcher(line);
                if (matcher.find()) {
                    result.add(matcher.group(0));
                }
            }
            input.close();
            // The fixed entry guarantees at least one element after a successful run, so
            // getMachineCodes produces at least one code.
            if (result.isEmpty()) {
                result.add("00-01-02-03-04");
            }
            return result;

        } catch (IOException e) {
            System.out.println("Error:" + e);
            // On IOException the caller receives null instead of a list.
            return null;
        }		
    }
    
    /**
     * Joins the fields with dashes, appends a decoded suffix, hashes the text and parses the hex
     * digest as a BigInteger, so every field, including field order, changes the key.
     */
    public static BigInteger computeKey(String os, String url, String networkAddress, String id, int trial, String customer, int reseve) {                                                                         
        // Java % keeps the sign of reseve, so a negative value yields a negative or zero remainder
        // in the key.
        int reseve2 = reseve % SerialCodec.secondRadix;
        String key = os + "-" + networkAddress + "-" + url + "-" + id  + "-" + trial + "-" + customer + "-" + reseve2 + "-" + SerialCodec.decodeSecret("14935595739301645148586603120");
        BigInteger result = SerialCodec.hexToBigInteger(SerialCodec.digestToHex(key));
        return result;
    }

    /**
     * Each create*Error method wraps a fixed message, either decoded by SerialCodec.decodeSecret
     * or a literal, through createBKError.
     */
    public static BKError createLibraryError() {
        return createBKError(SerialCodec.decodeSecret("991912991496289252625716209495854"));
    }

    public static BKError createTrialError() {
        return createBKError(SerialCodec.decodeSecret("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
    }

    public static BKError createLicenseError() {
        return createBKError(SerialCodec.decodeSecret("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
    }

    public static BKError createExpiredLicenseError() {
        return createBKError(SerialCodec.decodeSecret("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
    }

    public static BKError createSerialError() {
        return createBKError(SerialCodec.decodeSecret("78580601001521382188522928674685394153512813906773276087852846"));
    }

    public static BKError createTrialExpiredError() {
        return createBKError("已过试用期，请连接加密狗.");
    }

    public static BKError createDongleError() {
        return createBKError(SerialCodec.decodeSecret("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
    }

    public static BKError createDongleExpiredError() {
        return createBKError("软狗已过有效期,请和示例软件厂商联系.");
    }

    /**
     * Encodes msg as a BigInteger with SerialCodec.encodeUtf8 and appends it to the message; if
     * encoding throws, the text "null" is appended.
     */
    public static BKError createDecryptError(String msg) {
        BigInteger id = null;
        try {
            id = SerialCodec.encodeUtf8(msg);
        } catch (Throwable e) {
            e.printStackTrace();	
        }	
        System.out.println("Err:" + id);
        return createBKError(SerialCodec.decodeSecret("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + id);
    }

    /**
     * The caller's msg is appended on its own line after the decoded message.
     */
    public static BKError createValidationError(String msg) {
        return createBKError(SerialCodec.decodeSecret("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + msg);
    }

    public static BKError createDsnLimitError(String msg) {
        return createBKError("core配置中DSN个数超出注册DSN数." + msg);
    }

    public static BKError createEnvironmentMismatchError(String msg) {
        return createBKError("当前配置与运行环境不符，请和示例软件厂商联系。" + msg);
    }

    /**
     * Clearing the stack trace makes the thrown error show only its message, not the checking
     * code's call path.
     */
    public static BKError createBKError(String msg) {
        BKError error = new BKError(msg);
        error.setStackTrace(new StackTraceElement[0]);
        return error;
    }
}
