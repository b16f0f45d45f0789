/*
 * Builds machine identifiers for licensing and provides factories for license-related errors.
 * getMacAddresses and getSystemId branch on the OS name property. In one branch they combine a CPU
 * id read by running a generated script through cscript with addresses parsed from a command's
 * output. On Linux they use an id from a native library whose checksum is verified before loading,
 * falling back to the hostid command; AIX, SunOS and HP-UX each use a command result joined with a
 * fixed placeholder address. Static fields cache the CPU id and whether the native library loaded
 * or failed.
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

public final class MachineId {
  /**
   * Set once the native library has loaded; _flag_BPError is set after any failure on the native
   * path, after which getNativeId goes straight to hostid.
   */
  private static Boolean _flag_libLoaded = false;
  private static Boolean _flag_BPError = false;
  /**
   * Cached formatted CPU id; empty means it has not been read yet.
   */
  private static String _cpu = "";

  MachineId() {
  }

  public static ArrayList getMacAddresses() {
    // The OS name is lowercased for most tests; _os is an uppercase copy used only for the AIX
    // test.
    String _sys_os = System.getProperty(BaseCodec2.decodeText("3490134879492992357")).toLowerCase();
    DebugUtil.debug("os.name:" + _sys_os);
    String _os = _sys_os.toUpperCase(Locale.ENGLISH);
    DebugUtil.debug("operation:" + _os);
    ArrayList _mac = new ArrayList();

    int i;
    if(_sys_os.contains(BaseCodec2.decodeText("3492375958901454707"))) {
      ArrayList sb = parseMacAddresses();

      for(i = 0; i < sb.size(); ++i) {
        // One entry per parsed address: CPU id, "-", address, hashed and then hex-encoded.
        _mac.add(BaseCodec2.encodeHex(BaseCodec2.hashToHex(getCpuId() + "-" + (String)sb.get(i))));
      }
    } else if(_sys_os.contains("linux")) {
      // Each remaining branch yields exactly one entry built with the fixed placeholder address.
      _mac.add(BaseCodec2.encodeHex(BaseCodec2.hashToHex(getNativeId() + "-" + "00-01-02-03-04")));
    } else if (_os.indexOf("AIX") != -1) {
      _mac.add(BaseCodec2.encodeHex(BaseCodec2.hashToHex(getExitCodeId() + "-" + "00-01-02-03-04")));
    } else if(_sys_os.contains("sunos")) {
      _mac.add(BaseCodec2.encodeHex(BaseCodec2.hashToHex(getHostId() + "-" + "00-01-02-03-04")));
    } else {
      if(!_sys_os.contains("hp-ux")) {
        // An unrecognised OS throws here, whereas getSystemId returns an empty string.
        throw new BKError("不支持的操作系统:" + _sys_os + "," + _os);
      }

      _mac.add(BaseCodec2.encodeHex(BaseCodec2.hashToHex(getPlatformId() + "-" + "00-01-02-03-04")));
    }

    return _mac;
  }

  public static String getSystemId() {
    String _sys_os = System.getProperty(BaseCodec2.decodeText("3490134879492992357")).toLowerCase();
    String _os = _sys_os.toUpperCase(Locale.ENGLISH);
    String _value = "cpu:";

    if(_sys_os.contains(BaseCodec2.decodeText("3492375958901454707"))) {
      _value += getCpuId() + "-";
      ArrayList i = parseMacAddresses();

      for(int sb = 0; sb < i.size(); ++sb) {
        // The CPU id already ended with "-", so the first address gets a double separator, e.g.
        // "cpu:ID--addr1-addr2".
        _value = _value + "-" + (String)i.get(sb);
      }
    } else if(_sys_os.contains("linux")) {
       _value = _value + getNativeId() + "-" + "00-01-02-03-04";
    } else if (_os.indexOf("AIX") != -1) {
      // This branch assigns rather than appends, so the AIX value has no "cpu:" prefix.
      _value = getExitCodeId() + "-" + "00-01-02-03-04";
    } else if(_sys_os.contains("sunos")) {
      _value = _value + getHostId() + "-" + "00-01-02-03-04";
    } else if(_sys_os.contains("hp-ux")) {
      _value = _value + getPlatformId() + "-" + "00-01-02-03-04";
    } else {
      _value = "";
    }

    return _value;
  }

  // Looks the library up under WEB-INF/lib, then WEB-INF/classes, and checks its hash before it may be loaded.
  public static String verifyLibrary(String fileName, String checksum) throws IOException, NoSuchAlgorithmException {
    // The library is looked up relative to the server path.
    String libPath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + fileName;
    File file = new File(libPath);
    if (!file.exists()) {
      String classesPath = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + fileName;
      file = new File(classesPath);
      if (!file.exists()) {
        throw invalidLibraryError();
      }
    }

    byte[] content = FileUtil.readFile(file);
    // A missing file and a digest mismatch both raise the same error.
    if (!checksum.equals(ByteUtil.security2HexString(content))) {
      throw invalidLibraryError();
    }

    // Canonical path, as passed to System.load by getNativeId.
    return file.getCanonicalPath();
  }

  private static String readCpuId() {
	if (!_cpu.isEmpty()) {
		return _cpu;
	} else {
	    String result = "";

	    try {
	      // The script is written to a temp file, run with cscript in its own directory, and its
	      // output lines are joined with no separator.
	      File script = File.createTempFile("getcpuid", ".vbs");
	      script.deleteOnExit();
	      FileWriter fw = new FileWriter(script);
	      String vbs = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
	      fw.write(vbs);
	      fw.close();
	      String fileName = script.getName();
	      File dirctory = new File(script.getParent());
	      Process p = Runtime.getRuntime().exec("cscript //NoLogo " + fileName, (String[])null, dirctory);
	      BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

      	  for(String line = null; (line = input.readLine()) != null; result = result + line) {
	      }

	      input.close();
	      script.delete();
	    } catch (Exception ex) {
	      // Any failure is swallowed; result stays empty and becomes the fallback text below.
	      ex.fillInStackTrace();
	    }

	    if(result.trim().length() <= 0 || result == null) {
	      result = "无CPU_ID被读取";
	    }

	    // Formats as first 8 chars, remainder, then two zero groups, e.g. "ABCDEFGH12345678"
	    // becomes "ABCDEFGH-12345678-00000000-00000000". The fallback text is non-empty too, so it
	    // is formatted and cached, and later calls do not read again.
	    String a = "00000000", b = "00000000";
	    String s = result.trim();
	    if(!s.isEmpty()) {
	      String s1 = s.substring(0, 8);
	      String s2 = s.substring(8);

	      result = s1 + "-" + s2 + "-" + a + "-" + b;
	      _cpu = result;
	    }

	    return result;
	}
  }
  
  public static String getCpuId() {
    // The timing is only logged.
    long b = System.currentTimeMillis();
    String s = readCpuId();
    long e = System.currentTimeMillis();
    DebugUtil.debug("......cpu cost time : " + (e-b) + "ms");
    return s;
  }

  private static String getNativeId() {
    // After one failure the native library is not tried again.
    if(!_flag_BPError) {
      try {
        // Double-checked so the library is verified and loaded at most once.
        if (!_flag_libLoaded) {
          synchronized (_flag_libLoaded) {
            if (!_flag_libLoaded) {
              String path = verifyLibrary("print.dll", "C94D50946F316F9642D64991656F3F58");
              System.load(path);
              _flag_libLoaded = true;
            }
          }
        }

        // The native key is split on "-" and each part is cut to its last 8 chars, e.g.
        // "0123456789AB-CD" gives "456789AB-CD".
        String key = PrintData.h();
        String[] parts = key.split("-");
        StringBuffer sb = new StringBuffer(35);

        for (String s : parts) {
          if (sb.length() > 0) {
            sb.append("-");
          }

          sb.append(s.length() > 8 ? s.substring(s.length() - 8) : s);
        }

        return sb.toString();
      } catch (Throwable t) {
        _flag_BPError = true;
        return getHostId();
      }
    }

    return getHostId();
  }

  private static String getExitCodeId() {
    String exitCodeValue = "";
    int exitVal = 0;

    try {
      Runtime runtime = Runtime.getRuntime();
      // The value kept is the exit code of "uname -m" as a string, not its output; it stays "" if
      // running the command fails.
      Process p = runtime.exec("uname -m");
      InputStream is = p.getInputStream();
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);

      // drain the output before waiting for the process
      String line;
      while ((line = br.readLine()) != null) {
        
      }
      
      exitVal = p.waitFor();
      exitCodeValue = exitVal + "";
      DebugUtil.error("Process exitValue: " + exitCodeValue);
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return exitCodeValue;
  }

  private static String getHostId() {
    String hostnameValue = "";
    String cmd = "hostid";

    try {
      Runtime runtime = Runtime.getRuntime();
      Process p = runtime.exec(cmd);
      InputStream is = p.getInputStream();
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);
      // Only the first output line is kept; readLine gives null if there is no output.
      hostnameValue = br.readLine();
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return hostnameValue;
  }

  private static String getPlatformId() {
    String platformValue = "";
    String cmd = "uname -i";

    try {
      Runtime runtime = Runtime.getRuntime();
      Process p = runtime.exec(cmd);
      InputStream is = p.getInputStream();
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);
      // As in getHostId, only the first line of "uname -i" is used.
      platformValue = br.readLine();
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return platformValue;
  }

  private static ArrayList parseMacAddresses() {
    ArrayList _macs = new ArrayList();
    String cmd = BaseCodec2.decodeText("303738833843414677438511255216573159307129499341142376934508"), line = null;
    // Matches a run of four or more alphanumeric groups joined by hyphens at the end of a line;
    // the range A-z also admits the few punctuation chars between Z and a.
    String pattern = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";

    try {
      Process process = Runtime.getRuntime().exec(cmd);
      BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
      Pattern p = Pattern.compile(pattern);

      while((line = input.readLine()) != null) {
        Matcher m = p.matcher(line);
        if(m.find()) {
          String s = m.group(0);
          _macs.add(s);
        }
      }

      input.close();
      // With no matching line the placeholder is used; an IOException makes the result null
      // instead.
      if(_macs.isEmpty()) {
        _macs.add("00-01-02-03-04");
      }
    } catch (IOException ex) {
      System.out.println("Error:" + ex);
      _macs = null;
    }

    return _macs;
  }

  public static BigInteger computeLicenseNumber(String cpu, String mac, String dsn, String sid, int size, String tk, int hval) {
    // hval is reduced modulo BaseCodec2.base58, and fields are joined in the order cpu, dsn, mac,
    // which differs from the parameter order.
    int hval2 = hval % BaseCodec2.base58;
    String whole = cpu + "-" + dsn + "-" + mac + "-" + sid + "-" + size + "-" + tk + "-" + hval2 + "-" + BaseCodec2.decodeText("14935595739301645148586603120");
    String h = BaseCodec2.hashToHex(whole);
    // The hex digest of the joined text becomes the license number.
    BigInteger b = BaseCodec2.hexToBigInteger(h);
    return b;
  }

  public static BKError invalidLibraryError() {
    return createError(BaseCodec2.decodeText("991912991496289252625716209495854"));
  }

  public static BKError trialLicenseError() {
    return createError(BaseCodec2.decodeText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
  }

  public static BKError serverKeyError() {
    return createError(BaseCodec2.decodeText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
  }

  public static BKError serverLicenseError() {
    return createError(BaseCodec2.decodeText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
  }

  public static BKError dongleMissingError() {
    return createError(BaseCodec2.decodeText("78580601001521382188522928674685394153512813906773276087852846"));
  }

  public static BKError trialExpiredError() {
    return createError("已过试用期，请连接加密狗.");
  }

  public static BKError dongleInvalidError() {
    return createError(BaseCodec2.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
  }

  public static BKError dongleExpiredError() {
    return createError("软狗已过有效期,请和示例软件厂商联系.");
  }

  public static BKError decodeError(String info) {
    BigInteger err = null;

    try {
      err = BaseCodec2.encodeText(info);
    } catch (Throwable t) {
      t.printStackTrace();
    }

    System.out.println("Err:" + err);
    // If encoding info fails, err stays null and the text "null" is appended on the second line.
    return createError(BaseCodec2.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + err);
  }

  public static BKError licenseTokenError(String error) {
    return createError(BaseCodec2.decodeText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + error);
  }

  public static BKError dsnLimitError(String s) {
    return createError("core配置中DSN个数超出注册DSN数." + s);
  }
  
  public static BKError environmentMismatchError(String s) {
	    return createError("当前配置与运行环境不符，请和示例软件厂商联系。" + s);
  }
  public static BKError createError(String message) {
    BKError error = new BKError(message);
    // An empty stack trace leaves only the message on each error these factories build.
    error.setStackTrace(new StackTraceElement[0]);
    return error;
  }
}
