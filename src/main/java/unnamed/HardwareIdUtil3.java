/*
 * Collects hardware identifiers from the host, mostly by running external commands, and turns them
 * into digests for license checks. It also checks file digests and builds a set of licensing
 * errors. getMacAddresses and getSystemIdentifier branch on the lowercased os.name property. The
 * first branch combines a CPU id read through a generated VBScript with adapter ids parsed from a
 * command's output. Linux, AIX, Solaris and HP-UX each use one command or native value plus a
 * fixed placeholder adapter id. The CPU id is cached in a static field after the first read, and
 * getPrintId's native library is loaded on first use behind a failure flag.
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

/**
 * 硬件信息工具
 * 
 */
public final class HardwareIdUtil3
{
  /**
   * State for getPrintId: nativeLoaded turns true once print.dll is verified and loaded, and
   * nativeFailed turns true after any throwable there. After that, nothing resets it and the
   * native path is skipped.
   */
  private static Boolean nativeLoaded = Boolean.valueOf(false);
  private static Boolean nativeFailed = Boolean.valueOf(false);

  /**
   * CPU id cache filled by readCpuId; empty means not yet read, and once set it is returned
   * without running the script again.
   */
  private static String cpuId = "";

  HardwareIdUtil3()
  {
  }

  /**
   * 获取CPU号 + Mac地址的摘要
   * 
   * @return 摘要列表
   */
  public static ArrayList getMacAddresses()
  {
    // The property name and the OS fragment tested below are stored encoded and resolved at run
    // time through Base34Codec10.decodeBigString.
    String osName = System.getProperty(Base34Codec10.decodeBigString("3490134879492992357")).toLowerCase();
    // Upper-cased copy used only for the AIX test.
    String operation = osName.toUpperCase(Locale.ENGLISH);

    DebugUtil.debug("os.name:" + osName);

    DebugUtil.debug("operation:" + operation);

    ArrayList cpuMacs = new ArrayList();

    if (osName.contains(Base34Codec10.decodeBigString("3492375958901454707")))
    {
      // One digest per adapter id; scanAdapterIds adds a placeholder when nothing matched, so the
      // list is never empty when it is returned.
      ArrayList macAddresses = scanAdapterIds();
      for (int i = 0; i < macAddresses.size(); i++)
      {
        String macInfo = (String)macAddresses.get(i);

        // 获取CPU号
        String cpuId = getCpuId();
        // The digest input is the CPU id, a dash and the adapter id, e.g. id C with adapter
        // 00-1A-2B-3C-4D-5E gives C-00-1A-2B-3C-4D-5E, which is hashed and regrouped by
        // convertHexGroups.
        String inputString = cpuId + "-" + macInfo;
        String hashString = Base34Codec10.securityHexDigest(inputString);
        String showString = Base34Codec10.convertHexGroups(hashString);
        cpuMacs.add(showString);
      }
    }
    else if (osName.contains("linux"))
    {
      // Linux
      String inputString = getPrintId() + "-" + "00-01-02-03-04";
      String hashString = Base34Codec10.securityHexDigest(inputString);
      String showString = Base34Codec10.convertHexGroups(hashString);
      cpuMacs.add(showString);
    }
    else if (operation.indexOf("AIX") != -1)
    {
      // AIX
      String inputString = getArchitecture() + "-" + "00-01-02-03-04";
      String hashString = Base34Codec10.securityHexDigest(inputString);
      String showString = Base34Codec10.convertHexGroups(hashString);
      cpuMacs.add(showString);
    }
    else if (osName.contains("sunos"))
    {
      // Solaris (hostId)
      String inputString = getHostId() + "-" + "00-01-02-03-04";
      String hashString = Base34Codec10.securityHexDigest(inputString);
      String showString = Base34Codec10.convertHexGroups(hashString);
      cpuMacs.add(showString);
    }
    else if (osName.contains("hp-ux"))
    {
      // HP-UX
      String inputString = getPlatformId() + "-" + "00-01-02-03-04";
      String hashString = Base34Codec10.securityHexDigest(inputString);
      String showString = Base34Codec10.convertHexGroups(hashString);
      cpuMacs.add(showString);
    }
    else
    {
      // Any other OS is rejected here, whereas getSystemIdentifier returns an empty string
      // instead.
      throw new BKError("不支持的操作系统:" + osName + "," + operation);
    }

    return cpuMacs;
  }

