/*
 * Derives machine identifiers for licensing and builds the errors that license checks throw.
 * getMacAddresses picks an identifier source from the lowercased system property whose key
 * CodeEncoder.decodeAlphabet decodes. It joins that source with a network id or with the fixed
 * suffix "00-01-02-03-04", then hashes and compresses the result. getCpuInfo builds the same
 * inputs without hashing. The readers run external commands, a VBScript or a native library.
 * cachedCpuId keeps the processor id, nativeLoaded guards loading the native library, and
 * nativeFailed sends later calls straight to hostid. The error factories blank the stack trace so
 * messages carry no call path.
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

public final class MachineCode3
{
  private static Boolean nativeLoaded = Boolean.valueOf(false);
  private static Boolean nativeFailed = Boolean.valueOf(false);
  private static String cachedCpuId = "";

  MachineCode3()
  {
  }

  /**
   * Returns one fingerprint per network id in the first branch and a single one in every other
   * branch. An unrecognised system throws BKError instead of returning an empty list. For example,
   * on linux with identifier "AB12CD34" the hash input is "AB12CD34-00-01-02-03-04".
   */
  public static ArrayList getMacAddresses()
  {
    String osName = System.getProperty(CodeEncoder.decodeAlphabet("3490134879492992357")).toLowerCase();
    // osName is already lowercased, so this upper-case copy exists only for the AIX test below;
    // the English locale keeps the case mapping independent of the default locale.
    String osNameUpper = osName.toUpperCase(Locale.ENGLISH);

    DebugUtil.debug("os.name:" + osName);
    DebugUtil.debug("operation:" + osNameUpper);

    ArrayList result = new ArrayList();

    if (osName.contains(CodeEncoder.decodeAlphabet("3492375958901454707")))
    {
      ArrayList networkIds = getNetworkIds();
      for (int i = 0; i < networkIds.size(); i++)
        result.add(CodeEncoder.compressHex(CodeEncoder.securityHash(getCpuId() + "-" + (String)networkIds.get(i))));
    }
    else if (osName.contains("linux"))
    {
      // getPrintMachineId itself falls back to the hostid output, so this branch still yields a
      // value when the native library cannot be used.
      String kserial=getPrintMachineId();
      result.add(CodeEncoder.compressHex(CodeEncoder.securityHash(kserial + "-" + "00-01-02-03-04")));
    }
    else if (osNameUpper.indexOf("AIX") != -1)
    {
      result.add(CodeEncoder.compressHex(CodeEncoder.securityHash(getUnameMachine() + "-" + "00-01-02-03-04")));
    }
    else if (osName.contains("sunos"))
    {
      result.add(CodeEncoder.compressHex(CodeEncoder.securityHash(getHostId() + "-" + "00-01-02-03-04")));
    }
    else if (osName.contains("hp-ux"))
    {
      result.add(CodeEncoder.compressHex(CodeEncoder.securityHash(getUnameHardware() + "-" + "00-01-02-03-04")));
    }
    else
    {
      throw new BKError("不支持的操作系统:" + osName + "," + osNameUpper);
    }

    return result;
  }

  /**
   * Gives the raw, unhashed text behind the fingerprints, prefixed "cpu:". An unrecognised system
   * yields "" instead of throwing. In the first branch, with processor id X and one network id
   * "a-b-c-d", the result is "cpu:X--a-b-c-d", because the "-" after the id is followed by the "-"
   * placed before each network id.
   */
  public static String getCpuInfo()
  {
    String osName = System.getProperty(CodeEncoder.decodeAlphabet("3490134879492992357")).toLowerCase();
    String osNameUpper = osName.toUpperCase(Locale.ENGLISH);
    String info = "cpu:";

    if (osName.contains(CodeEncoder.decodeAlphabet("3492375958901454707")))
    {
      info = info + getCpuId() + "-";
      ArrayList networkIds = getNetworkIds();
      for (int i = 0; i < networkIds.size(); i++)
        info = info + "-" + (String)networkIds.get(i);
    }
    else if (osName.contains("linux"))
    {
      info = info + getPrintMachineId() + "-" + "00-01-02-03-04";
    }
    else if (osNameUpper.indexOf("AIX") != -1)
    {
      // This branch assigns without the "cpu:" prefix, unlike the other branches.
      info = getUnameMachine() + "-" + "00-01-02-03-04";
    }
    else if (osName.contains("sunos"))
    {
      info = info + getHostId() + "-" + "00-01-02-03-04";
    }
    else if (osName.contains("hp-ux"))
    {
      info = info + getUnameHardware() + "-" + "00-01-02-03-04";
    }
    else {
      info = "";
    }
    return info;
  }

  // Looks for the file under WEB-INF/lib, then WEB-INF/classes, and checks its hash
  public static String verifyLicenseFile(String fileName, String expectedHash)
    throws IOException, NoSuchAlgorithmException
  {
    // Both a missing file and a hash mismatch throw the same error from newFileVerifyError, so a
    // caller cannot tell the two apart.
    String hash = expectedHash;
    String name = fileName;
    String path = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + name;
    File file = new File(path);

    if (!file.exists())
    {
      path = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + name;
      file = new File(path);

      if (!file.exists())
        throw newFileVerifyError();
    }

    byte[] content = FileUtil.readFile(file);

    String actualHash = ByteUtil.security2HexString(content);

    // String.equals is case-sensitive, so expectedHash must be written in the same letter case
    // that ByteUtil.security2HexString produces.
    if (!hash.equals(actualHash)) {
      throw newFileVerifyError();
    }
    // The canonical path is returned so it can be passed straight to System.load.
    return file.getCanonicalPath();
  }

  // Runs a temporary VBScript through cscript to read the processor id via WMI
  private static String readCpuId()
  {
    // After a non-empty id has been stored, later calls skip the script; every path below stores a
    // value, so the script runs only once per process when it succeeds.
    if (!cachedCpuId.isEmpty()) {
      return cachedCpuId;
    }
    String output = "";
    try
    {
      File scriptFile = File.createTempFile("getcpuid", ".vbs");
      // deleteOnExit is a backstop for when an exception skips the explicit delete further down.
      scriptFile.deleteOnExit();
      FileWriter writer = new FileWriter(scriptFile);

      writer.write("On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ");

      writer.close();

      String scriptName = scriptFile.getName();

      File workDir = new File(scriptFile.getParent());

      String command = "cscript //NoLogo " + scriptName;

      // The temp directory is the working directory, so the bare script name given to cscript
      // resolves to the file just written.
      Process process = Runtime.getRuntime().exec(command, null, workDir);

      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

      String line = reader.readLine();

      while (line != null) {
        // Output lines are joined with no separator between them.
        output = output + line;
        line = reader.readLine();
      }

      reader.close();

      scriptFile.delete();
    }
    catch (Exception e) {
      e.fillInStackTrace();
    }

    // Empty output, including output left empty because the try block failed, is replaced by a
    // fixed ten-character placeholder text, so the id always has at least eight characters for the
    // split below.
    if ((output.trim().length() <= 0) || (output == null)) output = "无CPU_ID被读取";


    output = output.trim();
    String thirdGroup = "00000000";
    String fourthGroup = "00000000";

    // This splits after the eighth character and pads with two zero groups. For example,
    // "BFEBFBFF000906EA" becomes "BFEBFBFF-000906EA-00000000-00000000". Output shorter than eight
    // characters would make substring throw.
    if (!output.isEmpty()) {
      String head = output.substring(0, 8);
      String tail = output.substring(8);
      output = head + "-" + tail + "-" + thirdGroup + "-" + fourthGroup;
      cachedCpuId = output;
    }
    return cachedCpuId;
  }

  /**
   * Same value as readCpuId, with the elapsed milliseconds written to the debug log.
   */
  public static String getCpuId()
  {
    long startTime = System.currentTimeMillis();
    String cpuId = readCpuId();
    long endTime = System.currentTimeMillis();
    DebugUtil.debug("......cpu cost time : " + (endTime - startTime) + "ms");
    return cpuId;
  }

  // Reads the id through the native print library; falls back to hostid on any failure
  private static String getPrintMachineId()
  {
    if (nativeFailed.booleanValue()) {
      return getHostId();
    }

    try
    {
      if (!nativeLoaded.booleanValue()) {
        synchronized (nativeLoaded) {
          if (!nativeLoaded.booleanValue())
          {
            // The library file is hash-checked before System.load; a missing file or a wrong hash
            // throws into the catch below.
            String dllPath = verifyLicenseFile("print.dll", "C94D50946F316F9642D64991656F3F58");

            System.load(dllPath);
            nativeLoaded = Boolean.valueOf(true);
          }
        }

      }

      String nativeKey = PrintData.h();

      // Each dash-separated part is cut to its last eight characters and the parts are rejoined
      // with dashes. For example, "123456789ABC-12" becomes "56789ABC-12". The capacity of 35 fits
      // four eight-character groups and three dashes.
      String[] parts = nativeKey.split("-");

      StringBuffer buffer = new StringBuffer(35);

      String[] allParts = parts; int count = parts.length; for (int i=0; i < count; i++) {
        String part = allParts[i];
        if (buffer.length() > 0) buffer.append("-");
        buffer.append(part.length() > 8 ? part.substring(part.length() - 8) : part);
      }

      return buffer.toString();
    }
    catch (Throwable e)
    {
      // Any Throwable, whether from verification, loading or the native call, sets this flag, so
      // every later call returns hostid at once.
      nativeFailed = Boolean.valueOf(true);
    }
    return getHostId();
  }

  /**
   * Runs "uname -m" and reads its output to the end, but returns the process exit code as text
   * (for example "0"), not the printed machine name. If the command cannot be run, it returns "".
   */
  private static String getUnameMachine() {
    String exitValue = "";
    InputStream inputStream = null;
    InputStreamReader streamReader = null;
    BufferedReader reader = null;
    try {
      Runtime runtime = Runtime.getRuntime();

      Process process = runtime.exec("uname -m");

      inputStream = process.getInputStream();
      streamReader = new InputStreamReader(inputStream);
      reader = new BufferedReader(streamReader);

      while (reader.readLine() != null);
      exitValue = "" + process.waitFor();

      DebugUtil.error("Process exitValue: " + exitValue);
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return exitValue;
  }
  /**
   * Returns the first line printed by hostid. It returns "" if the command cannot be run, and null
   * if the command prints nothing, because readLine returns null at end of stream.
   */
  private static String getHostId() {
    String hostId = "";
    InputStream inputStream = null;
    InputStreamReader streamReader = null;
    BufferedReader reader = null;
    try {
      Runtime runtime = Runtime.getRuntime();
      Process process = runtime.exec("hostid");
      inputStream = process.getInputStream();
      streamReader = new InputStreamReader(inputStream);
      reader = new BufferedReader(streamReader);

      hostId = reader.readLine();
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return hostId;
  }
  /**
   * Returns the first line printed by "uname -i", with the same "" and null cases as getHostId.
   */
  private static String getUnameHardware() {
    String platform = "";
    InputStream inputStream = null;
    InputStreamReader streamReader = null;
    BufferedReader reader = null;
    try {
      Runtime runtime = Runtime.getRuntime();
      Process process = runtime.exec("uname -i");
      inputStream = process.getInputStream();
      streamReader = new InputStreamReader(inputStream);
      reader = new BufferedReader(streamReader);

      platform = reader.readLine();
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return platform;
  }

  /**
   * Runs a decoded command line and takes from each output line the trailing token made of four or
   * more alphanumeric groups joined by dashes. For example, "... : 00-1A-2B-3C-4D-5E" yields
   * "00-1A-2B-3C-4D-5E". The range A-z also admits the characters [ \ ] ^ _ and backtick. It
   * returns null when an IOException occurs.
   */
  private static ArrayList getNetworkIds() {
    Process process = null;
    BufferedReader reader = null;
    ArrayList ids = new ArrayList();
    try {
        String command = CodeEncoder.decodeAlphabet("303738833843414677438511255216573159307129499341142376934508");
        process = Runtime.getRuntime().exec(command);
        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
        Pattern pattern = Pattern.compile(regex);
        String line = reader.readLine();
        while (line != null)  {
          Matcher matcher = pattern.matcher(line);
          if (matcher.find()) {
            ids.add(matcher.group(0));
          }
          line = reader.readLine();
        }
        reader.close();
        // When no line matches, a fixed placeholder id keeps the list non-empty, so callers still
        // build one fingerprint.
        if (ids.isEmpty()) {
          ids.add("00-01-02-03-04");
        }
    } catch (IOException e) {
      System.out.println("Error:" + e);
      return null;
    }
    return ids;
  }

  /**
   * The parts are joined in the order first, third, second, fourth, so swapping second and third
   * gives a different key. The seed is reduced by CodeEncoder.secondBase with Java's %, which
   * keeps the sign: if secondBase were 7, seed 100 would give 2 and seed -100 would give -2. The
   * SHA-style hex digest is then read as a BigInteger.
   */
  public static BigInteger computeKey(String first, String second, String third, String fourth, int number, String fifth, int seed)
  {
    int reducedSeed = seed % CodeEncoder.secondBase;
    String keySource = first + "-" + third + "-" + second + "-" + fourth + "-" + number + "-" + fifth + "-" + reducedSeed + "-" + CodeEncoder.decodeAlphabet("14935595739301645148586603120");
    String hash = CodeEncoder.securityHash(keySource);
    return CodeEncoder.hexToBigInteger(hash);
  }

  public static BKError newFileVerifyError() {
    return createErrorNoStack(CodeEncoder.decodeAlphabet("991912991496289252625716209495854"));
  }

  public static BKError newAuthError()
  {
    BKError error = createErrorNoStack(CodeEncoder.decodeAlphabet("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));

    return error;
  }

  public static BKError newServerError() {
    return createErrorNoStack(CodeEncoder.decodeAlphabet("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
  }

  public static BKError newClientError() {
    return createErrorNoStack(CodeEncoder.decodeAlphabet("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
  }

  public static BKError newStateError() {
    return createErrorNoStack(CodeEncoder.decodeAlphabet("78580601001521382188522928674685394153512813906773276087852846"));
  }

  public static BKError newTrialExpiredError() {
    return createErrorNoStack("已过试用期，请连接加密狗.");
  }

  public static BKError newLicenseError() {
    return createErrorNoStack(CodeEncoder.decodeAlphabet("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
  }

  public static BKError newSoftwareExpiredError() {
    return createErrorNoStack("软狗已过有效期,请和演示软件集团联系.");
  }

  /**
   * Prints the converted value to standard output and appends it to the message. If the conversion
   * throws, the value stays null and the message ends with "null".
   */
  public static BKError newDecodeError(String encoded)
  {
    BigInteger value = null;
    try {
      value = CodeEncoder.stringToBigInteger(encoded);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    System.out.println("Err:" + value);
    return createErrorNoStack(CodeEncoder.decodeAlphabet("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + value);
  }

  public static BKError newHostError(String detail)
  {
    return createErrorNoStack(CodeEncoder.decodeAlphabet("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + detail);
  }

  public static BKError newDsnCountError(String detail)
  {
    return createErrorNoStack("core配置中DSN个数超出注册DSN数." + detail);
  }

  public static BKError newConfigMismatchError(String detail)
  {
    return createErrorNoStack("当前配置与运行环境不符，请和演示软件集团联系。" + detail);
  }

  /**
   * Every factory above goes through here; the empty stack trace keeps thrown license errors free
   * of internal frames.
   */
  public static BKError createErrorNoStack(String message) {
    BKError error = new BKError(message);
    StackTraceElement[] emptyTrace = new StackTraceElement[0];
    error.setStackTrace(emptyTrace);
    return error;
  }
}
