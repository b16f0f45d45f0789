/*
 * Builds machine identification strings from hardware sources chosen by the operating-system name,
 * and creates errors for failed checks. listHardwareIds and getHardwareInfo read the same system
 * property and pick sources in the same order: CPU ID plus network IDs on the first matched
 * system, a library lookup or hostid on Linux, uname on AIX and HP-UX, hostid on SunOS. Each
 * hashed ID goes through BigIntCodec2.toSecureHexString and then encodeSerialGroups. Static fields
 * cache the CPU ID and remember whether the verified print.dll loaded or failed, so later calls
 * skip that work.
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

public final class HardwareFingerprint {
   /**
    * Load state for print.dll: dllLoaded is set after a successful System.load and dllLoadFailed
    * after any failure, which sends every later lookup straight to hostid.
    */
   private static Boolean dllLoaded = false;
   private static Boolean dllLoadFailed = false;
   /**
    * CPU ID kept from the first read; empty means it has not been read yet.
    */
   private static String cachedCpuId = "";

   HardwareFingerprint() {
   }

   /**
    * Returns one hashed ID per network ID on the first matched system and exactly one otherwise,
    * where the fixed suffix 00-01-02-03-04 takes the network ID's place; a system matched by no
    * branch throws BKError.
    */
   public static ArrayList listHardwareIds() {
      String osName = System.getProperty(BigIntCodec2.decodeText("3490134879492992357")).toLowerCase();
      String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
      DebugUtil.debug("os.name:" + osName);
      DebugUtil.debug("operation:" + osNameUpper);
      ArrayList ids = new ArrayList();
      // getCpuId runs once per loop pass but answers from the cache after the first read, so every
      // ID shares the CPU part and differs only by network ID.
      if (osName.contains(BigIntCodec2.decodeText("3492375958901454707"))) {
         ArrayList networkIds = readNetworkIds();

         for(int i = 0; i < networkIds.size(); ++i) {
            String source = getCpuId() + "-" + (String)networkIds.get(i);
            ids.add(BigIntCodec2.encodeSerialGroups(BigIntCodec2.toSecureHexString(source)));
         }
      } else if (osName.contains("linux")) {
         ids.add(BigIntCodec2.encodeSerialGroups(BigIntCodec2.toSecureHexString(getNativeHostId() + "-" + "00-01-02-03-04")));
      } else if (osNameUpper.indexOf("AIX") != -1) {
         ids.add(BigIntCodec2.encodeSerialGroups(BigIntCodec2.toSecureHexString(getUnameMachine() + "-" + "00-01-02-03-04")));
      } else if (osName.contains("sunos")) {
         ids.add(BigIntCodec2.encodeSerialGroups(BigIntCodec2.toSecureHexString(getHostIdCommand() + "-" + "00-01-02-03-04")));
      } else {
         if (!osName.contains("hp-ux")) {
            throw new BKError("不支持的操作系统:" + osName + "," + osNameUpper);
         }

         ids.add(BigIntCodec2.encodeSerialGroups(BigIntCodec2.toSecureHexString(getUnameHardware() + "-" + "00-01-02-03-04")));
      }

      return ids;
   }

   /**
    * Readable form of the same sources without hashing; unlike listHardwareIds it returns an empty
    * string for an unmatched system instead of throwing.
    */
   public static String getHardwareInfo() {
      String osName = System.getProperty(BigIntCodec2.decodeText("3490134879492992357")).toLowerCase();
      String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
      String info = "";
      String prefix = "cpu:";
      if (osName.contains(BigIntCodec2.decodeText("3492375958901454707"))) {
         info = prefix + getCpuId() + "-";
         ArrayList networkIds = readNetworkIds();

         for(int i = 0; i < networkIds.size(); ++i) {
            String networkId = (String)networkIds.get(i);
            // The CPU part already ends with a hyphen and each network ID adds another, so CPU ID
            // X with network IDs N1 and N2 gives cpu:X--N1-N2.
            info = info + "-" + networkId;
         }
      } else if (osName.contains("linux")) {
         info = prefix + getNativeHostId() + "-" + "00-01-02-03-04";
      } else if (osNameUpper.indexOf("AIX") != -1) {
         // This branch has no cpu: prefix.
         info = getUnameMachine() + "-" + "00-01-02-03-04";
      } else if (osName.contains("sunos")) {
         info = prefix + getHostIdCommand() + "-" + "00-01-02-03-04";
      } else if (osName.contains("hp-ux")) {
         info = prefix + getUnameHardware() + "-" + "00-01-02-03-04";
      }

      return info;
   }

   /**
    * Looks for fileName under WEB-INF/lib and then WEB-INF/classes below the server path, and
    * returns the canonical path only if ByteUtil.security2HexString of the file's bytes equals
    * expectedHash; a missing file or a mismatch throws the error from fileCheckError.
    */
   public static String verifyLicenseFile(String fileName, String expectedHash) throws IOException, NoSuchAlgorithmException {
      String path = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + fileName;
      File file = new File(path);
      if (!file.exists()) {
         path = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + fileName;
         file = new File(path);
         if (!file.exists()) {
            throw fileCheckError();
         }
      }

      byte[] content = FileUtil.readFile(file);
      if (!expectedHash.equals(ByteUtil.security2HexString(content))) {
         throw fileCheckError();
      } else {
         return file.getCanonicalPath();
      }
   }

   /**
    * Runs a temporary VBScript through cscript that asks WMI for the first processor's
    * ProcessorId, collects its output and formats it as four hyphen-joined groups.
    */
   private static String readCpuId() {
      if (!cachedCpuId.isEmpty()) {
         return cachedCpuId;
      } else {
         String output = "";

         try {
            File script = File.createTempFile("getcpuid", ".vbs");
            script.deleteOnExit();
            FileWriter writer = new FileWriter(script);
            String scriptText = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
            writer.write(scriptText);
            writer.close();
            String scriptName = script.getName();
            File workDir = new File(script.getParent());
            String command = "cscript //NoLogo " + scriptName;
            Process process = Runtime.getRuntime().exec(command, null, workDir);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            // Output lines are concatenated with no separator between them.
            for(output = ""; (line = reader.readLine()) != null; output = output + line) {
            }

            reader.close();
            script.delete();
         } catch (Exception e) {
            e.fillInStackTrace();
         }

         // With no output, a fixed message text is formatted and cached the same way as a real ID.
         if (output.trim().length() <= 0 || output == null) {
            output = "无CPU_ID被读取";
         }

         String trimmed = output.trim();
         String thirdGroup = "00000000";
         String fourthGroup = "00000000";
         // Splits after the eighth character and appends two zero groups, e.g. ABCDEF0123456789
         // becomes ABCDEF01-23456789-00000000-00000000.
         if (!trimmed.isEmpty()) {
            String head = trimmed.substring(0, 8);
            String tail = trimmed.substring(8);
            cachedCpuId = head + "-" + tail + "-" + thirdGroup + "-" + fourthGroup;
         }

         return cachedCpuId;
      }
   }

   /**
    * Wraps readCpuId with a debug log of how long the read took.
    */
   public static String getCpuId() {
      long startTime = System.currentTimeMillis();
      String cpuId = readCpuId();
      long endTime = System.currentTimeMillis();
      DebugUtil.debug("......cpu cost time : " + (endTime - startTime) + "ms");
      return cpuId;
   }

   /**
    * On first use loads print.dll after verifying it; on any Throwable it falls back to hostid and
    * never tries the library again.
    */
   private static String getNativeHostId() {
      if (!dllLoadFailed) {
         try {
            if (!dllLoaded) {
               // The second dllLoaded check inside the lock stops two threads that both passed the
               // first check from loading the library twice.
               synchronized(dllLoaded) {
                  if (!dllLoaded) {
                     String dllPath = verifyLicenseFile("print.dll", "C94D50946F316F9642D64991656F3F58");
                     System.load(dllPath);
                     dllLoaded = true;
                  }
               }
            }

            // Each hyphen-separated group of the returned string is cut to its last eight
            // characters and the groups are rejoined, e.g. 0011223344-AB becomes 11223344-AB.
            String nativeKey = PrintData.h();
            String[] parts = nativeKey.split("-");
            StringBuffer buffer = new StringBuffer(35);
            String[] partsCopy = parts;
            int length = parts.length;

            for(int i = 0; i < length; ++i) {
               String part = partsCopy[i];
               if (buffer.length() > 0) {
                  buffer.append("-");
               }

               // keep only the last eight characters of each group
               if (part.length() > 8) {
                  part = part.substring(part.length() - 8);
               }

               buffer.append(part);
            }

            return buffer.toString();
         } catch (Throwable e) {
            dllLoadFailed = true;
            return getHostIdCommand();
         }
      } else {
         return getHostIdCommand();
      }
   }

   /**
    * Drains the uname -m output and returns the process exit code as text, such as 0, not an
    * output line; an exception leaves the empty string.
    */
   private static String getUnameMachine() {
      String result = "";

      try {
         Runtime runtime = Runtime.getRuntime();
         Process process = runtime.exec("uname -m");
         InputStream inputStream = process.getInputStream();
         InputStreamReader streamReader = new InputStreamReader(inputStream);
         BufferedReader reader = new BufferedReader(streamReader);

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
    * Returns the first output line of hostid, null if it prints nothing, or the empty string if
    * the command cannot run.
    */
   private static String getHostIdCommand() {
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
    * Works like the hostid lookup but reads the first line of uname -i.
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
    * Runs the command given by decodeText and keeps, from each output line, a trailing run of at
    * least four hyphen-joined alphanumeric groups, e.g. abc 12-AB-34-CD yields 12-AB-34-CD.
    */
   private static ArrayList readNetworkIds() {
      ArrayList ids = new ArrayList();

      try {
         String command = BigIntCodec2.decodeText("303738833843414677438511255216573159307129499341142376934508");
         Process process = Runtime.getRuntime().exec(command);
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
         Pattern pattern = Pattern.compile(regex);

         String line;
         while((line = reader.readLine()) != null) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
               ids.add(matcher.group(0));
            }
         }

         reader.close();
         // When no line matches, the list holds only 00-01-02-03-04, so listHardwareIds still
         // produces one ID.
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
    * Joins the fields with hyphens in the order first, third, second, fourth, number, fifth, the
    * reduced value and a decoded constant, hashes that text and returns the hex digest as a
    * BigInteger.
    */
   public static BigInteger buildKey(String first, String second, String third, String fourth, int number, String fifth, int value) {
      // Java's remainder keeps the sign of value, so a negative value stays negative here.
      int reduced = value % BigIntCodec2.base58;
      String source = first + "-" + third + "-" + second + "-" + fourth + "-" + number + "-" + fifth + "-" + reduced + "-" + BigIntCodec2.decodeText("14935595739301645148586603120");
      BigInteger key = BigIntCodec2.hexToBigInt(BigIntCodec2.toSecureHexString(source));
      return key;
   }

   /**
    * Error for a missing or mismatched file in verifyLicenseFile; like the other factories below,
    * it builds its BKError through createError.
    */
   public static BKError fileCheckError() {
      return createError(BigIntCodec2.decodeText("991912991496289252625716209495854"));
   }

   public static BKError presetMessageError() {
      return createError(BigIntCodec2.decodeText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
   }

   public static BKError storedMessageError() {
      return createError(BigIntCodec2.decodeText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
   }

   public static BKError alternateStoredMessageError() {
      return createError(BigIntCodec2.decodeText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
   }

   public static BKError encodedMessageError() {
      return createError(BigIntCodec2.decodeText("78580601001521382188522928674685394153512813906773276087852846"));
   }

   public static BKError dongleRequiredError() {
      return createError("已过试用期，请连接加密狗.");
   }

   public static BKError codedMessageError() {
      return createError(BigIntCodec2.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
   }

   public static BKError dogExpiredError() {
      return createError("软狗已过有效期,请和示例软件集团联系.");
   }

   /**
    * Appends, on a new line, the BigInteger that toBigIntUtf8 makes from text; if that conversion
    * throws, the line reads null. The number is also printed to standard output.
    */
   public static BKError codedMessageErrorWithNumber(String text) {
      BigInteger number = null;

      try {
         number = BigIntCodec2.toBigIntUtf8(text);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      System.out.println("Err:" + number);
      return createError(BigIntCodec2.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + number);
   }

   public static BKError messageErrorWithDetail(String detail) {
      return createError(BigIntCodec2.decodeText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + detail);
   }

   /**
    * Here and in environmentMismatchError the detail follows the message with no separator, while
    * messageErrorWithDetail puts it on a new line.
    */
   public static BKError dsnLimitError(String detail) {
      return createError("core配置中DSN个数超出注册DSN数." + detail);
   }

   public static BKError environmentMismatchError(String detail) {
      return createError("当前配置与运行环境不符，请和示例软件集团联系。" + detail);
   }

   /**
    * Sets an empty stack trace so the error shows no call-site frames when printed.
    */
   public static BKError createError(String message) {
      BKError error = new BKError(message);
      error.setStackTrace(new StackTraceElement[0]);
      return error;
   }
}