  /**
   * 获取CPU号 + Mac地址
   * 
   * @return cpuId-macId
   */
  public static String getSystemIdentifier()
  {
    String osName = System.getProperty(Base34Codec10.decodeBigString("3490134879492992357")).toLowerCase();
    String operation = osName.toUpperCase(Locale.ENGLISH);

    // The result starts with cpu: in every branch except AIX, which assigns rather than appends.
    String hardwareInfo = "cpu:";

    if (osName.contains(Base34Codec10.decodeBigString("3492375958901454707")))
    {
      // With CPU id X and one adapter id M this builds cpu:X--M, because this trailing dash is
      // followed by each adapter's own leading dash.
      hardwareInfo += getCpuId() + "-";
      ArrayList macAddresses = scanAdapterIds();
      for (int i = 0; i < macAddresses.size(); i++)
      {
        hardwareInfo += "-" + (String)macAddresses.get(i);
      }
    }
    else if (osName.contains("linux"))
    {
      // Linux
      hardwareInfo += getPrintId() + "-" + "00-01-02-03-04";
    }
    else if (operation.indexOf("AIX") != -1)
    {
      // AIX
      hardwareInfo = getArchitecture() + "-" + "00-01-02-03-04";
    }
    else if (osName.contains("sunos"))
    {
      // Solaris (hostId)
      hardwareInfo += getHostId() + "-" + "00-01-02-03-04";
    }
    else if (osName.contains("hp-ux"))
    {
      // HP-UX
      hardwareInfo += getPlatformId() + "-" + "00-01-02-03-04";
    }
    else
    {
      // Unsupported systems yield an empty string rather than an error.
      hardwareInfo = "";
    }

    return hardwareInfo;
  }

  /**
   * 在WEB-INF/lib或WEB-INF/classes下查找文件并校验其摘要
   * 
   * @param filePath
   *          文件名
   * @param oldmd5
   *          期望的摘要
   * @return 文件的规范路径
   */
  public static String verifyFile(String filePath, String oldmd5) throws IOException, NoSuchAlgorithmException
  {
    File file = null;

    // The search order is WEB-INF/lib first, then WEB-INF/classes, both under the server path from
    // SPM.
    String realFilePath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + filePath;
    file = new File(realFilePath);

    if (file.exists() == false)
    {
      realFilePath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + filePath;

      file = new File(realFilePath);
    }

    if (file.exists() == false)
    {
      // A file missing from both places and a digest mismatch raise the same newFileError.
      throw newFileError();
    }
    byte[] fileData = FileUtil.readFile(file);
    String md5string = ByteUtil.security2HexString(fileData);

    // String.equals is case-sensitive, so oldmd5 must match the hex digest exactly, letter case
    // included.
    if (!oldmd5.equals(md5string))
    {
      throw newFileError();
    }
    // getPrintId passes this canonical path to System.load, which needs an absolute path.
    return file.getCanonicalPath();
  }

  /**
   * 获取CPU号
   * 
   * @return
   */
  private static String readCpuId()
  {
    // The cached id skips the temp file and the external process on later calls.
    if (cpuId.isEmpty() == false)
    {
      return cpuId;
    }

    String result = "";
    try
    {
      // The script is written to a temp file and run by cscript in that file's directory, so only
      // its bare name goes on the command line.
      File file = File.createTempFile("getcpuid", ".vbs");
      file.deleteOnExit();
      FileWriter fw = new FileWriter(file);

      // The script asks WMI for Win32_Processor and echoes ProcessorId of the first processor
      // only; On Error Resume Next keeps script errors from stopping it.
      String vbs = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";

      fw.write(vbs);
      fw.close();
      String path = file.getName();
      File targetPath = new File(file.getParent());

      Process p = Runtime.getRuntime().exec("cscript //NoLogo " + path, null, targetPath);
      BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line;
      // All output lines are concatenated with no separator.
      while ((line = input.readLine()) != null)
      {
        result = result + line;
      }
      input.close();
      file.delete();
    }
    catch (Exception e)
    {
      // Exceptions are dropped here; result keeps whatever was read, and an empty result falls to
      // the fixed text below.
      e.fillInStackTrace();
    }
    if ((result.trim().length() <= 0) || (result == null))
    {
      // An empty read is replaced by a fixed text, so the split below has characters to work on.
      result = "无CPU_ID被读取";
    }
    result = result.trim();

    String card1 = "00000000";
    String card2 = "00000000";

    // The id is split after its first 8 characters and two zero groups are appended, e.g.
    // 0123456789ABCDEF becomes 01234567-89ABCDEF-00000000-00000000. substring(0, 8) needs at least
    // eight characters.
    if (!result.isEmpty())
    {
      String part1 = result.substring(0, 8);
      String part21 = result.substring(8);

      cpuId = part1 + "-" + part21 + "-" + card1 + "-" + card2;
    }
    return cpuId;
  }

