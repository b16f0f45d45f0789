/*
 * Builds machine ids from hardware and platform values, and creates BKError objects with fixed
 * messages. getHostIdList and getSystemIdString branch on a system property whose name is decoded
 * at run time. Each branch joins a CPU or platform value with real network ids or the fixed
 * placeholder "00-01-02-03-04"; getHostIdList hashes each joined string, while getSystemIdString
 * returns the joined text unhashed. The CPU value comes from a cached WMI script run, a
 * checksum-verified native library, or shell commands such as hostid and uname. The state shared
 * across calls is the cached CPU id and the two flags that track the native library.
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
import java.io.Reader;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HardwareKeyUtil {

    /**
     * Read and set by getPrintDataId, which synchronizes on it while doing the first load.
     */
    private static Boolean nativeLoaded = Boolean.valueOf(false);
    /**
     * Once true, getPrintDataId skips the native path and goes straight to hostid for the rest of
     * the run.
     */
    private static Boolean nativeLoadFailed = Boolean.valueOf(false);
    /**
     * Empty until readCpuIdFromWmi first finishes; after that every call returns this value
     * without running the script again.
     */
    private static String cachedCpuId = "";

    HardwareKeyUtil() {
    }

    /**
     * The first branch adds one entry per network id from getNetworkIds, each hashing cpuId + "-"
     * + networkId; every other supported branch adds exactly one entry. For example, with CPU id C
     * and network ids N1 and N2, the list holds encodeHexChunks(hashHex("C-N1")) followed by the
     * same for "C-N2".
     */
    public static ArrayList getHostIdList() {
        String propertyName = BinaryCodec46.decodeBinaryString("3490134879492992357");

        // The contains tests use the lowercased value, and an uppercased copy is kept for the AIX
        // test.
        String os = System.getProperty(propertyName).toLowerCase();
        String operation = os.toUpperCase(Locale.ENGLISH);
        DebugUtil.debug("os.name:" + os);

        DebugUtil.debug("operation:" + operation);

        ArrayList hostIdList = new ArrayList();

        // The first branch, matched by a decoded substring, is the only one that uses the WMI CPU
        // id and real network ids.
        if (os.contains(BinaryCodec46.decodeBinaryString("3492375958901454707"))) {
            String networkhostID = "";

            ArrayList networkIdList = getNetworkIds();
            for (int i = 0; i < networkIdList.size(); i++) {
                networkhostID = (String)networkIdList.get(i);
                hostIdList.add(BinaryCodec46.encodeHexChunks
                        (BinaryCodec46.hashHex(getCpuId()+"-"+networkhostID)));
            }

        } else if (os.contains("linux")) {
            String cpuhostID = "";
            // The remaining branches use this fixed placeholder in place of network ids, so their
            // result depends only on the platform value.
            String networkhostID = "00-01-02-03-04";
            // getPrintDataId can fall back to the hostid command, so the Linux id can come from
            // either the native library or hostid.
            cpuhostID = getPrintDataId();
            hostIdList.add(BinaryCodec46.encodeHexChunks
                    (BinaryCodec46.hashHex(cpuhostID + "-" + networkhostID)));

        } else if (operation.indexOf("AIX") != -1) {
            // getUnameMachineType returns the exit code of uname -m as text, for example "0" on
            // success.
            String machine = getUnameMachineType();
            String networkhostID = "00-01-02-03-04";
            hostIdList.add(BinaryCodec46.encodeHexChunks
                    (BinaryCodec46.hashHex(machine + "-" + networkhostID)));

        } else if (os.contains("sunos")) {
            String machine = getHostIdCommand();
            String networkhostID = "00-01-02-03-04";
            hostIdList.add(BinaryCodec46.encodeHexChunks
                    (BinaryCodec46.hashHex(machine + "-" + networkhostID)));
            
        } else if (os.contains("hp-ux")) {
            String plateform = getUnameHardwarePlatform();
            String networkhostID = "00-01-02-03-04";
            hostIdList.add(BinaryCodec46.encodeHexChunks
                    (BinaryCodec46.hashHex(plateform + "-" + networkhostID)));
            
        } else {
            // An unsupported system fails here instead of producing an empty list.
            throw new BKError("不支持的操作系统:" + os +","+ operation);
        }

        return hostIdList;
    }

    /**
     * Uses the same branching as getHostIdList, but returns the unhashed parts joined into one
     * string. For an unsupported system it returns an empty string instead of throwing.
     */
    public static String getSystemIdString() {
        String systemId = "";
        String propertyName = BinaryCodec46.decodeBinaryString("3490134879492992357");
        String os = System.getProperty(propertyName).toLowerCase();
        String operation = os.toUpperCase(Locale.ENGLISH);
        if (os.contains(BinaryCodec46.decodeBinaryString("3492375958901454707"))) {

            String cpuHostID = "cpu:";

            cpuHostID = cpuHostID + getCpuId() + "-";
            systemId = cpuHostID;
            ArrayList localArrayList = getNetworkIds();

            // With CPU id C and network ids N1 and N2, the result is "cpu:C--N1--N2", because the
            // CPU part already ends in "-" and each id gets another "-" in front.
            for (int i = 0; i < localArrayList.size(); i++) {
                String hostID = (String)localArrayList.get(i);
                systemId = systemId + "-" + hostID;
            }

        } else if (os.contains("linux")) {
            String cpuhostID = "cpu:";

            String networkhostID = "00-01-02-03-04";
            systemId = cpuhostID + getPrintDataId() + "-" + networkhostID;

        } else if (operation.indexOf("AIX") != -1) {
            // Unlike the other branches, the AIX id has no "cpu:" prefix.
            String machine = getUnameMachineType();
            String networkhostID = "00-01-02-03-04";
            systemId = machine + "-" + networkhostID;

        } else if (os.contains("sunos")) {
            String cpuhostID = "cpu:";
            String machine = getHostIdCommand();
            String networkhostID = "00-01-02-03-04";
            systemId = cpuhostID + machine + "-" + networkhostID;
            
        } else if (os.contains("hp-ux")) {
            String cpuhostID = "cpu:";
            String machine = getUnameHardwarePlatform();
            String networkhostID = "00-01-02-03-04";
            systemId = cpuhostID + machine + "-" + networkhostID;
        }
        
        return systemId;
    }

    /**
     * Looks under the server path in WEB-INF/lib first, then in WEB-INF/classes. It throws
     * createFileCheckError if neither file exists, or if ByteUtil.security2HexString of the file
     * bytes is not exactly equal to expectedHash; String.equals is used, so letter case matters.
     * Returns the canonical path, which getPrintDataId passes to System.load.
     */
    public static String verifyFileChecksum(String libFileName, String expectedHash)
         throws IOException, NoSuchAlgorithmException {
         File localFile = null;

         String pathVerb = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + libFileName;

         localFile = new File(pathVerb);
         if (!localFile.exists()) {
             pathVerb = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + libFileName;

             localFile = new File(pathVerb);
             if (!localFile.exists()) {
                 throw createFileCheckError();
             }
         }
         // The whole file is read into memory before its digest is computed.
         byte[] arrayOfByte = FileUtil.readFile(localFile);

         if (!expectedHash.equals(ByteUtil.security2HexString(arrayOfByte))) {
             throw createFileCheckError();
         }
         return localFile.getCanonicalPath();
    }

    // Runs a temporary VBScript through cscript to read the first processor id; the result is cached.
    private static String readCpuIdFromWmi() {
        // Any earlier result is reused, including one built from the fallback text.
        if (!cachedCpuId.isEmpty()) {
            return cachedCpuId;
        }

        String scriptContent = "";

        try {
            File localFile = File.createTempFile("getcpuid", ".vbs");
            // deleteOnExit covers the explicit delete below, which is skipped if an exception is
            // thrown first.
            localFile.deleteOnExit();

            FileWriter fileWriter = new FileWriter(localFile);

            String result = "";
            result = result + "On Error Resume Next \r\n";
            result = result + "\r\n";
            result = result + "strComputer = \".\"  \r\n";
            result = result + "Set objWMIService = GetObject(\"winmgmts:\" _ \r\n";
            result = result + "    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\n";
            result = result + "Set colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n";
            result = result + " For Each objItem in colItems\r\n";
            result = result + "     Wscript.Echo objItem.ProcessorId  \r\n";
            result = result + "     exit for  ' do the first cpu only! \r\n";
            result = result + "Next                    ";
            fileWriter.write(result);
            fileWriter.close();
            String sTempFile = localFile.getName();

            File tempDir = new File(localFile.getParent());
            String strCmd = "cscript //NoLogo " + sTempFile;
            // The script runs with the temp directory as its working directory, so the bare file
            // name in the command resolves.
            Process localProcess = Runtime.getRuntime().exec(strCmd, null, tempDir);

            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));

            String value = "";
            // All output lines are joined with no separator.
            while ((value = localBufferedReader.readLine()) != null) {
                scriptContent = scriptContent + value;
            }

            localBufferedReader.close();
            localFile.delete();
        } catch (Exception localException) {
            localException.fillInStackTrace();
        }
        String idValue = scriptContent.trim();
        // When nothing was read, a fixed Chinese message is used as the id, so the value after
        // this is never empty.
        if ((idValue.length() <= 0) || (idValue == null)) {
            idValue = "无CPU_ID被读取";
        }

        idValue = idValue.trim();
        String firstSegment = "00000000";
        String secondSegment = "00000000";

        // The id is split after its eighth character and padded with two all-zero segments; for
        // example, "AAAAAAAA11112222" becomes "AAAAAAAA-11112222-00000000-00000000".
        if (!idValue.isEmpty()) {
            String idPart1 = idValue.substring(0, 8);

            String idPart2 = idValue.substring(8);

            cachedCpuId = idPart1 + "-" + idPart2 + "-" + firstSegment + "-" + secondSegment;
        }
        return cachedCpuId;
    }

    /**
     * Wraps readCpuIdFromWmi and logs how long it took; after the first call, the timing covers
     * only the cache lookup.
     */
    public static String getCpuId() {
        long beforeDate = System.currentTimeMillis();
  
        String strCpu = readCpuIdFromWmi();
        long afterDate = System.currentTimeMillis();

        DebugUtil.debug("......cpu cost time : " + (afterDate - beforeDate) + "ms");

        return strCpu;
    }
    
    // Loads the checksum-verified native library once and reads the id through it; falls back to hostid.
    private static String getPrintDataId() {
        if (!nativeLoadFailed.booleanValue()) {
            try {
                // Double-checked, so the library is verified and loaded at most once; the inner
                // test repeats the check after the lock is taken.
                if (!(nativeLoaded.booleanValue())) {
                    synchronized (nativeLoaded) {
                        if (!(nativeLoaded.booleanValue())) {
                            // Loading goes ahead only if print.dll matches the expected digest; a
                            // mismatch throws, and the catch below then disables the native path.
                            String str = verifyFileChecksum("print.dll", "C94D50946F316F9642D64991656F3F58");

                            System.load(str);

                            nativeLoaded = Boolean.valueOf(true);
                        }
                    }
                }

                // PrintData.h() returns hyphen-separated segments, and each segment is cut to its
                // last eight characters; for example, "123456789ABC-12" becomes "56789ABC-12".
                String strCpu = PrintData.h();
                String[] arr = strCpu.split("\\-");
                StringBuffer result = new StringBuffer(35);
                for (String arr1 : arr) {
                    int sLenth = arr1.length();
                    if (result.length() > 0) {
                        result.append("-");
                    }
                    if (sLenth > 8) {
                        result.append(arr1.substring(sLenth - 8));
                    } else
                        result.append(arr1);
                }
                return result.toString();
            } catch (Throwable e) {
                // Any Throwable, whether from verification, loading or the native call, marks the
                // native path as failed so that later calls skip it.
                nativeLoadFailed = Boolean.valueOf(true);
            }
        }
        return getHostIdCommand();
    }

    /**
     * Runs uname -m and reads its output only to drain it. The value returned is the process exit
     * code as text, or an empty string if running the command throws.
     */
    private static String getUnameMachineType() {
        String str = "";

        try {
            Runtime localRuntime = Runtime.getRuntime();

            Process localProcess = localRuntime.exec("uname -m");

            InputStream in = localProcess.getInputStream();
            Reader reader = new InputStreamReader(in);
            BufferedReader buffReader = new BufferedReader(reader);
            String line;

            while ((line = buffReader.readLine()) != null) {
                ;
            }      

            // waitFor comes after the drain, so the process cannot stall on a full output pipe.
            int i = localProcess.waitFor();
            str = i + "";
            DebugUtil.error("Process exitValue: " + str);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return str;
    }

    /**
     * Returns the first line printed by hostid, null if it printed nothing, or an empty string if
     * the command could not be run.
     */
    private static String getHostIdCommand() {
        String str = "";
        try {
            Runtime localRuntime = Runtime.getRuntime();
            Process pro = localRuntime.exec("hostid");
            InputStream in = pro.getInputStream();
            Reader reader = new InputStreamReader(in);
            BufferedReader buffReader = new BufferedReader(reader);
            str = buffReader.readLine();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return str;
    }

    /**
     * Works like getHostIdCommand, but returns the first line of uname -i.
     */
    private static String getUnameHardwarePlatform() {
        String str = "";
        try {
            Runtime localRuntime = Runtime.getRuntime();
            Process pro = localRuntime.exec("uname -i");
            InputStream in = pro.getInputStream();
            Reader reader = new InputStreamReader(in);
            BufferedReader buffReader = new BufferedReader(reader);
            str = buffReader.readLine();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return str;
    }
  
    /**
     * Runs a decoded command and takes from each output line the trailing token made of at least
     * four hyphen-joined alphanumeric groups; for example, a line ending in "00-1A-2B-3C-4D-5E"
     * adds that token. Returns the placeholder alone when nothing matches, and null when an
     * IOException occurs.
     */
    private static ArrayList getNetworkIds()
    {
        BufferedReader bufferedReader = null;
        ArrayList macArrayList = new ArrayList();
        try
        {
            String command = BinaryCodec46.decodeBinaryString("303738833843414677438511255216573159307129499341142376934508");
            Process p = Runtime.getRuntime().exec(command);
            bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
            Pattern pattern = Pattern.compile(regex);

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (!matcher.find()) continue;
                macArrayList.add(matcher.group(0));
            }

            bufferedReader.close();
            if (macArrayList.isEmpty())
                macArrayList.add("00-01-02-03-04");
            return macArrayList; 
        } 
        catch (IOException e) { 
            System.out.println("Error:" + e);
        }
        return null;
    }
    
    /**
     * Joins the fields in the order ss1, ss3, ss2, ss4, then num, pStructData, chno reduced modulo
     * BinaryCodec46.base58, and a decoded constant. It returns the hex digest of that string
     * parsed as a BigInteger. Any change to the field order or separators changes every hash.
     */
    public static BigInteger computeKeyHash(String ss1, String ss2, String ss3, String ss4, int num, String pStructData, int chno)
    {
    	int chnod = chno%BinaryCodec46.base58;
    	String chno_without_xor = ss1+"-"+ss3+"-"+ss2+"-"+ss4+"-"+num+"-"+pStructData+"-"+chnod+"-"+BinaryCodec46.decodeBinaryString("14935595739301645148586603120");
    	return BinaryCodec46.parseHex(BinaryCodec46.hashHex(chno_without_xor));
    }

    /**
     * Each create*Error method below builds a BKError with a fixed message, some of them decoded
     * at run time, through createBKError; the methods that take a string add it to the message.
     */
    public static BKError createFileCheckError() {
        String info = BinaryCodec46.decodeBinaryString("991912991496289252625716209495854");
        return createBKError(info);
    }

    public static BKError createCompatibilityError() {
        String info = BinaryCodec46.decodeBinaryString("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902");
        return createBKError(info);
    }

    public static BKError createRegistrationError() {
        String info = BinaryCodec46.decodeBinaryString("371085341123996704862332146189879036976967018301895180713383541043977550234436087854");
        return createBKError(info);
    }

    public static BKError createVersionError() {
        String info = BinaryCodec46.decodeBinaryString("371085341123996704862332146189879036976967018300597390455275694977721040178045628462");
        return createBKError(info);
    }

    public static BKError createDongleMissingError() {
        String info = BinaryCodec46.decodeBinaryString("78580601001521382188522928674685394153512813906773276087852846");
        return createBKError(info);
    }

    public static BKError createTrialExpiredError() {
        String info = "已过试用期，请连接加密狗.";
        return createBKError(info);
    }
    
    public static BKError createLicenseError() {
        String info = BinaryCodec46.decodeBinaryString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838");
        return createBKError(info);
    }

    public static BKError createDongleExpiredError() {
        String info = "软狗已过有效期,请和示例软件集团联系.";
        return createBKError(info);
    }

    /**
     * Converts e to a BigInteger, prints it, and appends it on a new line after the same decoded
     * message that createLicenseError uses. If the conversion throws, "null" is appended instead.
     */
    public static BKError createDecodeError(String e) { 
        BigInteger key = null;

        try {
            key = BinaryCodec46.encodeTextToBigInteger(e);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        System.out.println("Err:" + key);

        String info = BinaryCodec46.decodeBinaryString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838");
        info = info + "\n" + key;
        return createBKError(info);
    }

    public static BKError createValidationError(String e) {
        String info = BinaryCodec46.decodeBinaryString("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966");
        info = info + "\n" + e;
        return createBKError(info);
    }

    public static BKError createDsnLimitError(String e) {
        String info = "core配置中DSN个数超出注册DSN数." + e;
        return createBKError(info);
    }

    public static BKError createEnvironmentMismatchError(String e) {
        String info = "当前配置与运行环境不符，请和示例软件集团联系。" + e;
        return createBKError(info);
    }

    /**
     * Clears the stack trace, so a logged or printed error shows only its message and no frames.
     */
    public static BKError createBKError(String msg) {
        BKError error = new BKError(msg);
        error.setStackTrace(new StackTraceElement[0]);
        return error;
    }
}
