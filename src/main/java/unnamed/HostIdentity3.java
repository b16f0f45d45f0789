/*
 * Produces host fingerprints for licensing and builds the errors that licensing checks throw.
 * getMacAddresses and getHostKey read a system property, lowercase it and branch on it. One branch
 * combines a cached processor id with the matching lines of an external command. The Linux, AIX,
 * Solaris and HP-UX branches each take one value from a shell command or a native library, plus a
 * fixed suffix. getMacAddresses hashes and compresses every combination through BaseCodec, while
 * getHostKey returns it as plain text. On Linux the native library is loaded only after
 * verifyLibraryFile matches its digest, and static flags remember the outcome for all later calls.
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

public final class HostIdentity3 {
   /**
    * These flags are shared by all threads: dllLoaded is set once the native library has loaded,
    * and dllLoadFailed is set after any failure so that later Linux calls go straight to the
    * hostid fallback.
    */
   private static Boolean dllLoaded = false;
   private static Boolean dllLoadFailed = false;

   HostIdentity3(){
   }

   /**
    * Returns one hashed, compressed identifier per collected line on the first branch and exactly
    * one on the other supported branches; any other system throws BKError rather than returning an
    * empty list.
    */
   public static ArrayList getMacAddresses(){
      String os = "";
      String operation = "";
      os = System.getProperty(BaseCodec.decodeText("3490134879492992357"));
      os = os.toLowerCase();
      // Uppercasing the already lowercased value with a fixed English locale gives the AIX test a
      // copy that does not depend on the default locale.
      operation = os.toUpperCase(Locale.ENGLISH);
      DebugUtil.debug("os.name:"+os);
      DebugUtil.debug("operation:"+operation);

      ArrayList list = new ArrayList();
      if(os.contains(BaseCodec.decodeText("3492375958901454707"))) {
         ArrayList<String> macList = readCpuIdLines();
         for(int i=0;i< macList.size();i++) {
            list.add(BaseCodec.compressHexCode(BaseCodec.securityHexHash(getCpuIdTimed() + "-" + macList.get(i))));
         }
      }else if(os.contains("linux"))  {//linux
         // These branches append the fixed suffix "00-01-02-03-04", the same value readCpuIdLines
         // returns when nothing matches, so every input has a host-dash-groups shape before
         // hashing.
         list.add(BaseCodec.compressHexCode(BaseCodec.securityHexHash(getLinuxHostId()+"-"+"00-01-02-03-04")));
      }else if (operation.indexOf("AIX") != -1) {
         list.add(BaseCodec.compressHexCode(BaseCodec.securityHexHash(getAixMachineType()+"-"+"00-01-02-03-04")));
      }else if(os.contains("sunos"))  {//sun solaris
         list.add(BaseCodec.compressHexCode(BaseCodec.securityHexHash(getSunHostId()+"-"+"00-01-02-03-04")));
      }else if(os.contains("hp-ux"))  {//hp ux
         list.add(BaseCodec.compressHexCode(BaseCodec.securityHexHash(getHpuxPlatform()+"-"+"00-01-02-03-04")));
      }else{
         throw new BKError("不支持的操作系统:"+os+","+operation);
      }
      return list;
   }

   /**
    * Unlike getMacAddresses, this returns the raw concatenation, and it yields an empty string for
    * an unknown system instead of throwing.
    */
   public static String getHostKey(){
      String os = "";
      String operation = "";
      os = System.getProperty(BaseCodec.decodeText("3490134879492992357"));
      os = os.toLowerCase();
      operation = os.toUpperCase(Locale.ENGLISH);
      String hostKey = "cpu:";

      if(os.contains(BaseCodec.decodeText("3492375958901454707"))) {
         hostKey = hostKey+getCpuIdTimed()+"-";
         ArrayList<String> macList = readCpuIdLines();
         for(int i=0;i<macList.size();i++) {
            hostKey = hostKey + "-" + macList.get(i);
         }
      }else if(os.contains("linux"))  {//linux
         hostKey = hostKey + getLinuxHostId()+"-"+"00-01-02-03-04";
      }else if (operation.indexOf("AIX") != -1) {
         // This is assigned without the "cpu:" prefix, so AIX keys start directly with the value
         // getAixMachineType returns.
         hostKey = getAixMachineType()+"-"+"00-01-02-03-04";
      }else if(os.contains("sunos"))  {//sun solaris
         hostKey = hostKey + getSunHostId()+"-"+"00-01-02-03-04";
      }else if(os.contains("hp-ux"))  {//hp ux
         hostKey = hostKey + getHpuxPlatform()+"-"+"00-01-02-03-04";
      }else{
         hostKey = "";
      }
      return hostKey;
   }

   /**
    *
    * @param name 位于 WEB-INF/lib 或 WEB-INF/classes 下的文件名
    * @param key  文件内容应有的16进制摘要
    * @return  返回已经检查过文件内容的的文件 canonical 路径
    * @throws IOException
    * @throws NoSuchAlgorithmException
    */

   public static String verifyLibraryFile(String name,
                                          String key) throws IOException,NoSuchAlgorithmException{
      // Looks in WEB-INF/lib first and checks WEB-INF/classes only when that file does not exist.
      // A file absent from both throws the same error as a digest mismatch, so callers cannot tell
      // the two cases apart.
      String file =SPM.getServerPath() + File.separator
            + "WEB-INF" + File.separator + "lib" + File.separator + name;
      File f = new File(file);
      if(!f.exists()) {
         file =SPM.getServerPath() + File.separator
               + "WEB-INF" + File.separator + "classes" + File.separator + name;
         f =  new File(file);
         if(!f.exists()) {
            throw HostIdentity3.createFileMissingError();
         }
      }

      //文件的哈希值与提供的不匹配时抛错
      byte[] fb = FileUtil.readFile(f);
      String fmd5 = ByteUtil.security2HexString(fb);
      // The comparison is exact and case-sensitive, so key must use the hex letter case that
      // ByteUtil.security2HexString produces.
      if(!key.equals(fmd5)) {
         throw HostIdentity3.createFileMissingError();
      }
      return f.getCanonicalPath();
   }





   /**
    * Holds the formatted processor id after the first read; an empty value means it has not been
    * read yet.
    */
   private static String cpuIdCache = "";
   /**
    * Reads the processor id once per JVM by writing a VBScript that asks WMI for the first
    * processor's ProcessorId and running it with cscript, then caches the formatted result.
    */
   private static String getCpuId() {
      if(!cpuIdCache.isEmpty()) {
         return cpuIdCache;
      }
        String result = "";
        try {
            // deleteOnExit backs up the explicit delete below, which is skipped when an exception
            // is thrown earlier.
            File file = File.createTempFile("getcpuid", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new java.io.FileWriter(file);

            // Windows platform
            String vbs =
            "On Error Resume Next \r\n" +
            "\r\n" +
            "strComputer = \".\"  \r\n" +
            "Set objWMIService = GetObject(\"winmgmts:\" _ \r\n"+
            "    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\n" +
            "Set colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n"+
            " For Each objItem in colItems\r\n"+
            "     Wscript.Echo objItem.ProcessorId  \r\n"+
            "     exit for  ' do the first cpu only! \r\n"+
            "Next                    ";

            fw.write(vbs);
            fw.close();
            String path = file.getName();
            File root = new File(file.getParent());
            // The script is run by its bare name with the temp directory as working directory, so
            // cscript finds it without a full path.
            String cmd = "cscript //NoLogo " + path;
            Process p = Runtime.getRuntime().exec(cmd, null, root);
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = "";
            while((line = input.readLine()) != null){
                result += line;
            }
            input.close();
            file.delete();
        }catch(Exception e) {
            // Any failure is swallowed and leaves result empty, which the next check replaces with
            // a placeholder message.
            e.fillInStackTrace();
        }
        if(result.trim().length() < 1 || result == null) {
            result = "无CPU_ID被读取";
        }
        String cpuId = result.trim();
      String macAddress = "00000000";
      String hardDisk = "00000000";
      if(!cpuId.isEmpty()) {
         // Splits after the eighth character and pads with two zero groups, e.g.
         // "BFEBFBFF000906EA" becomes "BFEBFBFF-000906EA-00000000-00000000".
         String first = cpuId.substring(0,8);
         String last = cpuId.substring(8);
         cpuIdCache = first + "-" + last+"-"+macAddress+"-"+hardDisk;
      }
      return cpuIdCache;
   }

   /**
    * Wraps getCpuId and logs the elapsed milliseconds; after the first call the cached value makes
    * the logged time small.
    */
   public static String getCpuIdTimed() {
      long startTime =  System.currentTimeMillis();
      String cpuId = getCpuId();
      long endTime =  System.currentTimeMillis();
      DebugUtil.debug("......cpu cost time : " 
                + (endTime - startTime)+"ms");
      return cpuId;
   }


 
   /**
    * 获取LinuxServer的HostId
    * @return String
    */
   private static String getLinuxHostId() {
      if(dllLoadFailed) {
         return getSunHostId();
      }
      try{
         // The flag is checked twice around the lock so that only one thread verifies and loads
         // the library, and the digest check always runs before System.load.
         if(!dllLoaded) {
            synchronized (HostIdentity3.dllLoaded) {
               if(!dllLoaded) {
                  String file = verifyLibraryFile("print.dll","C94D50946F316F9642D64991656F3F58");
                  System.load(file);
                  dllLoaded = true;
               }
            }
         }
         // Each dash-separated part of PrintData.h() is cut to its last eight characters, e.g.
         // "123456789AB-CD" becomes "456789AB-CD".
         String r = PrintData.h();
         String[] rs = r.split("-");
         StringBuffer all = new StringBuffer(35);
         for(String s:rs) {
            if(all.length()>0) {
               all.append("-");
            }
            all.append(s.length()>8?s.substring(s.length()-8):s);
         }
         return all.toString();
      }catch(Throwable t) {
         // Any Throwable, including a digest mismatch or a load failure, marks the library as
         // failed for the rest of the JVM and falls back to the hostid command.
         dllLoadFailed = true;
         return getSunHostId();
      }
      
   }   
   /**
    * 执行 uname -m 并返回其退出码
    * @return String
    */
   
   private static String getAixMachineType() {
      String s = "";
      try{
         Runtime rt = Runtime.getRuntime();
         Process pro = rt.exec("uname -m");
         InputStream in = pro.getInputStream();
         InputStreamReader inIn = new InputStreamReader(in);
         BufferedReader brIn = new BufferedReader(inIn);
         String info = "";
         // Output is drained before waitFor so the child cannot block on a full output pipe; the
         // lines themselves are discarded.
         while((info = brIn.readLine())!=null){
            // 只读完输出
         }
         // The result is the exit status as text, e.g. "0", rather than the machine type. It is
         // logged at error level and stays empty if the command cannot start.
         s = pro.waitFor() + "";
         DebugUtil.error("Process exitValue: " + s);
      }catch (Throwable ex) {
         ex.printStackTrace();
      }
      
      return s;
  }
   
   
   /**
    * 获取solaris系统的HostId
    * @return String
    */
   private static String getSunHostId() {
      String s = "";
      try{
         Runtime rt = Runtime.getRuntime();
         Process pro = rt.exec("hostid");
         InputStream in = pro.getInputStream();
         InputStreamReader inIn = new InputStreamReader(in);
         BufferedReader brIn = new BufferedReader(inIn);
         String infoLine = "";
         // Only the first output line is used. If the command prints nothing, readLine gives null
         // and so does this method, while a failure to run it leaves an empty string.
         infoLine = brIn.readLine();
         s=infoLine;        
      }catch (Throwable ex) {
         ex.printStackTrace();
      }
      
      return s;
   }
   
   
   /**
    * 获取HP-UX系统的HostId
    * @return String
    */
   private static String getHpuxPlatform() {
      String s = "";
      try{
         Runtime rt = Runtime.getRuntime();
         Process pro = rt.exec("uname -i");
         InputStream in = pro.getInputStream();
         InputStreamReader inIn = new InputStreamReader(in);
         BufferedReader brIn = new BufferedReader(inIn);
         String infoLine = "";
         // Same shape as getSunHostId but runs uname -i: the first line is returned, or null when
         // there is no output.
         infoLine = brIn.readLine();
         s = infoLine;         
      }catch (Throwable ex) {
         ex.printStackTrace();
      }
      
      return s;
   }
   
   /**
    * 
    * @return 命令输出中以'-'分隔的编码列表，无匹配时为默认值
    */
   private static ArrayList readCpuIdLines(){
      // Runs a command taken from a decoded string and collects the trailing part of each output
      // line that has at least four dash-separated alphanumeric groups.
      ArrayList list = new ArrayList();
      String line;
      Pattern p;
      try {
         String command = BaseCodec.decodeText("303738833843414677438511255216573159307129499341142376934508");
         Process process = Runtime.getRuntime().exec(command);
         BufferedReader in = new BufferedReader (new InputStreamReader(process.getInputStream()));
         Matcher matcher;
         // For a line like "Ethernet 00-1A-2B-3C-4D-5E" the match is "00-1A-2B-3C-4D-5E", because
         // groups cannot span the space and the match must reach the end of the line.
         p = Pattern.compile("[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$");
         while( (line=in.readLine())!=null){
             matcher = p.matcher(line);
             if(matcher.find()){
               list.add((String)matcher.group(0));
             }
         }
         in.close();
         // When no line matches, a single default entry is returned, so callers hash at least one
         // value whenever the command runs.
         if(list.isEmpty()) {
            list.add("00-01-02-03-04");
         }
         return list;
     }catch(IOException e){
         System.out.println("Error:"+e);
     }
     // Reached only after an IOException, which is printed to standard output.
     return null;
   }

   /**
    *
    * @return   由各参数拼接后的摘要生成的编号
    */

   public static BigInteger buildLicenseNumber(String bsn,
                                                         String hmac,
                                                         String corp,
                                                         String ver,
                                                         int number,
                                                         String dsn,
                                                         int randKey){
      // Java's remainder keeps the sign, so a negative randKey stays negative after reduction by
      // BaseCodec.base58.
      randKey = randKey % BaseCodec.base58;
      // The fields and a decoded constant are joined with dashes, hashed to hex and parsed into a
      // BigInteger, so the same inputs always give the same number.
      String id = bsn+"-"+corp+"-"+hmac+"-"+ver+"-"+
                  number+"-"+dsn+"-"+randKey+"-"+BaseCodec.decodeText("14935595739301645148586603120");
      String uhex = BaseCodec.securityHexHash(id);
      BigInteger uid = BaseCodec.parseHexBigInteger(uhex);
      return uid;
   }

   /**
    * These factories wrap a message, either decoded by BaseCodec or given literally, in a BKError
    * through createError; some append the given dsn or error info.
    */
   public static BKError createFileMissingError(){
      return HostIdentity3.createError(BaseCodec.decodeText("991912991496289252625716209495854"));
   }

   public static BKError createInvalidKeyError(){
      return HostIdentity3.createError(BaseCodec.decodeText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
   }

   public static BKError createUnauthorizedError(){
      return HostIdentity3.createError(BaseCodec.decodeText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
   }

   public static BKError createExpiredTrialError(){
      return HostIdentity3.createError(BaseCodec.decodeText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
   }

   public static BKError createDongleMissingError(){
      return HostIdentity3.createError(BaseCodec.decodeText("78580601001521382188522928674685394153512813906773276087852846"));
   }

   public static BKError createTrialUsedUpError(){
      return HostIdentity3.createError("已过试用期，请连接加密狗.");
   }

   public static BKError createLicenseError(){
      return HostIdentity3.createError(BaseCodec.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
   }

   public static BKError createSoftKeyExpiredError(){
      return HostIdentity3.createError("软狗已过有效期,请和示例软件公司联系.");
   }

   public static BKError createDecryptError(String errInfo){
      BigInteger value = null;
      try{
         // If errInfo cannot be converted, value stays null and the message ends in "null".
         value = BaseCodec.utf8ToBigInteger(errInfo);
      }catch (Throwable t){
         t.printStackTrace();
      }
      System.out.println("Err:"+value);
      return HostIdentity3.createError(BaseCodec.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838")+"\n"+value);
   }

   public static BKError createHostMismatchError(String dsn){
      return HostIdentity3.createError(BaseCodec.decodeText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966")+"\n"+dsn);
   }

   public static BKError createDsnCountError(String dsn){
      return HostIdentity3.createError("core配置中DSN个数超出注册DSN数."+dsn);
   }

   public static BKError createConfigMismatchError(String dsn){
      return HostIdentity3.createError("当前配置与运行环境不符，请和示例软件公司联系。"+dsn);
   }

   public static BKError createError(String message){
      BKError error = new BKError(message);
      // Emptying the stack trace makes the thrown error show only its message.
      error.setStackTrace(new StackTraceElement[0]);
      return error;
   }

}
