/*
 * Derives machine identifiers and a hardware key for license checks from the operating system
 * name, and builds licensing errors. getMachineIds and getHardwareKey branch on the lowercased
 * os.name property, read through an encoded key. The first branch, matched by an encoded marker,
 * joins a processor ID read through WMI with each address found by a command. Linux uses a native
 * library's key, AIX the exit code of uname -m, SunOS hostid and HP-UX uname -i, each with a fixed
 * suffix. Static fields cache the processor ID and the state of the native library across calls.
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

public final class MachineIdentifier {
   /**
    * Becomes true once print.dll has passed hash verification and loaded; getNativeId also locks
    * on this field.
    */
   private static Boolean nativeLoaded = false;
   /**
    * Once true, getNativeId stops trying the native library and goes straight to hostid.
    */
   private static Boolean nativeLoadFailed = false;
   /**
    * Stays empty until readCpuId has built a formatted ID; after that, readCpuId returns this
    * value without running the script again.
    */
   private static String cpuIdCache = "";

   MachineIdentifier() {
   }

   /**
    * Each ID is the security hex of "hardware part-address", passed through encodeHexGroups. The
    * first branch gives one ID per network address. Every other supported branch uses the fixed
    * suffix 00-01-02-03-04 in place of an address and gives exactly one ID.
    */
   public static ArrayList getMachineIds() {
      String osName = System.getProperty(Base34Codec7.fromDecimalText("3490134879492992357")).toLowerCase();
      // The upper-case copy uses Locale.ENGLISH and serves only the AIX test.
      String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
      DebugUtil.debug("os.name:" + osName);
      DebugUtil.debug("operation:" + osNameUpper);
      ArrayList machineIds = new ArrayList();
      if (osName.contains(Base34Codec7.fromDecimalText("3492375958901454707"))) {
         ArrayList ipAddresses = readNetworkAddresses();

         for(int i = 0; i < ipAddresses.size(); ++i) {
            machineIds.add(Base34Codec7.encodeHexGroups(Base34Codec7.toSecurityHex(getCpuId() + "-" + (String)ipAddresses.get(i))));
         }
      } else if (osName.contains("linux")) {
         machineIds.add(Base34Codec7.encodeHexGroups(Base34Codec7.toSecurityHex(getNativeId() + "-" + "00-01-02-03-04")));
      } else if (osNameUpper.indexOf("AIX") != -1) {
         machineIds.add(Base34Codec7.encodeHexGroups(Base34Codec7.toSecurityHex(getMachineArch() + "-" + "00-01-02-03-04")));
      } else if (osName.contains("sunos")) {
         machineIds.add(Base34Codec7.encodeHexGroups(Base34Codec7.toSecurityHex(getHostId() + "-" + "00-01-02-03-04")));
      } else {
         // Only hp-ux gets past this test; any other unmatched OS name throws a BKError that
         // quotes both forms of the name.
         if (!osName.contains("hp-ux")) {
            throw new BKError("不支持的操作系统:" + osName + "," + osNameUpper);
         }

         machineIds.add(Base34Codec7.encodeHexGroups(Base34Codec7.toSecurityHex(getUnameIdentifier() + "-" + "00-01-02-03-04")));
      }

      return machineIds;
   }

   /**
    * Builds a readable key rather than hashed IDs. For example, on SunOS with hostid output
    * 1a2b3c4d it returns cpu:1a2b3c4d-00-01-02-03-04. The AIX branch drops the cpu: prefix, and an
    * unrecognized OS returns an empty string instead of throwing.
    */
   public static String getHardwareKey() {
      String osName = System.getProperty(Base34Codec7.fromDecimalText("3490134879492992357")).toLowerCase();
      String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
      String cpuId = "cpu:";
      if (osName.contains(Base34Codec7.fromDecimalText("3492375958901454707"))) {
         cpuId = cpuId + getCpuId() + "-";
         ArrayList ipAddresses = readNetworkAddresses();

         for(int i = 0; i < ipAddresses.size(); ++i) {
            // A dash is added before each address, on top of the one already after the CPU ID. So
            // the first address follows a double dash, as in cpu:ID--00-01-02-03-04.
            cpuId = cpuId + "-" + (String)ipAddresses.get(i);
         }
      } else if (osName.contains("linux")) {
         cpuId = cpuId + getNativeId() + "-" + "00-01-02-03-04";
      } else if (osNameUpper.indexOf("AIX") != -1) {
         cpuId = getMachineArch() + "-" + "00-01-02-03-04";
      } else if (osName.contains("sunos")) {
         cpuId = cpuId + getHostId() + "-" + "00-01-02-03-04";
      } else if (osName.contains("hp-ux")) {
         cpuId = cpuId + getUnameIdentifier() + "-" + "00-01-02-03-04";
      } else {
         cpuId = "";
      }

      return cpuId;
   }

   /**
    * Searches for the library first under WEB-INF/lib and then under WEB-INF/classes of the server
    * path. It returns the canonical path only when the file's security hex string equals
    * expectedHash. A missing file or a hash mismatch throws the file-verify error.
    */
   public static String verifyLibraryPath(String dllName, String expectedHash) throws IOException, NoSuchAlgorithmException {
      String dllPath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + dllName;
      File dllFile = new File(dllPath);
      if (!dllFile.exists()) {
         dllPath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + dllName;
         dllFile = new File(dllPath);
         if (!dllFile.exists()) {
            throw createFileVerifyError();
         }
      }

      byte[] fileBytes = FileUtil.readFile(dllFile);
      if (!expectedHash.equals(ByteUtil.security2HexString(fileBytes))) {
         throw createFileVerifyError();
      } else {
         return dllFile.getCanonicalPath();
      }
   }

   /**
    * Joins every output line of the script with no separator. Any exception while writing or
    * running the script is swallowed, which leaves the output empty.
    */
   private static String readCpuId() {
      if (!cpuIdCache.isEmpty()) {
         return cpuIdCache;
      } else {
         String output = "";

         try {
            // Run a temporary VBScript that prints the first processor's ID through WMI
            File scriptFile = File.createTempFile("getcpuid", ".vbs");
            // Makes sure the temporary script is removed when the JVM exits, even if an exception
            // skips the explicit delete below.
            scriptFile.deleteOnExit();
            FileWriter writer = new FileWriter(scriptFile);
            String script = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
            writer.write(script);
            writer.close();
            String scriptName = scriptFile.getName();
            File workDir = new File(scriptFile.getParent());
            String command = "cscript //NoLogo " + scriptName;
            // Runs the script with the temp directory as the working directory, so that cscript
            // can be given the bare file name.
            Process process = Runtime.getRuntime().exec(command, (String[])null, workDir);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String oneline;
            while((oneline = reader.readLine()) != null) {
               output = output + oneline;
            }

            reader.close();
            scriptFile.delete();
         } catch (Exception e) {
            e.fillInStackTrace();
         }

         // Empty or blank output is replaced with a fixed placeholder message, so the formatting
         // below always has text to split.
         if (output.trim().length() <= 0 || output == null) {
            output = "无CPU_ID被读取";
         }

         output = output.trim();
         String padHigh = "00000000";
         String padLow = "00000000";
         // Splits the text after its first 8 characters and appends two zero groups. For example,
         // ABCDEFGH12345678 becomes ABCDEFGH-12345678-00000000-00000000. substring(0, 8) requires
         // at least 8 characters.
         if (!output.isEmpty()) {
            String head = output.substring(0, 8);
            String tail = output.substring(8);
            cpuIdCache = head + "-" + tail + "-" + padHigh + "-" + padLow;
         }

         return cpuIdCache;
      }
   }

   /**
    * Wraps readCpuId and logs the elapsed milliseconds at debug level.
    */
   public static String getCpuId() {
      long startMs = System.currentTimeMillis();
      String cpuId = readCpuId();
      long endMs = System.currentTimeMillis();
      DebugUtil.debug("......cpu cost time : " + (endMs - startMs) + "ms");
      return cpuId;
   }

   /**
    * Loads print.dll once, after checking its hash, then reformats the dash-separated key that
    * PrintData.h returns. Any Throwable, including a failed verification or load, sets
    * nativeLoadFailed, and the method then falls back to hostid on this and every later call.
    */
   private static String getNativeId() {
      if (!nativeLoadFailed) {
         try {
            if (!nativeLoaded) {
               synchronized(nativeLoaded) {
                  // The flag is checked again inside the lock so that threads racing past the
                  // outer check load the library only once.
                  if (!nativeLoaded) {
                     String dllPath = verifyLibraryPath("print.dll", "C94D50946F316F9642D64991656F3F58");
                     System.load(dllPath);
                     nativeLoaded = true;
                  }
               }
            }

            String keyList = PrintData.h();
            String[] keys = keyList.split("-");
            StringBuffer buffer = new StringBuffer(35);
            String[] keyArray = keys;
            int length = keys.length;

            // Keep at most the last 8 characters of each group
            for (int i = 0; i < length; ++i) {
               String key = keyArray[i];
               // Dashes go only between groups, never before the first one.
               if (buffer.length() > 0) {
                  buffer.append("-");
               }

               // For example, the key 1234567890-AB becomes 34567890-AB.
               buffer.append(key.length() > 8 ? key.substring(key.length() - 8) : key);
            }

            return buffer.toString();
         } catch (Throwable e) {
            nativeLoadFailed = true;
         }
      }

      return getHostId();
   }

   /**
    * Returns the exit code of uname -m as text, not the command's output, so a normal run gives
    * "0". Any failure gives an empty string.
    */
   private static String getMachineArch() {
      String exitStr = "";

      try {
         Runtime runtime = Runtime.getRuntime();
         Process process = runtime.exec("uname -m");
         InputStream is = process.getInputStream();
         InputStreamReader isr = new InputStreamReader(is);
         BufferedReader br = new BufferedReader(isr);

         // Reads stdout to the end so the child process cannot block on a full pipe before waitFor
         // returns.
         while(br.readLine() != null) {
         }

         int exitCode = process.waitFor();
         exitStr = "" + exitCode;
         DebugUtil.error("Process exitValue: " + exitCode);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return exitStr;
   }

   /**
    * Returns only the first line hostid prints. It returns null if the command prints nothing, and
    * an empty string if running the command throws.
    */
   private static String getHostId() {
      String hostId = "";

      try {
         Runtime runtime = Runtime.getRuntime();
         Process process = runtime.exec("hostid");
         InputStream is = process.getInputStream();
         InputStreamReader isr = new InputStreamReader(is);
         BufferedReader br = new BufferedReader(isr);
         hostId = br.readLine();
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return hostId;
   }

   /**
    * Like getHostId, but for the first line of uname -i.
    */
   private static String getUnameIdentifier() {
      String unameI = "";

      try {
         Runtime runtime = Runtime.getRuntime();
         Process process = runtime.exec("uname -i");
         InputStream is = process.getInputStream();
         InputStreamReader isr = new InputStreamReader(is);
         BufferedReader br = new BufferedReader(isr);
         unameI = br.readLine();
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return unameI;
   }

   /**
    * Runs a command decoded from an encoded string. From each output line it keeps the trailing
    * run of at least four dash-separated character groups; for example, eth 0A-1B-2C-3D gives
    * 0A-1B-2C-3D. If nothing matches, the list gets 00-01-02-03-04 so it is not empty. An
    * IOException prints the error and returns null.
    */
   private static ArrayList readNetworkAddresses() {
      ArrayList addrList = new ArrayList();

      try {
         String command = Base34Codec7.fromDecimalText("303738833843414677438511255216573159307129499341142376934508");
         Process process = Runtime.getRuntime().exec(command);
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
         Pattern pattern = Pattern.compile(regex);

         String line;
         while((line = reader.readLine()) != null) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
               String address = matcher.group(0);
               addrList.add(address);
            }
         }

         reader.close();
         if (addrList.isEmpty()) {
            addrList.add("00-01-02-03-04");
         }

         return addrList;
      } catch (IOException e) {
         System.out.println("Error:" + e);
         return null;
      }
   }

   /**
    * Joins part1, part3, part2, part4, count, part5, index modulo Base34Codec7.radix58 and a fixed
    * encoded tail, in that order, with dashes. It then parses the security hex of that string as a
    * BigInteger. So part3 comes before part2 in the hashed text.
    */
   public static BigInteger computeLicenseCode(String part1, String part2, String part3, String part4, int count, String part5, int index) {
      int reduced = index % Base34Codec7.radix58;
      String joined = part1 + "-" + part3 + "-" + part2 + "-" + part4 + "-" + count + "-" + part5 + "-" + reduced + "-" + Base34Codec7.fromDecimalText("14935595739301645148586603120");
      return Base34Codec7.parseHexBigInteger(Base34Codec7.toSecurityHex(joined));
   }

   /**
    * This method and each create...Error factory below wrap a fixed message in a BKError through
    * createBkError. The message is either decoded from a decimal string or given as a literal,
    * with any detail appended.
    */
   public static BKError createFileVerifyError() {
      return createBkError(Base34Codec7.fromDecimalText("991912991496289252625716209495854"));
   }

   public static BKError createLicenseCheckError() {
      return createBkError(Base34Codec7.fromDecimalText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
   }

   public static BKError createServerKeyError() {
      return createBkError(Base34Codec7.fromDecimalText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
   }

   public static BKError createNetworkKeyError() {
      return createBkError(Base34Codec7.fromDecimalText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
   }

   public static BKError createLicenseError() {
      return createBkError(Base34Codec7.fromDecimalText("78580601001521382188522928674685394153512813906773276087852846"));
   }

   public static BKError createTrialExpiredError() {
      return createBkError("已过试用期，请连接加密狗.");
   }

   public static BKError createKeyInvalidError() {
      return createBkError(Base34Codec7.fromDecimalText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
   }

   public static BKError createDongleExpiredError() {
      return createBkError("软狗已过有效期,请和示例软件厂商联系.");
   }

   /**
    * Converts the given text to a BigInteger and prints it. If the conversion throws, the trace is
    * printed and "null" goes into the message instead.
    */
   public static BKError createDecodeError(String line) {
      BigInteger targetPub = null;

      try {
         targetPub = Base34Codec7.toBigIntegerFromText(line);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      System.out.println("Err:" + targetPub);
      // Uses the same encoded message as createKeyInvalidError, followed by a newline and the
      // converted value.
      return createBkError(Base34Codec7.fromDecimalText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + targetPub);
   }

   public static BKError createVerificationError(String detail) {
      return createBkError(Base34Codec7.fromDecimalText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + detail);
   }

   public static BKError createDsnLimitError(String detail) {
      return createBkError("core配置中DSN个数超出注册DSN数." + detail);
   }

   public static BKError createEnvironmentMismatchError(String detail) {
      return createBkError("当前配置与运行环境不符，请和示例软件厂商联系。" + detail);
   }

   /**
    * Replaces the stack trace with an empty array, so the returned error carries no call frames.
    */
   public static BKError createBkError(String msg) {
      BKError bkError = new BKError(msg);
      bkError.setStackTrace(new StackTraceElement[0]);
      return bkError;
   }
}