  public static String getCpuId()
  {
    // Wraps readCpuId to log elapsed milliseconds at debug level; the first call pays for the
    // script, and later calls hit the cache.
    long start = System.currentTimeMillis();

    String cpuId = readCpuId();

    long end = System.currentTimeMillis();

    DebugUtil.debug("......cpu cost time : " + (end - start) + "ms");

    return cpuId;

  }

  /**
   * Linux: 通过本地库print.dll获取标识
   * 
   * @return 标识，失败时为hostId
   */
  private static String getPrintId()
  {
    // After one failure the native path is skipped and hostid is used.
    if (nativeFailed.booleanValue() == false)
    {
      try
      {
        if (nativeLoaded.booleanValue() == false)
        {
          synchronized (nativeLoaded)
          {
            if (nativeLoaded.booleanValue() == false)
            {
              // print.dll must pass verifyFile's digest check before it is loaded; a missing or
              // altered file throws and lands in the catch below.
              String dllPath = verifyFile("print.dll", "C94D50946F316F9642D64991656F3F58");
              System.load(dllPath);
              nativeLoaded = true;
            }
          }
        }

        // PrintData.h returns a dash-separated id, and any part longer than 8 characters is cut to
        // its last 8, e.g. 0123456789-AB becomes 23456789-AB.
        String guid = PrintData.h();
        String[] nowArray = guid.split("-");
        StringBuffer nowPars = new StringBuffer(35);
        for (String nowPar : nowArray)
        {
          if (nowPars.length() > 0)
          {
            nowPars.append("-");
          }
          String truePar = nowPar.length() > 8 ? nowPar.substring(nowPar.length() - 8) : nowPar;
          nowPars.append(truePar);
        }

        return nowPars.toString();
      }
      catch (Throwable t)
      {
        // Any throwable, including UnsatisfiedLinkError, marks the native path failed for the rest
        // of the run.
        nativeFailed = true;
      }
    }
    // 如果无法获取，尝试使用hostId
    return getHostId();
  }

  /**
   * 执行"uname -m"并等待其结束。
   * 
   * @return 进程退出码
   */
  private static String getArchitecture()
  {
    String retstr = "";

    try
    {
      Runtime rt = Runtime.getRuntime();
      // The output of uname -m is read and discarded until end of stream. The value returned is
      // the process exit code as text, or empty if anything throws.
      Process process = rt.exec("uname -m");

      InputStream stderr = process.getInputStream();

      InputStreamReader isr = new InputStreamReader(stderr);
      BufferedReader br = new BufferedReader(isr);

      while (br.readLine() != null)
      {
      }

      int exitVal = process.waitFor();
      retstr = exitVal + "";
      // Logged at error level even when the exit code is zero.
      DebugUtil.error("Process exitValue: " + retstr);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }

    return retstr;
  }

  /**
   * 取到hostid命令输出的第一行。
   * 
   * @return hostId
   */
  private static String getHostId()
  {
    String retstr = "";

    try
    {
      // 使用命令 hostid.
      Runtime rt = Runtime.getRuntime();
      // Returns the first line hostid prints, null if it printed nothing, or empty if running it
      // threw.
      Process process = rt.exec("hostid");

      InputStream stderr = process.getInputStream();

      InputStreamReader isr = new InputStreamReader(stderr);
      BufferedReader br = new BufferedReader(isr);

      // 读取第一行
      retstr = br.readLine();

    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }

    return retstr;
  }

  /**
   * 获取当前操作系统的硬件平台。
   * 
   * @return 硬件平台
   */
  private static String getPlatformId()
  {
    String retstr = "";

    try
    {
      // 使用命令 uname -i.
      Runtime rt = Runtime.getRuntime();
      // Same shape as getHostId: the first line of uname -i, null on no output, empty on failure.
      Process process = rt.exec("uname -i");

      InputStream stderr = process.getInputStream();

      InputStreamReader isr = new InputStreamReader(stderr);
      BufferedReader br = new BufferedReader(isr);

      // 读取第一行
      retstr = br.readLine();

    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }

    return retstr;
  }

