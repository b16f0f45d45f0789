/*
 * Derives machine-bound identifiers and license keys, and builds the errors a license check
 * raises. getMacKeys and getHostKey pick a hardware source by operating system. On the first
 * branch the source is the CPU id plus each adapter line from readMacLines. On the others it is
 * one value from the native library, uname or hostid, joined to a fixed suffix. getMacKeys hashes
 * each such string through Base34Codec6, while getHostKey returns the raw text. Static state
 * caches the CPU id and records whether the native library loaded or failed, and checkLibraryFile
 * must match a file's digest before getPrintDataId loads it.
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

public final class HostKeyUtil {
   /**
    * Set once System.load succeeds; it is tested before and inside the synchronized block, so
    * later callers skip loading entirely.
    */
   private static Boolean nativeLoaded = Boolean.valueOf(false);
   /**
    * Once true, getPrintDataId never tries the native path again for the rest of the run and
    * answers with the host id.
    */
   private static Boolean nativeLoadFailed = Boolean.valueOf(false);
   /**
    * Empty until readCpuId formats a value; a non-empty value short-circuits every later call, so
    * the script runs only until one result is stored.
    */
   private static String cpuIdCache = "";

   /**
    * Every method is static, so nothing needs an instance of this class.
    */
   HostKeyUtil() {
   }

   /**
    * Returns one key per adapter line on the first OS branch and exactly one key on each other
    * branch; an OS that matches no branch raises BKError instead of returning an empty list.
    */
   public static ArrayList getMacKeys() {
      // The property name and the first OS test string are decoded at run time; the value is
      // lowercased here and uppercased separately for the AIX test.
      String os = System.getProperty(Base34Codec6.decodeBigIntegerString("3490134879492992357")).toLowerCase();
      String opt = os.toUpperCase(Locale.ENGLISH);
      DebugUtil.debug("os.name:" + os);
      DebugUtil.debug("operation:" + opt);
      ArrayList<String> list = new ArrayList();
      String km;
      int i;
      // The branches are tested in turn and the first hit wins, so an OS name containing several
      // markers takes the earliest branch.
      if (os.contains(Base34Codec6.decodeBigIntegerString("3492375958901454707"))) {
         ArrayList<String> macLines = readMacLines();

         for(i = 0; i < macLines.size(); ++i) {
            // Each key hashes "cpuid-line", so two adapters give two different keys for the same
            // CPU; the hex digest then goes through hexToBase34Chunks.
            String key = Base34Codec6.hashToHex(getCpuId() + "-" + (String)macLines.get(i));
            km = Base34Codec6.hexToBase34Chunks(key);
            list.add(km);
         }
      } else if (os.contains("linux")) {
         // These branches use the fixed suffix where the first branch uses adapter lines, so the
         // key depends only on the one identifier.
         String key = Base34Codec6.hashToHex(getPrintDataId() + "-" + "00-01-02-03-04");
         km = Base34Codec6.hexToBase34Chunks(key);
         list.add(km);
      } else if (opt.indexOf("AIX") != -1) {
         String key = Base34Codec6.hashToHex(getUnameMachine() + "-" + "00-01-02-03-04");
         km = Base34Codec6.hexToBase34Chunks(key);
         list.add(km);
      } else if (os.contains("sunos")) {
         String key = Base34Codec6.hashToHex(getHostId() + "-" + "00-01-02-03-04");
         km = Base34Codec6.hexToBase34Chunks(key);
         list.add(km);
      } else {
         // hp-ux is the last supported name; anything else stops here with both forms of the OS
         // text in the message.
         if (!os.contains("hp-ux")) {
            throw new BKError("不支持的操作系统:" + os + "," + opt);
         }

         String key = Base34Codec6.hashToHex(getUnameHardware() + "-" + "00-01-02-03-04");
         km = Base34Codec6.hexToBase34Chunks(key);
         list.add(km);
      }

      return list;
   }

   /**
    * Uses the same sources and suffix as getMacKeys but returns one unhashed string. An unknown OS
    * gives an empty string rather than an error, and the AIX branch has no "cpu:" prefix.
    */
   public static String getHostKey() {
      String os = System.getProperty(Base34Codec6.decodeBigIntegerString("3490134879492992357")).toLowerCase();
      String opt = os.toUpperCase(Locale.ENGLISH);
      String km = "";
      String value = "cpu:";
      int i;
      if (os.contains(Base34Codec6.decodeBigIntegerString("3492375958901454707"))) {
         km = value + getCpuId() + "-";
         ArrayList<String> macLines = readMacLines();

         for(i = 0; i < macLines.size(); ++i) {
            String mac = (String)macLines.get(i);
            // The prefix already ends in a dash and each line adds another, so CPU id X with lines
            // M1 and M2 gives "cpu:X--M1-M2".
            km = km + "-" + mac;
         }
      } else if (os.contains("linux")) {
         km = value + getPrintDataId() + "-" + "00-01-02-03-04";
      } else if (opt.indexOf("AIX") != -1) {
         km = getUnameMachine() + "-" + "00-01-02-03-04";
      } else if (os.contains("sunos")) {
         km = value + getHostId() + "-" + "00-01-02-03-04";
      } else if (os.contains("hp-ux")) {
         km = value + getUnameHardware() + "-" + "00-01-02-03-04";
      }

      return km;
   }

   /**
    * Looks under WEB-INF/lib first and WEB-INF/classes second below the server path. A file in
    * neither place, or whose hex digest differs from hash by String.equals (case included), raises
    * fileCheckError. On success it returns the canonical path that getPrintDataId passes to
    * System.load.
    */
   public static String checkLibraryFile(String libName, String hash) throws IOException, NoSuchAlgorithmException {
      String lib = libName;
      File libFile = new File(SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + lib);
      if (!libFile.exists()) {
         libFile = new File(SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + lib);
         if (!libFile.exists()) {
            throw fileCheckError();
         }
      }

      byte[] bytes = FileUtil.readFile(libFile);
      String hex = ByteUtil.security2HexString(bytes);
      if (!hash.equals(hex)) {
         throw fileCheckError();
      } else {
         return libFile.getCanonicalPath();
      }
   }

   /**
    * Writes a VBScript to a temp file that echoes the ProcessorId of the first Win32_Processor
    * entry, runs it with cscript, and concatenates every output line. Any exception is swallowed
    * and leaves the result empty.
    */
   private static String readCpuId() {
      if (!cpuIdCache.isEmpty()) {
         return cpuIdCache;
      } else {
         String result = "";

         try {
            File file = File.createTempFile("getcpuid", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);
            String vbs = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
            fw.write(vbs);
            fw.close();
            String path = file.getName();
            String filepath = file.getParent();
            File dir = new File(filepath);
            // Only the bare file name is passed because the process runs with the temp directory
            // as its working directory.
            String Command = "cscript //NoLogo " + path;
            Process p = Runtime.getRuntime().exec(Command, (String[])null, dir);
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line;
            while((line = input.readLine()) != null) {
               result = result + line;
            }

            input.close();
            file.delete();
         } catch (Exception e) {
            e.fillInStackTrace();
         }

         // An empty read is replaced with fixed fallback text, so the formatting below always gets
         // a non-empty string.
         if (result.trim().length() <= 0 || result == null) {
            result = "无CPU_ID被读取";
         }

         result = result.trim();
         String pad1 = "00000000";
         String pad2 = "00000000";
         if (!result.isEmpty()) {
            // substring(0, 8) needs at least eight characters. The id is split after the eighth
            // and two zero groups are appended, so "ABCDEF0123456789" becomes
            // "ABCDEF01-23456789-00000000-00000000".
            String head = result.substring(0, 8);
            String tail = result.substring(8);
            cpuIdCache = head + "-" + tail + "-" + pad1 + "-" + pad2;
         }

         return cpuIdCache;
      }
   }

   /**
    * Logs how long readCpuId took in milliseconds; the first call pays for running the script, and
    * later calls read the cache.
    */
   public static String getCpuId() {
      long st = System.currentTimeMillis();
      String cpuid = readCpuId();
      long et = System.currentTimeMillis();
      DebugUtil.debug("......cpu cost time : " + (et - st) + "ms");
      return cpuid;
   }

   // Falls back to the host id once the native library could not be used.
   private static String getPrintDataId() {
      // Any Throwable from the check, the load or the native call sets nativeLoadFailed, so after
      // one failure every call goes straight to getHostId.
      if (!nativeLoadFailed.booleanValue()) {
         try {
            if (!nativeLoaded.booleanValue()) {
               synchronized(nativeLoaded) {
                  // Testing again inside the lock stops a thread that waited on it from loading
                  // the library a second time.
                  if (!nativeLoaded.booleanValue()) {
                     // The library is loaded only after its digest matches; a mismatch throws and
                     // is caught below.
                     String libPath = checkLibraryFile("print.dll", "C94D50946F316F9642D64991656F3F58");
                     System.load(libPath);
                     nativeLoaded = Boolean.valueOf(true);
                  }
               }
            }

            String part = PrintData.fetchNativeKey();
            // Keeps at most the last eight characters of each dash-separated part and rejoins
            // them, so "AB-123456789ABC-7" becomes "AB-56789ABC-7"; a capacity of 35 fits four
            // eight-character parts and three dashes.
            String[] parts = part.split("-");
            StringBuffer sb = new StringBuffer(35);
            String[] partArray = parts;
            int count = parts.length;

            for(int i = 0; i < count; ++i) {
               String p = partArray[i];
               if (sb.length() > 0) {
                  sb.append("-");
               }

               sb.append(p.length() > 8 ? p.substring(p.length() - 8) : p);
            }

            return sb.toString();
         } catch (Throwable e) {
            nativeLoadFailed = Boolean.valueOf(true);
         }
      }

      return getHostId();
   }

   /**
    * Drains the output of uname -m, then waits for the process and returns its exit status as
    * text; an exception leaves the empty string.
    */
   private static String getUnameMachine() {
      String myResult = "";

      try {
         Runtime r = Runtime.getRuntime();
         Process procCmdline = r.exec("uname -m");
         InputStream in = procCmdline.getInputStream();
         InputStreamReader reader = new InputStreamReader(in);
         BufferedReader buffer = new BufferedReader(reader);
         String inputLine = null;

         while((inputLine = buffer.readLine()) != null) {
            ;
         }

         myResult = myResult + procCmdline.waitFor();
         DebugUtil.error("Process exitValue: " + myResult);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return myResult;
   }

   /**
    * Returns only the first line hostid prints, "" on an exception, and null from readLine if the
    * command prints nothing.
    */
   private static String getHostId() {
      String myResult = "";

      try {
         Runtime r = Runtime.getRuntime();
         Process procCmdline = r.exec("hostid");
         InputStream in = procCmdline.getInputStream();
         InputStreamReader reader = new InputStreamReader(in);
         BufferedReader buffer = new BufferedReader(reader);
         myResult = buffer.readLine();
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return myResult;
   }

   /**
    * Same pattern as getHostId for uname -i: the first output line, or "" on an exception.
    */
   private static String getUnameHardware() {
      String myResult = "";

      try {
         Runtime r = Runtime.getRuntime();
         Process procCmdline = r.exec("uname -i");
         InputStream in = procCmdline.getInputStream();
         InputStreamReader reader = new InputStreamReader(in);
         BufferedReader buffer = new BufferedReader(reader);
         myResult = buffer.readLine();
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return myResult;
   }

   /**
    * Runs a command decoded at run time and keeps, from each output line, the first run of four or
    * more alphanumeric groups joined by dashes that reaches the line's end; a line ending "x
    * 0A-1B-2C-3D" yields "0A-1B-2C-3D".
    */
   private static ArrayList readMacLines() {
      ArrayList<String> macLines = new ArrayList();

      try {
         String cmd = Base34Codec6.decodeBigIntegerString("303738833843414677438511255216573159307129499341142376934508");
         Process pro = Runtime.getRuntime().exec(cmd);
         BufferedReader in = new BufferedReader(new InputStreamReader(pro.getInputStream()));
         String pattern = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
         Pattern p = Pattern.compile(pattern);
         String line = null;

         while((line = in.readLine()) != null) {
            Matcher m = p.matcher(line);
            if (m.find()) {
               macLines.add(m.group(0));
            }
         }

         in.close();
         // With no match, the fixed suffix the other branches use is added, so a successful run
         // always yields at least one entry.
         if (macLines.isEmpty()) {
            macLines.add("00-01-02-03-04");
         }

         return macLines;
      } catch (IOException e) {
         System.out.println("Error:" + e);
         return null;
      }
   }

   // The key source lists KeyType before MyWA.
   public static BigInteger buildKey(String salt, String MyWA, String KeyType, String Func, int ExpiredDate, String Key2, int UserCount) {
      int VendorNo = Base34Codec6.altRadix;
      // UserCount is reduced modulo Base34Codec6.altRadix before hashing, so counts that differ by
      // a multiple of that radix produce the same key.
      int myUserCount = UserCount % VendorNo;
      // The fields are joined with dashes and closed by a decoded constant; the hex digest of this
      // text is then read as a BigInteger.
      String keySource = salt + "-" + KeyType + "-" + MyWA + "-" + Func + "-" + ExpiredDate + "-" + Key2 + "-" + myUserCount + "-" + Base34Codec6.decodeBigIntegerString("14935595739301645148586603120");
      String keySourceHash = Base34Codec6.hashToHex(keySource);
      BigInteger key = Base34Codec6.hexToBigInteger(keySourceHash);
      return key;
   }

   /**
    * Each factory from here on passes a decoded or literal message to createError.
    */
   public static BKError fileCheckError() {
      return createError(Base34Codec6.decodeBigIntegerString("991912991496289252625716209495854"));
   }

   public static BKError licenseInvalidError() {
      return createError(Base34Codec6.decodeBigIntegerString("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
   }

   public static BKError licenseMismatchError() {
      return createError(Base34Codec6.decodeBigIntegerString("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
   }

   public static BKError licenseExpiredError() {
      return createError(Base34Codec6.decodeBigIntegerString("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
   }

   public static BKError trialExpiredError() {
      return createError(Base34Codec6.decodeBigIntegerString("78580601001521382188522928674685394153512813906773276087852846"));
   }

   public static BKError dongleMissingError() {
      return createError("已过试用期，请连接加密狗.");
   }

   public static BKError keyDecodeError() {
      return createError(Base34Codec6.decodeBigIntegerString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
   }

   public static BKError softwareExpiredError() {
      return createError("软狗已过有效期,请和示例软件商联系.");
   }

   /**
    * The key is parsed only to show the number in the message; a parse failure is printed and
    * leaves parsed null, which appears as "null".
    */
   public static BKError keyParseError(String keyStr) {
      BigInteger parsed = null;

      try {
         parsed = Base34Codec6.stringToBigInteger(keyStr);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      System.out.println("Err:" + parsed);
      return createError(Base34Codec6.decodeBigIntegerString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + parsed);
   }

   public static BKError keyVerifyError(String key) {
      return createError(Base34Codec6.decodeBigIntegerString("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + key);
   }

   public static BKError dsnLimitError(String msg) {
      return createError("core配置中DSN个数超出注册DSN数." + msg);
   }

   public static BKError environmentMismatchError(String msg) {
      return createError("当前配置与运行环境不符，请和示例软件商联系。" + msg);
   }

   /**
    * Emptying the stack trace means the error carries no frames when it is thrown or printed.
    */
   public static BKError createError(String msg) {
      BKError mbr = new BKError(msg);
      mbr.setStackTrace(new StackTraceElement[0]);
      return mbr;
   }
}
