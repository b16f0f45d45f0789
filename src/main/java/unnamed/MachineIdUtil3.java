/*
 * Derives machine codes from hardware identifiers, picking the source by the lower-cased
 * operating-system name. The first branch joins a cached processor id with each dashed id read
 * from a system command. The linux, AIX, sunos and hp-ux branches each join one command or native
 * result with a fixed suffix. Each joined string is hashed by NumberCodec2.toSecureHexHash and
 * then encoded by encodeHexBlocks, while getCpuInfo returns the same source strings unhashed. The
 * other static methods check a library file's hash and build BKError objects with empty stack
 * traces.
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

public final class MachineIdUtil3 {
   /**
    * Set once the native library is loaded, and this Boolean object is also the monitor that
    * getNativeId synchronizes on.
    */
   private static Boolean dllLoaded = false;
   /**
    * Set after any Throwable in the native path, so later calls go straight to getHostId.
    */
   private static Boolean nativeFailed = false;
   /**
    * Empty until readCpuId formats an id, and a non-empty value is returned without running the
    * script again.
    */
   private static String cpuIdCache = "";

   MachineIdUtil3() {
   }

   /**
    * The first branch returns one code per dashed id, and the linux, AIX, sunos and hp-ux branches
    * each return exactly one code.
    */
   public static ArrayList getMachineCodes() {
      String osName = System.getProperty(NumberCodec2.decodeDecimalText("3490134879492992357")).toLowerCase();
      // Only the AIX test uses this upper-cased copy, and the other branches test the lower-cased
      // name.
      String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
      DebugUtil.debug("os.name:" + osName);
      DebugUtil.debug("operation:" + osNameUpper);
      ArrayList codes = new ArrayList();
      if (osName.contains(NumberCodec2.decodeDecimalText("3492375958901454707"))) {
         ArrayList dashedIds = readDashedIds();

         for(int i = 0; i < dashedIds.size(); ++i) {
            // For processor id X and dashed id A-B-C-D, the hashed input is "X-A-B-C-D".
            codes.add(NumberCodec2.encodeHexBlocks(NumberCodec2.toSecureHexHash(getCpuId() + "-" + (String)dashedIds.get(i))));
         }
      } else if (osName.contains("linux")) {
         // The fixed suffix 00-01-02-03-04 takes the place of dashed ids here, so one code
         // results.
         codes.add(NumberCodec2.encodeHexBlocks(NumberCodec2.toSecureHexHash(getNativeId() + "-" + "00-01-02-03-04")));
      } else if (osNameUpper.indexOf("AIX") != -1) {
         // getProcessExitCode supplies the exit value of uname -m as text, not its output.
         codes.add(NumberCodec2.encodeHexBlocks(NumberCodec2.toSecureHexHash(getProcessExitCode() + "-" + "00-01-02-03-04")));
      } else if (osName.contains("sunos")) {
         codes.add(NumberCodec2.encodeHexBlocks(NumberCodec2.toSecureHexHash(getHostId() + "-" + "00-01-02-03-04")));
      } else {
         // Any name not matched by an earlier branch and not containing hp-ux stops with a BKError
         // that shows both forms of the name.
         if (!osName.contains("hp-ux")) {
            throw new BKError("不支持的操作系统:" + osName + "," + osNameUpper);
         }

         codes.add(NumberCodec2.encodeHexBlocks(NumberCodec2.toSecureHexHash(getHardwareId() + "-" + "00-01-02-03-04")));
      }

      return codes;
   }

   /**
    * Uses the same branch choice as getMachineCodes but returns the unhashed source string. It is
    * prefixed with "cpu:" except in the AIX branch, and an unknown system yields an empty string
    * rather than an error.
    */
   public static String getCpuInfo() {
      String osName = System.getProperty(NumberCodec2.decodeDecimalText("3490134879492992357")).toLowerCase();
      String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
      String prefix = "cpu:";
      String info;
      if (osName.contains(NumberCodec2.decodeDecimalText("3492375958901454707"))) {
         // Dashed ids are appended after a trailing "-" and each adds its own "-", so id X and
         // dashed id A-B give "cpu:X--A-B".
         info = prefix + getCpuId() + "-";
         ArrayList dashedIds = readDashedIds();

         for(int i = 0; i < dashedIds.size(); ++i) {
            info = info + "-" + (String)dashedIds.get(i);
         }
      } else if (osName.contains("linux")) {
         info = prefix + getNativeId() + "-" + "00-01-02-03-04";
      } else if (osNameUpper.indexOf("AIX") != -1) {
         info = getProcessExitCode() + "-" + "00-01-02-03-04";
      } else if (osName.contains("sunos")) {
         info = prefix + getHostId() + "-" + "00-01-02-03-04";
      } else if (osName.contains("hp-ux")) {
         info = prefix + getHardwareId() + "-" + "00-01-02-03-04";
      } else {
         info = "";
      }

      return info;
   }

   /**
    * Looks for the file under WEB-INF/lib below the server path, then under WEB-INF/classes. It
    * accepts the file only if the hex digest of its whole content equals expectedHash under
    * case-sensitive String.equals. A missing file or a different digest throws licenseFileError,
    * and on success the canonical path is returned, which getNativeId passes to System.load.
    */
   public static String verifyLibFile(String fileName, String expectedHash) throws IOException, NoSuchAlgorithmException {
      String path = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + fileName;
      File file = new File(path);
      if (!file.exists()) {
         path = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + fileName;
         file = new File(path);
         if (!file.exists()) {
            throw licenseFileError();
         }
      }

      byte[] content = FileUtil.readFile(file);
      String hash = ByteUtil.security2HexString(content);
      if (!expectedHash.equals(hash)) {
         throw licenseFileError();
      } else {
         return file.getCanonicalPath();
      }
   }

   // runs a WMI script through cscript and reads the processor id of the first cpu
   private static String readCpuId() {
      // A cached value skips writing the script and starting cscript.
      if (!cpuIdCache.isEmpty()) {
         return cpuIdCache;
      } else {
         String output = "";

         try {
            // deleteOnExit covers the case where an exception skips the explicit delete further
            // down.
            File scriptFile = File.createTempFile("getcpuid", ".vbs");
            scriptFile.deleteOnExit();
            FileWriter writer = new FileWriter(scriptFile);
            String script = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
            writer.write(script);
            writer.close();
            String scriptName = scriptFile.getName();
            File workDir = new File(scriptFile.getParent());
            // cscript is given only the bare file name and runs in the temp directory, so it finds
            // the script there.
            String command = "cscript //NoLogo " + scriptName;
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(command, null, workDir);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;

            // Lines are joined with no separator, and the script echoes at most one id because it
            // exits after the first processor.
            while((line = reader.readLine()) != null) {
               output = output + line;
            }

            reader.close();
            scriptFile.delete();
         } catch (Exception e) {
            // Any failure is swallowed, and output keeps whatever was read so far, which may be
            // empty.
            e.fillInStackTrace();
         }

         // Empty output is replaced by a fixed message, which then goes through the same
         // formatting as a real id.
         if (output.trim().length() <= 0 || output == null) {
            output = "无CPU_ID被读取";
         }

         String cpuId = output.trim();
         String filler1 = "00000000";
         String filler2 = "00000000";
         if (!cpuId.isEmpty()) {
            // The id is split after its first 8 characters and two blocks of eight zeros are
            // added, so ABCDEFGH12345678 becomes ABCDEFGH-12345678-00000000-00000000.
            cpuIdCache = cpuId.substring(0, 8) + "-" + cpuId.substring(8) + "-" + filler1 + "-" + filler2;
         }

         return cpuIdCache;
      }
   }

   /**
    * Wraps readCpuId with a debug log of the elapsed milliseconds, which is near zero once the id
    * is cached.
    */
   public static String getCpuId() {
      long startTime = System.currentTimeMillis();
      String cpuId = readCpuId();
      long endTime = System.currentTimeMillis();
      DebugUtil.debug("......cpu cost time : " + (endTime - startTime) + "ms");
      return cpuId;
   }

   /**
    * Returns the formatted native id while the native path works. After the first Throwable it
    * sets nativeFailed, and that call and every later call return getHostId.
    */
   private static String getNativeId() {
      if (!nativeFailed) {
         try {
            if (!dllLoaded) {
               // The second test inside the lock keeps callers that both passed the first test
               // from loading the library twice.
               synchronized(dllLoaded) {
                  if (!dllLoaded) {
                     // The library must pass verifyLibFile's hash check before System.load, and a
                     // missing or differing file throws, which marks the native path failed.
                     String libraryPath = verifyLibFile("print.dll", "C94D50946F316F9642D64991656F3F58");
                     System.load(libraryPath);
                     dllLoaded = true;
                  }
               }
            }

            String nativeKey = PrintData.h();
            // Each "-" part is cut to its last 8 characters and the parts are rejoined with "-",
            // so parts 0123456789AB and 12 give 456789AB-12. The capacity of 35 fits four
            // 8-character parts and three dashes.
            String[] parts = nativeKey.split("-");
            StringBuffer buffer = new StringBuffer(35);
            String[] partArray = parts;
            int count = parts.length;

            for(int i = 0; i < count; ++i) {
               String part = partArray[i];
               if (buffer.length() > 0) {
                  buffer = buffer.append("-");
               }

               // keep only the last 8 characters of each part
               buffer = buffer.append(part.length() > 8 ? part.substring(part.length() - 8) : part);
            }

            return buffer.toString();
         } catch (Throwable e) {
            nativeFailed = true;
         }
      }

      return getHostId();
   }

   /**
    * The output of uname -m is read to the end and discarded, so the child cannot block on a full
    * pipe before waitFor. The exit value is then returned as text, such as "0", or an empty string
    * on failure.
    */
   private static String getProcessExitCode() {
      String result = "";

      try {
         Runtime runtime = Runtime.getRuntime();
         Process process = runtime.exec("uname -m");
         InputStream inputStream = process.getInputStream();
         InputStreamReader streamReader = new InputStreamReader(inputStream);
         BufferedReader reader = new BufferedReader(streamReader);

         while(reader.readLine() != null) {
         }

         result = result + process.waitFor();
         DebugUtil.error("Process exitValue: " + result);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Returns the first line printed by hostid, which is null if nothing is printed, or an empty
    * string if the command fails.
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
    * Returns the first line printed by uname -i, which is null if nothing is printed, or an empty
    * string if the command fails.
    */
   private static String getHardwareId() {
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

   // collects the dash-separated ids from the output of a system command
   private static ArrayList readDashedIds() {
      ArrayList ids = new ArrayList();

      try {
         String command = NumberCodec2.decodeDecimalText("303738833843414677438511255216573159307129499341142376934508");
         Process process = Runtime.getRuntime().exec(command);
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         // A line matches when it ends in at least four alphanumeric groups joined by "-", and the
         // whole matching tail is kept, so a line ending "id 00-1A-2B-3C" yields 00-1A-2B-3C.
         String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
         Pattern pattern = Pattern.compile(regex);

         String line;
         Matcher matcher;
         while((line = reader.readLine()) != null) {
            matcher = pattern.matcher(line);
            if (matcher.find()) {
               ids.add(matcher.group(0));
            }
         }

         reader.close();
         // With no matching line, the fixed id 00-01-02-03-04 is added, so a command that ran
         // always gives at least one entry.
         if (ids.isEmpty()) {
            ids.add("00-01-02-03-04");
         }

         return ids;
      } catch (IOException e) {
         System.out.println("Error:" + e);
         // An IOException returns null, not the default list.
         return null;
      }
   }

   /**
    * Hashes the arguments joined by "-" in the order first, third, second, fourth, number, fifth,
    * then modValue reduced by NumberCodec2.base58, and finally a fixed decoded suffix. The hex
    * digest is returned as a BigInteger. Note that second and third are swapped against the
    * parameter order.
    */
   public static BigInteger buildLicenseHash(String first, String second, String third, String fourth, int number, String fifth, int modValue) {
      int reduced = modValue % NumberCodec2.base58;
      String hash = NumberCodec2.toSecureHexHash(first + "-" + third + "-" + second + "-" + fourth + "-" + number + "-" + fifth + "-" + reduced + "-" + NumberCodec2.decodeDecimalText("14935595739301645148586603120"));
      BigInteger result = NumberCodec2.hexToBigInteger(hash);
      return result;
   }

   /**
    * This and the error factories below all return a BKError from newBKError, with text from
    * NumberCodec2.decodeDecimalText or a literal, sometimes followed by caller detail.
    */
   public static BKError licenseFileError() {
      return newBKError(NumberCodec2.decodeDecimalText("991912991496289252625716209495854"));
   }

   public static BKError licenseError() {
      return newBKError(NumberCodec2.decodeDecimalText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
   }

   public static BKError licenseCheckError() {
      return newBKError(NumberCodec2.decodeDecimalText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
   }

   public static BKError licenseStateError() {
      return newBKError(NumberCodec2.decodeDecimalText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
   }

   public static BKError licenseStatusError() {
      return newBKError(NumberCodec2.decodeDecimalText("78580601001521382188522928674685394153512813906773276087852846"));
   }

   public static BKError trialExpiredError() {
      return newBKError("已过试用期，请连接加密狗.");
   }

   public static BKError licenseDataError() {
      return newBKError(NumberCodec2.decodeDecimalText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
   }

   public static BKError licenseExpiredError() {
      return newBKError("软狗已过有效期,请和Acme科技集团联系.");
   }

   /**
    * If converting the text to a BigInteger fails, the stack trace is printed and the message
    * shows null.
    */
   public static BKError licenseValueError(String text) {
      BigInteger value = null;

      try {
         value = NumberCodec2.toBigIntegerBytes(text);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      System.out.println("Err:" + value);
      return newBKError(NumberCodec2.decodeDecimalText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + value);
   }

   public static BKError licenseDetailError(String detail) {
      return newBKError(NumberCodec2.decodeDecimalText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + detail);
   }

   public static BKError dsnLimitError(String detail) {
      return newBKError("core配置中DSN个数超出注册DSN数." + detail);
   }

   public static BKError environmentMismatchError(String detail) {
      return newBKError("当前配置与运行环境不符，请和Acme科技集团联系。" + detail);
   }

   /**
    * The empty stack trace means these errors carry no call-site frames when they are logged.
    */
   public static BKError newBKError(String message) {
      BKError error;
      (error = new BKError(message)).setStackTrace(new StackTraceElement[0]);
      return error;
   }
}
