/*
 * Builds identifiers for the host machine and creates the BKError objects used when file and
 * license checks fail. The lower-cased os.name picks the source of the identifier: a CPU id read
 * through a generated VBScript together with addresses parsed from a command's output, a value
 * from a native print library, uname output, or hostid. getMacAddresses hashes each identifier
 * into a compact digest, and getMachineId returns the same parts joined without hashing. buildKey
 * hashes license fields into a BigInteger. The CPU id and the state of the native library load are
 * kept in static fields, so later calls reuse the first result.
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

public final class MachineFingerprint {
   /**
    * Set to true once print.dll has passed its hash check and been loaded, so later calls skip
    * verifying and loading it again.
    */
   private static Boolean nativeLoaded = false;
   /**
    * Set to true after any Throwable on the native path; from then on getPrintDeviceId goes
    * straight to getHostId.
    */
   private static Boolean nativeFailed = false;
   /**
    * An empty value means no CPU id has been read yet; queryCpuId stores its formatted result
    * here.
    */
   private static String cachedCpuId = "";

   MachineFingerprint() {
   }

   /**
    * Each entry is a digest of a device id, a dash, and either a network address or the fixed
    * placeholder 00-01-02-03-04. The first branch yields one digest per address; every other
    * supported system yields exactly one digest. An os.name that matches none of the branches and
    * is not hp-ux raises BKError.
    */
   public static ArrayList<String> getMacAddresses() {
      String osName = System.getProperty(ReportCodec.fromEncodedNumber("3490134879492992357")).toLowerCase();
      // The AIX test uses this upper-cased copy, which is made with the English locale so that
      // case mapping does not depend on the default locale.
      String osType = osName.toUpperCase(Locale.ENGLISH);
      DebugUtil.debug("os.name:" + osName);
      DebugUtil.debug("operation:" + osType);
      ArrayList<String> list = new ArrayList<>();
      String tmp;
      if (osName.contains(ReportCodec.fromEncodedNumber("3492375958901454707"))) {
         // When the command runs but no line matches, readNetworkAddresses adds the placeholder
         // address, so this loop gets at least one entry.
         ArrayList<String> networkAddrs = readNetworkAddresses();

         for(int i = 0; i < networkAddrs.size(); ++i) {
            tmp = getCpuId() + "-" + (String)networkAddrs.get(i);
            // The string is first hashed to hex and then compacted by ReportCodec, so the same
            // device id and address always give the same entry.
            String digestStr = ReportCodec.hexToCompact(ReportCodec.hashHex(tmp));
            list.add(digestStr);
         }
      } else if (osName.contains("linux")) {
         tmp = getPrintDeviceId() + "-" + "00-01-02-03-04";
         tmp = ReportCodec.hexToCompact(ReportCodec.hashHex(tmp));
         list.add(tmp);
      } else if (osType.indexOf("AIX") != -1) {
         tmp = runUnameMachine() + "-" + "00-01-02-03-04";
         tmp = ReportCodec.hexToCompact(ReportCodec.hashHex(tmp));
         list.add(tmp);
      } else if (osName.contains("sunos")) {
         tmp = getHostId() + "-" + "00-01-02-03-04";
         tmp = ReportCodec.hexToCompact(ReportCodec.hashHex(tmp));
         list.add(tmp);
      } else {
         if (!osName.contains("hp-ux")) {
            throw new BKError("不支持的操作系统:" + osName + "," + osType);
         }

         tmp = runUnamePlatform() + "-" + "00-01-02-03-04";
         tmp = ReportCodec.hexToCompact(ReportCodec.hashHex(tmp));
         list.add(tmp);
      }

      return list;
   }

   /**
    * Returns the unhashed form of the identifier. In the first branch, a CPU id X with addresses A
    * and B gives "cpu:X-" and then "cpu:X--A-B", because each address adds its own leading dash.
    * The AIX result has no "cpu:" prefix, and an unmatched system returns an empty string instead
    * of throwing.
    */
   public static String getMachineId() {
      String osName = System.getProperty(ReportCodec.fromEncodedNumber("3490134879492992357")).toLowerCase();
      String osType = osName.toUpperCase(Locale.ENGLISH);
      String machineIdStr = "";
      String prefix = "cpu:";
      String device;
      if (osName.contains(ReportCodec.fromEncodedNumber("3492375958901454707"))) {
         device = getCpuId();
         machineIdStr = prefix + device + "-";
         ArrayList<String> networkAddrs = readNetworkAddresses();

         for(int i = 0; i < networkAddrs.size(); ++i) {
            machineIdStr = machineIdStr + "-" + (String)networkAddrs.get(i);
         }

         return machineIdStr;
      } else {
         if (osName.contains("linux")) {
            device = getPrintDeviceId();
            machineIdStr = prefix + device + "-" + "00-01-02-03-04";
         } else if (osType.indexOf("AIX") != -1) {
            device = runUnameMachine();
            machineIdStr = device + "-" + "00-01-02-03-04";
         } else if (osName.contains("sunos")) {
            device = getHostId();
            machineIdStr = prefix + device + "-" + "00-01-02-03-04";
         } else if (osName.contains("hp-ux")) {
            device = runUnamePlatform();
            machineIdStr = prefix + device + "-" + "00-01-02-03-04";
         }

         return machineIdStr;
      }
   }

   /**
    * Looks for the file under WEB-INF/lib and then under WEB-INF/classes below the server path. It
    * throws the file-check error if neither file exists, or if the hex digest of the file's bytes
    * differs from expectedHash; the comparison is case-sensitive. On success it returns the
    * canonical path, which getPrintDeviceId passes to System.load.
    */
   public static String verifyAndLocateFile(String fileName, String expectedHash) throws IOException, NoSuchAlgorithmException {
      File target = null;
      String relativePath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + fileName;
      target = new File(relativePath);
      if (!target.exists()) {
         relativePath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + fileName;
         target = new File(relativePath);
         if (!target.exists()) {
            throw createFileCheckError();
         }
      }

      byte[] content;
      String actualHash = ByteUtil.security2HexString(content = FileUtil.readFile(target));
      if (!expectedHash.equals(actualHash)) {
         throw createFileCheckError();
      } else {
         return target.getCanonicalPath();
      }
   }

   /**
    * Returns the cached value when there is one. Otherwise it writes a VBScript to a temporary
    * file, runs it with cscript, and joins all output lines without separators. A run that fails
    * or prints nothing falls back to a fixed text. The result is then split after eight characters
    * and two zero groups are appended: for example, ABCDEF0123456789 becomes
    * ABCDEF01-23456789-00000000-00000000.
    */
   private static String queryCpuId() {
      String result;
      if (!cachedCpuId.isEmpty()) {
         result = cachedCpuId;
      } else {
         result = "";

         try {
            File file = File.createTempFile("getcpuid", ".vbs");
            // This is a fallback for the explicit delete below, which is skipped when an exception
            // leaves the try block early.
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);
            String vbs = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
            fw.write(vbs);
            fw.close();
            // The command uses only the file name, and exec runs it with the temporary directory
            // as the working directory so that the name resolves.
            String path = file.getName();
            File cpuidVBSFile = new File(file.getParent());
            String command = "cscript //NoLogo " + path;
            Process p = Runtime.getRuntime().exec(command, (String[])null, cpuidVBSFile);
            BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line;
            while((line = buf.readLine()) != null) {
               result = result + line;
            }

            buf.close();
            file.delete();
         } catch (Exception e) {
            // The exception is dropped here, so the empty result falls through to the fixed text
            // below.
            e.fillInStackTrace();
         }

         if (result.trim().length() <= 0 || result == null) {
            result = "无CPU_ID被读取";
         }

         String trim = result.trim();
         String resultEx = "00000000";
         String tmp = "00000000";
         if (!trim.isEmpty()) {
            String left = trim.substring(0, 8);
            String right = trim.substring(8);
            trim = left + "-" + right + "-" + resultEx + "-" + tmp;
         }

         result = trim;
         // The formatted value is cached even when it came from the fallback text, so a failed
         // read is not retried in this JVM.
         cachedCpuId = trim;
      }

      return result;
   }

   /**
    * Delegates to queryCpuId and logs how long the call took at debug level; on cached calls the
    * time is close to zero.
    */
   public static String getCpuId() {
      long startTime = System.currentTimeMillis();
      String cpuid = queryCpuId();
      long endTime = System.currentTimeMillis();
      DebugUtil.debug("......cpu cost time : " + (endTime - startTime) + "ms");
      return cpuid;
   }

   /**
    * On the first call it verifies and loads print.dll. It then reads PrintData.h(), splits the
    * value on dashes, keeps the last eight characters of each group and joins the groups again.
    * For example, 123456789AB-CD gives 456789AB-CD. Any Throwable along the way sets nativeFailed
    * and returns getHostId instead, for this call and for all later calls.
    */
   private static String getPrintDeviceId() {
      String deviceId;
      if (!nativeFailed) {
         try {
            if (!nativeLoaded) {
               synchronized(nativeLoaded) {
                  if (!nativeLoaded) {
                     String dllPath = verifyAndLocateFile("print.dll", "C94D50946F316F9642D64991656F3F58");
                     System.load(dllPath);
                     nativeLoaded = true;
                  }
               }
            }

            String val = PrintData.h();
            String[] arr = val.split("-");
            // The capacity of 35 fits four eight-character groups plus three dashes.
            StringBuffer sb = new StringBuffer(35);
            String[] parts = arr;
            int length = arr.length;

            for(int i = 0; i < length; ++i) {
               String s = parts[i];
               if (sb.length() > 0) {
                  sb.append("-");
               }

               if (s.length() > 8) {
                  s = s.substring(s.length() - 8);
               }

               sb.append(s);
            }

            deviceId = sb.toString();
            return deviceId;
         } catch (Throwable e) {
            nativeFailed = true;
            deviceId = getHostId();
            return deviceId;
         }
      } else {
         deviceId = getHostId();
         return deviceId;
      }
   }

   /**
    * Returns the process exit value as text (for example "0"), not the printed machine name; the
    * output is read only so that the process can finish. The exit value is logged at error level,
    * and the result is an empty string when the command fails to run.
    */
   private static String runUnameMachine() {
      Runtime rt = Runtime.getRuntime();

      String result = "";
      try {
         Process process;
         InputStream in;
         InputStreamReader inr = new InputStreamReader(in = (process = rt.exec("uname -m")).getInputStream());
         BufferedReader bur = new BufferedReader(inr);
         // drain the output; only the exit value is used
         while (bur.readLine() != null) {
         }

         result = "" + process.waitFor();
         DebugUtil.error("Process exitValue: " + result);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Returns the first line that hostid prints, or an empty string when the command throws.
    */
   private static String getHostId() {
      Runtime rt = Runtime.getRuntime();

      String result;
      try {
         Process process;
         InputStream in;
         InputStreamReader inr = new InputStreamReader(in = (process = rt.exec("hostid")).getInputStream());
         BufferedReader bur = new BufferedReader(inr);
         result = bur.readLine();
      } catch (Throwable e) {
         e.printStackTrace();
         result = "";
      }

      return result;
   }

   /**
    * Returns the first line that uname -i prints, or an empty string when the command throws.
    */
   private static String runUnamePlatform() {
      Runtime rt = Runtime.getRuntime();

      String result;
      try {
         Process process;
         InputStream in;
         InputStreamReader inr = new InputStreamReader(in = (process = rt.exec("uname -i")).getInputStream());
         BufferedReader bur = new BufferedReader(inr);
         result = bur.readLine();
      } catch (Throwable e) {
         e.printStackTrace();
         result = "";
      }

      return result;
   }

   /**
    * Runs a command held in encoded form and keeps, from each output line, the trailing run of
    * four or more dash-separated alphanumeric groups. For example, a line ending in "x
    * 00-1A-2B-3C-4D-5E" adds 00-1A-2B-3C-4D-5E. It returns the placeholder address when no line
    * matches, and null when reading throws IOException.
    */
   private static ArrayList<String> readNetworkAddresses() {
      ArrayList<String> addresses = new ArrayList<>();

      try {
         String command = ReportCodec.fromEncodedNumber("303738833843414677438511255216573159307129499341142376934508");
         Process pro = Runtime.getRuntime().exec(command);
         BufferedReader read = new BufferedReader(new InputStreamReader(pro.getInputStream()));
         String inline = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
         Pattern p1 = Pattern.compile("[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$");

         String str;
         Matcher matcher;
         while((str = read.readLine()) != null) {
            matcher = p1.matcher(str);
            if (matcher.find()) {
               String result = matcher.group(0);
               addresses.add(result);
            }
         }

         read.close();
         if (addresses.isEmpty()) {
            addresses.add("00-01-02-03-04");
         }
      } catch (IOException e) {
         System.out.println("Error:" + e);
         addresses = null;
      }

      return addresses;
   }

   /**
    * First reduces index modulo ReportCodec.radix58. It then joins the fields with dashes in this
    * order: mac, user name, serial number, id, year, product suffix, index and a fixed encoded
    * suffix. Note that this puts userName before serialNo, unlike the parameter order. The hex
    * digest of that string is parsed into the returned BigInteger, so changing any field or the
    * order changes the key.
    */
   public static BigInteger buildKey(String macAddress, String serialNo, String userName, String id, int year, String productSuffix, int index) {
      BigInteger key = null;
      index %= ReportCodec.radix58;
      String info = macAddress + "-" + userName + "-" + serialNo + "-" + id + "-" + year + "-" + productSuffix + "-" + index + "-" + ReportCodec.fromEncodedNumber("14935595739301645148586603120");
      String digestStr = ReportCodec.hashHex(info);
      key = ReportCodec.parseHex(digestStr);
      return key;
   }

   /**
    * These factories only build errors, and callers throw them; the messages are held in encoded
    * form or as fixed text.
    */
   public static BKError createFileCheckError() {
      return createErrorWithoutTrace(ReportCodec.fromEncodedNumber("991912991496289252625716209495854"));
   }

   public static BKError createLicenseCheckError() {
      return createErrorWithoutTrace(ReportCodec.fromEncodedNumber("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
   }

   public static BKError createLicenseValidationError() {
      return createErrorWithoutTrace(ReportCodec.fromEncodedNumber("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
   }

   public static BKError createLicenseVerificationError() {
      return createErrorWithoutTrace(ReportCodec.fromEncodedNumber("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
   }

   public static BKError createLicenseStateError() {
      return createErrorWithoutTrace(ReportCodec.fromEncodedNumber("78580601001521382188522928674685394153512813906773276087852846"));
   }

   public static BKError createDongleRequiredError() {
      return createErrorWithoutTrace("已过试用期，请连接加密狗.");
   }

   public static BKError createLicenseFailureError() {
      return createErrorWithoutTrace(ReportCodec.fromEncodedNumber("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
   }

   public static BKError createLicenseExpiredError() {
      return createErrorWithoutTrace("软狗已过有效期,请和示例厂商联系.");
   }

   /**
    * Appends failInfo, converted by ReportCodec.toBigIntegerBytes, to the fixed message on a new
    * line. If the conversion throws, the appended value is the text "null", and the same value is
    * also printed to stdout.
    */
   public static BKError createLicenseFailureDetailError(String failInfo) {
      BigInteger errInfo = null;

      try {
         errInfo = ReportCodec.toBigIntegerBytes(failInfo);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      System.out.println("Err:" + errInfo);
      return createErrorWithoutTrace(ReportCodec.fromEncodedNumber("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + errInfo);
   }

   public static BKError createLicenseDetailError(String detail) {
      return createErrorWithoutTrace(ReportCodec.fromEncodedNumber("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + detail);
   }

   public static BKError createDsnLimitError(String detail) {
      return createErrorWithoutTrace("core配置中DSN个数超出注册DSN数." + detail);
   }

   public static BKError createEnvironmentMismatchError(String detail) {
      return createErrorWithoutTrace("当前配置与运行环境不符，请和示例厂商联系。" + detail);
   }

   /**
    * The stack trace is replaced with an empty array, so the thrown error reports no frames.
    */
   public static BKError createErrorWithoutTrace(String msg) {
      BKError error;
      (error = new BKError(msg)).setStackTrace(new StackTraceElement[0]);
      return error;
   }
}
