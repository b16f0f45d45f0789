/*
 * Derives hashed machine codes from host identifiers, and builds stackless BKError instances for
 * failed checks. getMachineCodeList and getMachineInfo choose a branch by testing a lowercased
 * system property. Each branch gathers a host id through its own reader: a script run via cscript,
 * the native PrintData key, uname, or hostid output. That id is combined with network addresses or
 * a fixed placeholder. getMachineCodeList then hashes each combination with
 * Base34Codec4.securityHexDigest and converts it to base-34 digits, while the cached CPU id and
 * the native-library load flags are static state shared by every caller.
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

public final class MachineIdentifier2 {
   /**
    * Set after the native library in getLinuxId has loaded, so later calls skip System.load.
    */
   private static Boolean libLoaded = false;
   /**
    * Once any Throwable occurs in getLinuxId this is set, and every later call goes straight to
    * getSunosId without retrying the load.
    */
   private static Boolean libLoadFailed = false;
   /**
    * Empty until readCpuId stores a formatted id; a non-empty value is returned without running
    * the script again.
    */
   private static String cachedCpuId = "";

   MachineIdentifier2() {
   }

   /**
    * Returns one code per entry from getMacAddresses in the first branch, and exactly one code in
    * each other supported branch; an unsupported property value throws BKError.
    */
   public static ArrayList getMachineCodeList() {
      String osName = System.getProperty(Base34Codec4.decodeDecimalText("3490134879492992357")).toLowerCase();
      // Upper-cased with Locale.ENGLISH so the AIX test does not depend on the default locale.
      String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
      DebugUtil.debug("os.name:" + osName);
      DebugUtil.debug("operation:" + osNameUpper);
      ArrayList codes = new ArrayList();
      String id;
      StringBuffer source;
      ArrayList macAddresses;
      int index;
      // Branches are tested in order, so a value matching several conditions is handled by the
      // first one that matches.
      if (osName.contains(Base34Codec4.decodeDecimalText("3492375958901454707"))) {
         macAddresses = getMacAddresses();

         for(index = 0; index < macAddresses.size(); ++index) {
            // getCpuId is called on every pass, but readCpuId returns its cached value after the
            // first call that stores one, so the script is not rerun per address.
            id = getCpuId();
            // Each hashed source is '<cpu id>-<address>', e.g.
            // 'AAAA-BBBB-00000000-00000000-00-1A-2B-3C-4D'.
            source = new StringBuffer(id).append("-").append((String)macAddresses.get(index));
            codes.add(Base34Codec4.hexToBase34Digits(Base34Codec4.securityHexDigest(source.toString())));
         }
      } else if (osName.contains("linux")) {
         id = getLinuxId();
         // Branches other than the first pair the host id with the fixed placeholder
         // '00-01-02-03-04' in place of an address.
         source = new StringBuffer().append(id).append("-").append("00-01-02-03-04");
         codes.add(Base34Codec4.hexToBase34Digits(Base34Codec4.securityHexDigest(source.toString())));
      } else if (osNameUpper.indexOf("AIX") != -1) {
         id = getAixId();
         source = new StringBuffer().append(id).append("-").append("00-01-02-03-04");
         codes.add(Base34Codec4.hexToBase34Digits(Base34Codec4.securityHexDigest(source.toString())));
      } else if (osName.contains("sunos")) {
         id = getSunosId();
         source = new StringBuffer().append(id).append("-").append("00-01-02-03-04");
         codes.add(Base34Codec4.hexToBase34Digits(Base34Codec4.securityHexDigest(source.toString())));
      } else {
         // hp-ux is the last supported value; anything else ends here with a BKError carrying both
         // the lower and upper forms of the name.
         if (!osName.contains("hp-ux")) {
            throw new BKError("不支持的操作系统:" + osName + "," + osNameUpper);
         }

         id = getHpuxId();
         source = new StringBuffer().append(id).append("-").append("00-01-02-03-04");
         codes.add(Base34Codec4.hexToBase34Digits(Base34Codec4.securityHexDigest(source.toString())));
      }

      return codes;
   }

   /**
    * Returns unhashed text for the same branches as getMachineCodeList, but an unsupported value
    * yields an empty string instead of an exception.
    */
   public static String getMachineInfo() {
      String osName = System.getProperty(Base34Codec4.decodeDecimalText("3490134879492992357")).toLowerCase();
      String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
      StringBuffer info = new StringBuffer();
      info.append("cpu:");
      String separator = "-";
      String result;
      String id;
      ArrayList macAddresses;
      if (osName.contains(Base34Codec4.decodeDecimalText("3492375958901454707"))) {
         id = getCpuId();
         // The separator appended after the id and again before each address puts two dashes
         // before the first address, e.g. 'cpu:ID--AA-BB--CC-DD' for two addresses.
         info.append(id).append(separator);
         macAddresses = getMacAddresses();

         for(int index = 0; index < macAddresses.size(); ++index) {
            info.append(separator).append((String)macAddresses.get(index));
         }

         result = info.toString();
      } else if (osName.contains("linux")) {
         id = getLinuxId();
         info.append(id).append(separator).append("00-01-02-03-04");
         result = info.toString();
      } else if (osNameUpper.indexOf("AIX") != -1) {
         id = getAixId();
         // the AIX result carries no "cpu:" prefix
         result = new StringBuffer().append(id).append(separator).append("00-01-02-03-04").toString();
      } else if (osName.contains("sunos")) {
         id = getSunosId();
         info.append(id).append(separator).append("00-01-02-03-04");
         result = info.toString();
      } else if (osName.contains("hp-ux")) {
         id = getHpuxId();
         info.append(id).append(separator).append("00-01-02-03-04");
         result = info.toString();
      } else {
         result = "";
      }

      return result;
   }

   // Looks the file up under WEB-INF/lib, then WEB-INF/classes, and checks its digest.
   public static String verifyLibFile(String fileName, String expectedDigest) throws IOException, NoSuchAlgorithmException {
      StringBuffer path = new StringBuffer();
      path.append(SPM.getServerPath());
      path.append(File.separator).append("WEB-INF");
      path.append(File.separator).append("lib");
      path.append(File.separator).append(fileName);
      File libFile = new File(path.toString());
      // The classes directory is tried only when the lib path does not exist; if neither exists
      // createFileCheckError is thrown.
      if (!libFile.exists()) {
         path = new StringBuffer();
         path.append(SPM.getServerPath());
         path.append(File.separator).append("WEB-INF");
         path.append(File.separator).append("classes");
         path.append(File.separator).append(fileName);
         libFile = new File(path.toString());
         if (!libFile.exists()) {
            throw createFileCheckError();
         }
      }

      // The whole file is read into memory, and its hex digest must equal expectedDigest exactly,
      // case included, because String.equals is used.
      byte[] content = FileUtil.readFile(libFile);
      String digest = ByteUtil.security2HexString(content);
      if (!expectedDigest.equals(digest)) {
         throw createFileCheckError();
      } else {
         // The canonical path returned here is what getLinuxId passes to System.load.
         return libFile.getCanonicalPath();
      }
   }

   // Runs a WMI script through cscript to read the first processor id; the result is cached.
   private static String readCpuId() {
      if (!cachedCpuId.isEmpty()) {
         return cachedCpuId;
      } else {
         String output = "";

         try {
            // The script goes into a temp file and cscript runs with that file's directory as
            // working directory, so only the bare file name is passed on the command line.
            File script = File.createTempFile("getcpuid", ".vbs");
            script.deleteOnExit();
            FileWriter writer;
            (writer = new FileWriter(script)).write("On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ");
            writer.close();
            String scriptName = script.getName();
            File workDir = new File(script.getParent());
            Process process;
            BufferedReader reader = new BufferedReader(new InputStreamReader((process = Runtime.getRuntime().exec("cscript //NoLogo " + scriptName, (String[])null, workDir)).getInputStream()));

            // All output lines are concatenated without separators.
            for(String line = ""; (line = reader.readLine()) != null; output = output + line) {
               ;
            }

            reader.close();
            script.delete();
         } catch (Exception e) {
            // Any failure leaves output as gathered so far, and the blank check below then
            // substitutes the fixed message.
            e.fillInStackTrace();
         }

         // Blank output is replaced by a fixed message so the formatting below has text to split.
         if (output.trim().length() <= 0 || output == null) {
            output = "无CPU_ID被读取";
         }

         String trimmed = output.trim();
         String padding1 = "00000000";
         String padding2 = "00000000";
         if (!trimmed.isEmpty()) {
            // The first 8 characters and the rest are joined by a dash, then two groups of eight
            // zeros are appended, e.g. 'BFEBFBFF000306A9' becomes
            // 'BFEBFBFF-000306A9-00000000-00000000'.
            String head = trimmed.substring(0, 8);
            String tail = trimmed.substring(8);
            cachedCpuId = head + "-" + tail + "-" + padding1 + "-" + padding2;
         }

         return cachedCpuId;
      }
   }

   public static String getCpuId() {
      // The timing only feeds the debug log; the id is passed through unchanged.
      long startTime = System.currentTimeMillis();
      String cpuId = readCpuId();
      long endTime = System.currentTimeMillis();
      DebugUtil.debug("......cpu cost time : " + (endTime - startTime) + "ms");
      return cpuId;
   }

   // Reads the id through the native print library; falls back to hostid once loading fails.
   private static String getLinuxId() {
      if (libLoadFailed) {
         return getSunosId();
      } else {
         try {
            if (!libLoaded) {
               // libLoaded is tested before and after taking the lock, and is set only after
               // System.load returns without error.
               synchronized(libLoaded) {
                  if (!libLoaded) {
                     // verifyLibFile throws if the file is missing or its digest differs; that is
                     // caught below and switches this and later calls to getSunosId.
                     System.load(verifyLibFile("print.dll", "C94D50946F316F9642D64991656F3F58"));
                     libLoaded = true;
                  }
               }
            }

            String nativeKey = PrintData.fetchNativeKey();
            String[] parts;
            // The native key is split on dashes, each part longer than 8 characters is cut to its
            // last 8, and the parts are rejoined with dashes, e.g. '1234567890AB-CD' becomes
            // '567890AB-CD'.
            int partCount = (parts = nativeKey.split("-")).length;
            StringBuffer buffer = new StringBuffer(35);

            for(int index = 0; index < partCount; ++index) {
               String part = parts[index];
               if (buffer.length() > 0) {
                  buffer.append("-");
               }

               String shortened = part.length() > 8 ? part.substring(part.length() - 8) : part;
               buffer.append(shortened);
            }

            return buffer.toString();
         } catch (Throwable e) {
            // Any Throwable, including errors from the native call itself, marks the library as
            // failed for the rest of the process.
            libLoadFailed = true;
            return getSunosId();
         }
      }
   }

   /**
    * Runs uname -m, drains its output and returns the process exit status as text, e.g. '0'; on
    * any Throwable it returns an empty string.
    */
   private static String getAixId() {
      String result = "";

      String exitValue;
      try {
         Process process = Runtime.getRuntime().exec("uname -m");

         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         // Reading the output to the end before waitFor keeps the child process from blocking on a
         // full output pipe.
         while (reader.readLine() != null) {
         }

         result = "" + process.waitFor();
         DebugUtil.error("Process exitValue: " + result);
         exitValue = result;
      } catch (Throwable e) {
         e.printStackTrace();
         return result;
      }

      return exitValue;
   }

   /**
    * Returns the first line printed by hostid, or null if it prints nothing; if the command cannot
    * run, an empty string is returned.
    */
   private static String getSunosId() {
      String result = "";

      String line;
      try {
         Process process = Runtime.getRuntime().exec("hostid");
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         line = reader.readLine();
      } catch (Throwable e) {
         e.printStackTrace();
         return result;
      }

      return line;
   }

   /**
    * Same pattern as getSunosId, but with uname -i as the command.
    */
   private static String getHpuxId() {
      String result = "";

      String line;
      try {
         Process process = Runtime.getRuntime().exec("uname -i");
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         line = reader.readLine();
      } catch (Throwable e) {
         e.printStackTrace();
         return result;
      }

      return line;
   }

   /**
    * Runs a command decoded by Base34Codec4. From each output line it keeps the dash-separated run
    * of at least four alphanumeric groups that ends the line.
    */
   private static ArrayList getMacAddresses() {
      ArrayList addresses = new ArrayList();

      try {
         String encodedCommand = "303738833843414677438511255216573159307129499341142376934508";
         String command = Base34Codec4.decodeDecimalText(encodedCommand);
         Process process = Runtime.getRuntime().exec(command);
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
         Pattern pattern = Pattern.compile(regex);

         String line;
         while((line = reader.readLine()) != null) {
            Matcher matcher;
            if ((matcher = pattern.matcher(line)).find()) {
               addresses.add(matcher.group(0));
            }
         }

         reader.close();
         // With no match the placeholder '00-01-02-03-04' is added, so a successful run never
         // returns an empty list; an IOException returns null instead.
         if (addresses.isEmpty()) {
            addresses.add("00-01-02-03-04");
         }

         return addresses;
      } catch (IOException e) {
         System.out.println("Error:" + e);
         return null;
      }
   }

   /**
    * Joins the arguments with dashes in the order first, third, second, fourth, number, fifth,
    * count, then appends a decoded suffix. It hashes that text and reads the hex digest as a
    * BigInteger.
    */
   public static BigInteger computeLicenseNumber(String first, String second, String third, String fourth, int number, String fifth, int count) {
      // Reducing count modulo Base34Codec4.secondRadix makes counts that differ by a multiple of
      // it produce the same number.
      count %= Base34Codec4.secondRadix;
      StringBuffer source = new StringBuffer();
      source.append(first).append("-");
      source.append(third).append("-");
      source.append(second).append("-");
      source.append(fourth).append("-");
      source.append(number).append("-");
      source.append(fifth).append("-");
      source.append(count).append("-");
      source.append(Base34Codec4.decodeDecimalText("14935595739301645148586603120"));
      String digest = Base34Codec4.securityHexDigest(source.toString());
      return Base34Codec4.hexToBigInteger(digest);
   }

   /**
    * Each create*Error method takes or decodes a fixed message and passes it to
    * createStacklessError; callers such as verifyLibFile throw the returned error.
    */
   public static BKError createFileCheckError() {
      String encoded = "991912991496289252625716209495854";
      String message = Base34Codec4.decodeDecimalText(encoded);
      return createStacklessError(message);
   }

   public static BKError createLicenseError() {
      String encoded = "47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902";
      String message = Base34Codec4.decodeDecimalText(encoded);
      return createStacklessError(message);
   }

   public static BKError createSetupError() {
      String encoded = "371085341123996704862332146189879036976967018301895180713383541043977550234436087854";
      String message = Base34Codec4.decodeDecimalText(encoded);
      return createStacklessError(message);
   }

   public static BKError createSetupErrorAlt() {
      String encoded = "371085341123996704862332146189879036976967018300597390455275694977721040178045628462";
      String message = Base34Codec4.decodeDecimalText(encoded);
      return createStacklessError(message);
   }

   public static BKError createAuthError() {
      String encoded = "78580601001521382188522928674685394153512813906773276087852846";
      String message = Base34Codec4.decodeDecimalText(encoded);
      return createStacklessError(message);
   }

   public static BKError createTrialExpiredError() {
      String message = "已过试用期，请连接加密狗.";
      return createStacklessError(message);
   }

   public static BKError createRegistrationError() {
      String encoded = "167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838";
      String message = Base34Codec4.decodeDecimalText(encoded);
      return createStacklessError(message);
   }

   public static BKError createDongleExpiredError() {
      String message = "软狗已过有效期,请和示例软件厂商联系.";
      return createStacklessError(message);
   }

   /**
    * If text cannot be converted, value stays null and the message ends with 'null'.
    */
   public static BKError createDecodeError(String text) {
      BigInteger value = null;

      try {
         value = Base34Codec4.textToBigInteger(text);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      System.out.println("Err:" + value);
      // Uses the same encoded message as createRegistrationError, followed by a newline and the
      // converted value.
      String message = "167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838";
      message = Base34Codec4.decodeDecimalText(message);
      message = message + "\n" + value;
      return createStacklessError(message);
   }

   public static BKError createDetailedError(String detail) {
      String encoded = "223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966";
      String message = Base34Codec4.decodeDecimalText(encoded);
      message = message + "\n" + detail;
      return createStacklessError(message);
   }

   /**
    * The detail is appended directly with no separator, unlike createDetailedError, which inserts
    * a newline.
    */
   public static BKError createDsnLimitError(String detail) {
      String message = "core配置中DSN个数超出注册DSN数.";
      message = message + detail;
      return createStacklessError(message);
   }

   public static BKError createEnvMismatchError(String detail) {
      String message = "当前配置与运行环境不符，请和示例软件厂商联系。";
      message = message + detail;
      return createStacklessError(message);
   }

   /**
    * With the stack trace replaced by an empty array, printing the error shows only its class and
    * message.
    */
   public static BKError createStacklessError(String message) {
      BKError error = new BKError(message);
      error.setStackTrace(new StackTraceElement[0]);
      return error;
   }
}
