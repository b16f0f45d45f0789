/*
 * Derives host identifiers and builds BKError objects that carry no stack trace. getMacAddresses
 * and getSystemId read a system property and pick a branch from its lowercased value. Each branch
 * gets a host value from a native library, an external command or a generated VBScript.
 * getMacAddresses hashes each key with Base34Codec2 into base-34 text, while getSystemId returns
 * the raw text. The three static fields are shared across calls: the CPU ID is cached after it is
 * formatted, and a library failure sends all later host lookups to the hostid command. verifyFile
 * checks a file's digest before getLibraryHostId loads it.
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

public final class HostIdentifier2 {
   /**
    * Set once the verified native library has been loaded, so later calls skip verifyFile and
    * System.load.
    */
   private static Boolean libraryLoaded = false;
   /**
    * Set after any failure in getLibraryHostId. From then on, that method goes straight to
    * getHostId without touching the library.
    */
   private static Boolean libraryFailed = false;
   /**
    * Empty until readCpuId formats a CPU ID. A non-empty value is returned by later calls without
    * running the script again.
    */
   private static String cpuIdCache = "";

   /**
    * Returns base-34 keys. In each branch the key text is hashed by secureHexDigest and the hex
    * digest is passed to hexToBase34.
    */
   public static ArrayList getMacAddresses() {
      String osName = System.getProperty(Base34Codec2.decodeBigString("3490134879492992357"));
      osName = osName.toLowerCase();
      String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
      DebugUtil.debug("os.name:" + osName);
      DebugUtil.debug("operation:" + osNameUpper);
      ArrayList result = new ArrayList();
      String key;
      int i;
      // The first branch, matched by a decoded substring, yields one key per ID from
      // readHardwareIds. Each ID is prefixed with the CPU ID, so CPU ID C and ID X hash the text
      // C-X.
      if (osName.contains(Base34Codec2.decodeBigString("3492375958901454707"))) {
         ArrayList hardwareIds = readHardwareIds();

         for(i = 0; i < hardwareIds.size(); ++i) {
            key = (String)hardwareIds.get(i);
            key = getCpuId() + "-" + key;
            result.add(Base34Codec2.hexToBase34(Base34Codec2.secureHexDigest(key)));
         }
      } else if (osName.contains("linux")) {
         String defaultMac = "00-01-02-03-04";
         key = getLibraryHostId();
         key = key + "-" + defaultMac;
         result.add(Base34Codec2.hexToBase34(Base34Codec2.secureHexDigest(key)));
      } else if (osNameUpper.indexOf("AIX") != -1) {
         String defaultMac = "00-01-02-03-04";
         key = getUnameMachine();
         key = key + "-" + defaultMac;
         result.add(Base34Codec2.hexToBase34(Base34Codec2.secureHexDigest(key)));
      } else if (osName.contains("sunos")) {
         String defaultMac = "00-01-02-03-04";
         key = getHostId();
         key = key + "-" + defaultMac;
         result.add(Base34Codec2.hexToBase34(Base34Codec2.secureHexDigest(key)));
      } else {
         // A property value that matches no branch throws BKError rather than returning an empty
         // list.
         if (!osName.contains("hp-ux")) {
            throw new BKError("不支持的操作系统:" + osName + "," + osNameUpper);
         }

         String defaultMac = "00-01-02-03-04";
         key = getPlatformName();
         key = key + "-" + defaultMac;
         result.add(Base34Codec2.hexToBase34(Base34Codec2.secureHexDigest(key)));
      }

      return result;
   }

   /**
    * Builds a plain-text identifier from the same host values as getMacAddresses, without hashing.
    * An unmatched platform yields an empty string, not an error.
    */
   public static String getSystemId() {
      String osName = System.getProperty(Base34Codec2.decodeBigString("3490134879492992357"));
      osName = osName.toLowerCase();
      String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
      String result = "cpu:";
      if (osName.contains(Base34Codec2.decodeBigString("3492375958901454707"))) {
         // In the first branch, IDs X and Y with CPU ID C give cpu:C--X-Y, because a hyphen
         // follows the CPU ID and another precedes each ID.
         result = result + getCpuId() + "-";
         ArrayList hardwareIds = readHardwareIds();

         for(int i = 0; i < hardwareIds.size(); ++i) {
            String hardwareId = (String)hardwareIds.get(i);
            result = result + "-" + hardwareId;
         }
      } else {
         String defaultMac;
         String hostPart;
         if (osName.contains("linux")) {
            defaultMac = "00-01-02-03-04";
            hostPart = getLibraryHostId();
            hostPart = hostPart + "-" + defaultMac;
            result = result + hostPart;
         } else if (osNameUpper.indexOf("AIX") != -1) {
            defaultMac = "00-01-02-03-04";
            hostPart = getUnameMachine();
            hostPart = hostPart + "-" + defaultMac;
            result = hostPart;
         } else if (osName.contains("sunos")) {
            defaultMac = "00-01-02-03-04";
            hostPart = getHostId();
            hostPart = hostPart + "-" + defaultMac;
            result = result + hostPart;
         } else if (osName.contains("hp-ux")) {
            defaultMac = "00-01-02-03-04";
            hostPart = getPlatformName();
            hostPart = hostPart + "-" + defaultMac;
            result = result + hostPart;
         } else {
            result = "";
         }
      }

      return result;
   }

   /**
    * Looks for the file under the server path, first in WEB-INF/lib and then in WEB-INF/classes.
    * Returns its canonical path only when the hex digest of its bytes equals expectedHash; a
    * missing file or a different digest throws createFileVerifyError.
    */
   public static String verifyFile(String fileName, String expectedHash) throws IOException, NoSuchAlgorithmException {
      String path = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + fileName;
      File file;
      if (!(file = new File(path)).exists()) {
         path = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + fileName;
         if (!(file = new File(path)).exists()) {
            throw createFileVerifyError();
         }
      }

      byte[] content;
      String actualHash;
      // String.equals is case-sensitive, so expectedHash must match the digest's letter case.
      if (expectedHash.equals(actualHash = ByteUtil.security2HexString(content = FileUtil.readFile(file)))) {
         return file.getCanonicalPath();
      } else {
         throw createFileVerifyError();
      }
   }

   /**
    * Writes a temporary VBScript that echoes the ProcessorId of the first Win32_Processor from a
    * WMI query. It runs the script with cscript and concatenates every output line.
    */
   private static String readCpuId() {
      if (!cpuIdCache.isEmpty()) {
         return cpuIdCache;
      } else {
         String output = "";

         try {
            File scriptFile;
            (scriptFile = File.createTempFile("getcpuid", ".vbs")).deleteOnExit();
            FileWriter writer;
            (writer = new FileWriter(scriptFile)).write("On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  \' do the first cpu only! \r\nNext                    ");
            writer.close();
            String scriptName = scriptFile.getName();
            File workDir = new File(scriptFile.getParent());
            String command = "cscript //NoLogo " + scriptName;

            Process process;
            String line;
            // The script runs in its own directory, so the command can name it without a path.
            BufferedReader reader = new BufferedReader(new InputStreamReader((process = Runtime.getRuntime().exec(command, (String[])null, workDir)).getInputStream()));
            for(; (line = reader.readLine()) != null; output = output + line) {
            }

            reader.close();
            scriptFile.delete();
         } catch (Exception e) {
            // Errors while writing or running the script are swallowed. The empty output then
            // leads to the placeholder below.
            e.fillInStackTrace();
         }

         // With no output, a fixed placeholder message is used, so the value formatted below is
         // not empty.
         if (output.trim().length() <= 0 || output == null) {
            output = "无CPU_ID被读取";
         }

         String cpuId = output.trim();
         String padding1 = "00000000";
         String padding2 = "00000000";
         // Splits after the first 8 characters and appends two zero blocks. For example,
         // ABCDEFGH1234 becomes ABCDEFGH-1234-00000000-00000000.
         if (!cpuId.isEmpty()) {
            String head = cpuId.substring(0, 8);
            String tail = cpuId.substring(8);
            cpuIdCache = head + "-" + tail + "-" + padding1 + "-" + padding2;
         }

         return cpuIdCache;
      }
   }

   /**
    * Wraps readCpuId and logs how many milliseconds the read took.
    */
   public static String getCpuId() {
      long startTime = System.currentTimeMillis();
      String cpuId = readCpuId();
      long endTime = System.currentTimeMillis();
      DebugUtil.debug("......cpu cost time : " + (endTime - startTime) + "ms");
      return cpuId;
   }

   /**
    * Gets the host ID from the native library's value: it splits on hyphens, cuts each part to its
    * last 8 characters and rejoins with hyphens. For example, AAAA1111BBBB-CC becomes 1111BBBB-CC.
    */
   private static String getLibraryHostId() {
      if (!libraryFailed) {
         try {
            if (!libraryLoaded) {
               synchronized(libraryLoaded) {
                  if (!libraryLoaded) {
                     // The library is loaded only after its digest matches the fixed value. A
                     // mismatch throws and is handled below.
                     String libraryPath = verifyFile("print.dll", "C94D50946F316F9642D64991656F3F58");
                     System.load(libraryPath);
                     libraryLoaded = true;
                  }
               }
            }

            String[] parts = PrintData.h().split("-");
            StringBuffer buffer = new StringBuffer(35);
            String[] partsCopy = parts;
            int count = parts.length;

            for(int i = 0; i < count; ++i) {
               String part = partsCopy[i];
               if (buffer.length() > 0) {
                  buffer.append("-");
               }

               // keep only the last 8 characters of each part
               buffer.append(part.length() > 8 ? part.substring(part.length() - 8) : part);
            }

            return buffer.toString();
         } catch (Throwable e) {
            libraryFailed = true;
            return getHostId();
         }
      } else {
         return getHostId();
      }
   }

   /**
    * Reads and discards the output of uname -m. Returns the process exit value as text, or an
    * empty string if running the command throws.
    */
   private static String getUnameMachine() {
      String result = "";

      try {
         Runtime runtime;
         Process process = (runtime = Runtime.getRuntime()).exec("uname -m");

         for(BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream())); reader.readLine() != null; ) {
         }

         result = "" + process.waitFor();
         DebugUtil.error("Process exitValue: " + result);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Returns the first line printed by the hostid command, or an empty string when running it
    * throws.
    */
   private static String getHostId() {
      String result = "";

      try {
         Runtime runtime;
         Process process = (runtime = Runtime.getRuntime()).exec("hostid");
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         result = reader.readLine();
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Returns the first output line of uname -i, or an empty string if running the command throws.
    */
   private static String getPlatformName() {
      String result = "";

      try {
         Runtime runtime;
         Process process = (runtime = Runtime.getRuntime()).exec("uname -i");
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         result = reader.readLine();
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Runs a decoded command and scans each output line for a trailing run of four or more
    * hyphen-joined groups of [A-z0-9] characters. A line ending in 00-1A-2B-3C yields that text.
    */
   private static ArrayList readHardwareIds() {
      ArrayList ids = new ArrayList();

      try {
         String command = Base34Codec2.decodeBigString("303738833843414677438511255216573159307129499341142376934508");
         Process process = Runtime.getRuntime().exec(command);
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
         Pattern pattern = Pattern.compile("[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$");

         String line;
         while((line = reader.readLine()) != null) {
            Matcher matcher;
            if ((matcher = pattern.matcher(line)).find()) {
               String id = matcher.group(0);
               ids.add(id);
            }
         }

         reader.close();
         // With no match, the list holds the single default 00-01-02-03-04, so callers still build
         // one key. An IOException returns null instead.
         if (ids.isEmpty()) {
            ids.add("00-01-02-03-04");
         }

         return ids;
      } catch (IOException e) {
         System.out.println("Error:" + e);
         return null;
      }
   }

   /**
    * Joins the inputs with hyphens in the order first, third, second, fourth, count, fifth, the
    * reduced index and a decoded suffix. It hashes that text with secureHexDigest and returns the
    * digest as a BigInteger.
    */
   public static BigInteger computeLicenseHash(String first, String second, String third, String fourth, int count, String fifth, int index) {
      // Because of the modulo, indexes that differ by a multiple of Base34Codec2.secondBase
      // produce the same hash.
      int reducedIndex = index % Base34Codec2.secondBase;
      String text = first + "-" + third + "-" + second + "-" + fourth + "-" + count + "-" + fifth + "-" + reducedIndex + "-" + Base34Codec2.decodeBigString("14935595739301645148586603120");
      BigInteger result;
      BigInteger hash = Base34Codec2.hexToBigInteger(Base34Codec2.secureHexDigest(text));
      return result = hash;
   }

   /**
    * Each factory below returns a BKError without a stack trace. Most decode their message with
    * Base34Codec2, and those taking a detail string append it.
    */
   public static BKError createFileVerifyError() {
      return newErrorWithoutStack(Base34Codec2.decodeBigString("991912991496289252625716209495854"));
   }

   public static BKError createLicenseError2() {
      return newErrorWithoutStack(Base34Codec2.decodeBigString("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
   }

   public static BKError createLicenseError3() {
      return newErrorWithoutStack(Base34Codec2.decodeBigString("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
   }

   public static BKError createLicenseError4() {
      return newErrorWithoutStack(Base34Codec2.decodeBigString("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
   }

   public static BKError createLicenseError5() {
      return newErrorWithoutStack(Base34Codec2.decodeBigString("78580601001521382188522928674685394153512813906773276087852846"));
   }

   public static BKError createDongleRequiredError() {
      return newErrorWithoutStack("已过试用期，请连接加密狗.");
   }

   public static BKError createLicenseError6() {
      return newErrorWithoutStack(Base34Codec2.decodeBigString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
   }

   public static BKError createDongleExpiredError() {
      return newErrorWithoutStack("软狗已过有效期,请和示例厂商联系.");
   }

   public static BKError createLicenseDecodeError(String text) {
      BigInteger value = null;

      try {
         // The text is turned into a number by encodeUtf8Big and printed. If that fails, the value
         // stays null and the message ends with null.
         value = Base34Codec2.encodeUtf8Big(text);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      System.out.println("Err:" + value);
      return newErrorWithoutStack(Base34Codec2.decodeBigString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + value);
   }

   public static BKError createLicenseError7(String detail) {
      return newErrorWithoutStack(Base34Codec2.decodeBigString("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + detail);
   }

   public static BKError createDsnLimitError(String detail) {
      // The detail is appended straight after the fixed message, with no separator.
      return newErrorWithoutStack("core配置中DSN个数超出注册DSN数." + detail);
   }

   public static BKError createEnvironmentMismatchError(String detail) {
      return newErrorWithoutStack("当前配置与运行环境不符，请和示例厂商联系。" + detail);
   }

   /**
    * The stack trace is replaced with an empty array, so a printed error shows only its message.
    */
   public static BKError newErrorWithoutStack(String message) {
      BKError error;
      (error = new BKError(message)).setStackTrace(new StackTraceElement[0]);
      return error;
   }

   HostIdentifier2() {
   }
}