  /**
   * 获取Mac地址
   * 
   * @return macid
   */
  private static ArrayList scanAdapterIds()
  {
    ArrayList adapterNames = new ArrayList();

    try
    {
      // The command text is stored encoded and decoded just before exec.
      String execreportstring = Base34Codec10.decodeBigString("303738833843414677438511255216573159307129499341142376934508");

      Process process = Runtime.getRuntime().exec(execreportstring);
      BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

      // Matches, at the end of a line, at least four alphanumeric groups joined by dashes, such as
      // 00-1A-2B-3C-4D-5E. Only the first match per line is kept.
      String regEx = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";

      Pattern pattern = Pattern.compile(regEx);
      String line = "";
      while ((line = in.readLine()) != null)
      {
        Matcher matcher = pattern.matcher(line);
        if (matcher.find())
        {
          adapterNames.add(matcher.group(0));
        }
      }
      in.close();
      if (adapterNames.isEmpty())
      {
        // When no line matched, the placeholder 00-01-02-03-04 is used, the same one the other OS
        // branches use.
        adapterNames.add("00-01-02-03-04");
      }
      return adapterNames;
    }
    catch (java.io.IOException e)
    {
      System.out.println("Error:" + e);
    }

    // Reached only after an IOException, so the caller gets null rather than a list.
    return null;
  }

  public static BigInteger computeKey(String cpuId, String seedKey, String midId, String dogId, int i, String sealValue, int top)
  {
    // top is reduced modulo secondBase first, so values that differ by a multiple of it give the
    // same key.
    top = top % Base34Codec10.secondBase;

    // All inputs are joined with dashes and end in a decoded constant suffix; the hex digest of
    // that string is then read as a BigInteger.
    String A = cpuId + "-" + midId + "-" + seedKey + "-" + dogId + "-" + i + "-" + sealValue + "-" + top + "-"
        + Base34Codec10.decodeBigString("14935595739301645148586603120");

    String hash = Base34Codec10.securityHexDigest(A);
    BigInteger result = Base34Codec10.parseHexBigInteger(hash);
    return result;
  }

  public static BKError newError(String message)
  {
    BKError finalCheck = new BKError(message);
    // Clearing the stack trace leaves the error with no call frames.
    finalCheck.setStackTrace(new StackTraceElement[0]);
    return finalCheck;
  }

  public static BKError newFileError()
  {
    // The message texts for these errors are decoded from stored numbers on each call.
    return newError(Base34Codec10.decodeBigString("991912991496289252625716209495854"));
  }

  public static BKError newTrialError()
  {
    return newError(Base34Codec10.decodeBigString("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
  }

  public static BKError newLicenseError()
  {
    return newError(Base34Codec10.decodeBigString("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
  }

  public static BKError newInvalidLicenseError()
  {
    return newError(Base34Codec10.decodeBigString("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
  }

  public static BKError newUnauthorizedError()
  {
    return newError(Base34Codec10.decodeBigString("78580601001521382188522928674685394153512813906773276087852846"));
  }

  public static BKError newDongleError()
  {
    return newError("已过试用期，请连接加密狗.");
  }

  public static BKError newKeyError()
  {
    return newError(Base34Codec10.decodeBigString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
  }

  public static BKError newExpiredError()
  {
    return newError("软狗已过有效期,请和示例软件集团联系.");
  }

  public static BKError newDecodeError(String seedKey)
  {
    BigInteger nValue = null;
    try
    {
      // If seedKey cannot be converted, nValue stays null and the message ends in the text null.
      nValue = Base34Codec10.encodeUtf8BigInteger(seedKey);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    // The converted value is also printed to standard output.
    System.out.println("Err:" + nValue);
    return newError(Base34Codec10.decodeBigString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + '\n' + nValue);
  }

  public static BKError newVerifyError(String info)
  {
    return newError(Base34Codec10.decodeBigString("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + '\n' + info);
  }

  public static BKError newDsnLimitError(String errorMsg)
  {
    // errorMsg is appended right after the fixed text with no separator.
    return newError("core配置中DSN个数超出注册DSN数." + errorMsg);
  }

  public static BKError newEnvMismatchError(String errorMsg)
  {
    return newError("当前配置与运行环境不符，请和示例软件集团联系。"+ errorMsg);
  }
}
