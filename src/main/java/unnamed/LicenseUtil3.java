/*
 * Builds hardware-based machine identifiers for licensing and supplies the error objects used when
 * license checks fail. The OS name, read through a system property whose key is decoded by
 * Base34Codec9, selects one hardware source: a CPU id from a script, a native library, or a shell
 * command. That id is joined with network addresses or a fixed suffix. getMachineCodes hashes and
 * re-encodes the result, while getMachineId returns it readable. Three static fields cache the CPU
 * id and the native-library load state for the whole JVM. Every error factory routes through
 * createBKError, so the thrown errors carry no stack frames.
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

public final class LicenseUtil3 {

    LicenseUtil3() {
    }

    /**
     * Produces one entry per hardware identity, each passed through securityHex and then
     * hexBlocksToBase34; for example, three matched network addresses in the first branch give
     * three codes that share the same CPU id.
     */
    public static ArrayList getMachineCodes() {
        String name = System.getProperty(Base34Codec9.decodeText("3490134879492992357")).toLowerCase();
        String title = name.toUpperCase(Locale.ENGLISH);
        DebugUtil.debug("os.name:" + name);
        DebugUtil.debug("operation:" + title);
        ArrayList retList = new ArrayList();
        // This branch alone pairs the CPU id with every address found by getNetworkAddresses, so
        // the list size follows the number of matched address lines (at least one, thanks to the
        // placeholder).
        if(name.contains(Base34Codec9.decodeText("3492375958901454707"))) {
        	ArrayList macs = getNetworkAddresses();
        	for(int i=0;i<macs.size();i++) {
        		String code = getCpuId() + "-" + macs.get(i);
        		retList.add(Base34Codec9.hexBlocksToBase34(Base34Codec9.securityHex(code)));
        	}
        } else if(name.contains("linux")) {
    		// The remaining branches use one hardware id plus the constant suffix in place of a
    		// network address, so they always yield exactly one code.
    		String code = getPrintDataId() + "-" + "00-01-02-03-04";
    		retList.add(Base34Codec9.hexBlocksToBase34(Base34Codec9.securityHex(code)));
        } else if(title.indexOf("AIX") != -1) {
        	String code = getUnameMachine() + "-" + "00-01-02-03-04";
        	retList.add(Base34Codec9.hexBlocksToBase34(Base34Codec9.securityHex(code)));
        } else if(name.contains("sunos")) {
        	String code = getHostId() + "-" + "00-01-02-03-04";
        	retList.add(Base34Codec9.hexBlocksToBase34(Base34Codec9.securityHex(code)));
        } else if(name.contains("hp-ux")) {
        	String code = getUnameHardware() + "-" + "00-01-02-03-04";
        	retList.add(Base34Codec9.hexBlocksToBase34(Base34Codec9.securityHex(code)));
        } else {
        	// Unrecognised systems fail here, unlike getMachineId, which returns an empty string
        	// for them.
        	throw new BKError("不支持的操作系统:" + name + "," + title);
        }
        return retList;
    }
    
    /**
     * Builds the same hardware ids as getMachineCodes but leaves them unhashed and prefixed with
     * "cpu:". The exception is the AIX branch, which has no prefix; any other system returns "".
     */
    public static String getMachineId() {
        String name = System.getProperty(Base34Codec9.decodeText("3490134879492992357")).toLowerCase();
        String title = name.toUpperCase(Locale.ENGLISH);
        String machineId = "";
        String tag = "cpu:";
        if(name.contains(Base34Codec9.decodeText("3492375958901454707"))) {
    		machineId = tag + getCpuId() + "-";
            ArrayList macs = getNetworkAddresses();
        	for(int i=0;i<macs.size();i++) {
        		machineId += "-" + macs.get(i);
        	} 
        } else if(name.contains("linux")) {
    		machineId = tag + getPrintDataId() + "-" + "00-01-02-03-04";
        } else if(title.indexOf("AIX") != -1) {
        	machineId = getUnameMachine() + "-" + "00-01-02-03-04";
        } else if(name.contains("sunos")) {
        	machineId = tag + getHostId() + "-" + "00-01-02-03-04";
        } else if(name.contains("hp-ux")) {
        	machineId = tag + getUnameHardware() + "-" + "00-01-02-03-04";
        }
        return machineId;
    }
    
    // 校验库文件内容，返回其规范路径
    public static String verifyLibraryFile(String libName, String expectValue) throws IOException, NoSuchAlgorithmException {
    	File libFile = null;
    	// Looks first in WEB-INF/lib under the server path and falls back to WEB-INF/classes; if
    	// the file is in neither, licenseFileMissing is thrown.
    	String file = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" 
    											+ File.separator + libName;
		libFile = new File(file);
		if(!libFile.exists()) {
			file = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" 
					+ File.separator + libName;
			libFile = new File(file);
			if(!libFile.exists()) {
				throw LicenseUtil3.licenseFileMissing();
			}
		}
		byte[] content = FileUtil.readFile(libFile);
		// A digest mismatch is reported with the same error as a missing file, so callers cannot
		// tell the two cases apart.
		if(!expectValue.equals(ByteUtil.security2HexString(content))) {
			throw LicenseUtil3.licenseFileMissing();
		}
		// The canonical path is returned because System.load in getPrintDataId requires an
		// absolute path.
		return libFile.getCanonicalPath();
    }

    /**
     * Set once the native print library has been loaded, so System.load runs at most once after a
     * success.
     */
    private static Boolean fileLoaded = false;
    /**
     * Once true, getPrintDataId skips the native call for the rest of the JVM's life and always
     * uses getHostId.
     */
    private static Boolean nativeLoadFailed = false;
    /**
     * Caches the formatted CPU id; an empty value means it has not been read yet.
     */
    private static String cpuId = "";
    
    /**
     * Writes a VBScript that queries WMI for the first processor's ProcessorId, runs it with
     * cscript, and concatenates all output lines. The first non-empty result is cached in cpuId
     * and reused afterwards.
     */
    private static String readCpuId() {
    	if(!cpuId.isEmpty()) {
    		return cpuId;
    	} 
        String s = "";
        File file = null;
        try {
            // deleteOnExit is a backup for the explicit delete below, which is skipped if an
            // exception interrupts the run.
            file = File.createTempFile("getcpuid", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);
            String vbs = "On Error Resume Next \r\n\r\nstrComputer = \".\"  \r\nSet objWMIService = GetObject(\"winmgmts:\" _ \r\n    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\nSet colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n For Each objItem in colItems\r\n     Wscript.Echo objItem.ProcessorId  \r\n     exit for  ' do the first cpu only! \r\nNext                    ";
            fw.write(vbs);
            fw.close();
            String cmdStr = file.getName();
            File root = new File(file.getParent());
            String cmd = "cscript //NoLogo " + cmdStr;
            // The working directory is set to the temp folder so that cscript can find the script
            // by its bare file name.
            Process p = Runtime.getRuntime().exec(cmd, null, root);
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            while ((line = input.readLine()) != null) {
                s += line;
            }
            input.close();
            file.delete();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // When the script prints nothing, a fixed message text is used as the id, so callers still
        // receive a non-empty value.
        if (s.trim().length() <= 0 || s == null) {
            s = "无CPU_ID被读取";
        }
        String sc = s.trim();
        String az = "00000000";
        String bz = "00000000";
        // Splits the trimmed text after its eighth character and appends two zero blocks; for
        // example, "AAAABBBBCCCCDDDD" becomes "AAAABBBB-CCCCDDDD-00000000-00000000".
        if(!sc.isEmpty()) {
	        String t1 = sc.substring(0, 8); // 8字节
	        String t2 = sc.substring(8);
	        cpuId =  t1 + "-" + t2 + "-" + az + "-" + bz;
        }
        return cpuId;   
    }

    /**
     * Wraps readCpuId only to log how long the read took; on later calls the cached value makes
     * that near zero.
     */
    public static String getCpuId() {
    	long tm0 = System.currentTimeMillis();
    	String cpu = readCpuId();
    	long tm1 = System.currentTimeMillis();
    	DebugUtil.debug("......cpu cost time : " + (tm1-tm0) + "ms");
    	return cpu;
    }
    
    /**
     * Verifies the native print.dll against a fixed digest, loads it once, and builds an id from
     * PrintData.h(). Any Throwable in these steps permanently switches to the host id.
     */
    private static String getPrintDataId() {
		if (!nativeLoadFailed) {
			try {
				if (!LicenseUtil3.fileLoaded) {
					// The check is repeated inside the lock so that two threads racing past the
					// outer check do not both verify and load the library.
					synchronized (LicenseUtil3.fileLoaded) {
						if (!LicenseUtil3.fileLoaded) {
							String fileName = "print.dll";
							String checkSum = "C94D50946F316F9642D64991656F3F58";
							String path = verifyLibraryFile(fileName, checkSum);
							System.load(path);
							LicenseUtil3.fileLoaded = true;
						}
					}
				}

				// Each dash-separated part is cut to its last 8 characters; for example,
				// "123456789A-BC" becomes "3456789A-BC".
				String info = PrintData.h();
				String[] parts = info.split("-");
				StringBuffer buf = new StringBuffer(35);
				for (String str : parts) {
					if (buf.length() > 0) {
						buf.append("-");
					}
					buf.append(str.length() > 8 ? str.substring(str.length() - 8) : str);
				}
				return buf.toString();
			} catch (Throwable e) {
				nativeLoadFailed = true;
			}
		}
		return LicenseUtil3.getHostId();
    }

    private static String getUnameMachine() {
    	String value2 =  "";
        try {
            Runtime mRt = Runtime.getRuntime();
            Process mProcess = mRt.exec("uname -m");
            InputStream mInStream = mProcess.getInputStream();
            InputStreamReader mInReader = new InputStreamReader(mInStream);
            BufferedReader mInBuffer = new BufferedReader(mInReader);
            while ((value2 = mInBuffer.readLine()) != null);
            value2 = "" + mProcess.waitFor();
			DebugUtil.error("Process exitValue: " + value2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value2;
    }
    
    /**
     * Returns only the first output line of the hostid command; if the command prints nothing,
     * this is null, and it stays "" only when exec itself throws.
     */
    private static String getHostId() {
    	String value2 =  "";
        try {
            Runtime mRt = Runtime.getRuntime();
            Process mProcess = mRt.exec("hostid");
            InputStream mInStream = mProcess.getInputStream();
            InputStreamReader mInReader = new InputStreamReader(mInStream);
            BufferedReader mInBuffer = new BufferedReader(mInReader);
            value2 = mInBuffer.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value2;
    }

    /**
     * Same pattern as getHostId, using the first line printed by "uname -i".
     */
    private static String getUnameHardware() {
    	String value2 = ""; 
        try {
            Runtime mRt = Runtime.getRuntime();
            Process mProcess = mRt.exec("uname -i");
            InputStream mInStream = mProcess.getInputStream();
            InputStreamReader mInReader = new InputStreamReader(mInStream);
            BufferedReader mInBuffer = new BufferedReader(mInReader);
            value2 = mInBuffer.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value2;
    }

	/**
	 * Runs a command decoded by Base34Codec9 and collects, from each output line, a trailing token
	 * of at least four dash-separated alphanumeric groups.
	 */
	private static ArrayList getNetworkAddresses() {
		ArrayList revals = new ArrayList();
		try {
			String command = Base34Codec9.decodeText("303738833843414677438511255216573159307129499341142376934508");
			Process pro = Runtime.getRuntime().exec(command);
			BufferedReader in = new BufferedReader(new InputStreamReader(pro.getInputStream()));

			String regex = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
			Pattern pattern = Pattern.compile(regex);
			String line;
			boolean flag = false;
			while ((line = in.readLine()) != null) {
				Matcher matcher = pattern.matcher(line);
				if (matcher.find()) {
					revals.add(matcher.group(0));
					flag = true;
				}
			}
			in.close();
			// When no line matches, one placeholder address is added so the caller's loop still
			// produces a single code.
			if (!flag) {
				revals.add("00-01-02-03-04");
			}
			return revals;
		} catch (IOException e) {
			System.out.println("Error:" + e);
			return null;
		}
	}
	
	/**
	 * Clears the stack trace so the error shows only its message when printed.
	 */
	public static BKError createBKError(String message) {
		BKError be = new BKError(message);
		be.setStackTrace(new StackTraceElement[0]);
		return be;
	}
	
    /**
     * Joins every license field with dashes, adds a decoded constant, hashes the text through
     * securityHex, and reads the hex as a BigInteger.
     */
    public static BigInteger buildLicenseKey(String machineCode, String authCode, String macs, String uid,
    		int licnum, String expireDate, int version) {
    	    	
    	// The version is reduced modulo the codec alphabet length; for example, a version of
    	// alphabetLength + 2 is encoded as 2.
    	version = version % Base34Codec9.alphabetLength;
    	String value = machineCode + "-" + macs + "-" + authCode + "-" + uid
    					+ "-" + licnum + "-" + expireDate + "-" + version + "-" + Base34Codec9.decodeText("14935595739301645148586603120");
    	value = Base34Codec9.securityHex(value);
    	return Base34Codec9.hexToBigInteger(value);
    }

	public static BKError licenseFileMissing() {
		String s = Base34Codec9.decodeText("991912991496289252625716209495854"); 
		return createBKError(s);
	}
	
	public static BKError licenseError() {
		String s = Base34Codec9.decodeText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"); 
		return createBKError(s);
	}
	
	public static BKError licenseStateError() {
		String s = Base34Codec9.decodeText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"); 
		return createBKError(s);
	}
	
	public static BKError licenseUsageError() {
		String s = Base34Codec9.decodeText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"); 
		return createBKError(s);
	}

	public static BKError licenseDeviceError() {
		String msg = Base34Codec9.decodeText("78580601001521382188522928674685394153512813906773276087852846");
        return createBKError(msg);
    }
	
	public static BKError dongleRequiredError() {
        return createBKError("已过试用期，请连接加密狗.");
    }

	public static BKError licenseCheckError() {
		// Uses the same encoded message literal as keyParseError.
		String s = Base34Codec9.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838");
		return createBKError(s);
	}
	
	public static BKError trialExpiredError() {
		return createBKError("软狗已过有效期,请和示例软件公司联系.");
	}
	
	/**
	 * Tries to convert the key to its BigInteger form and appends that number to the message; if
	 * parsing fails, the appended value is "null".
	 */
	public static BKError keyParseError(String licKey) {
		BigInteger num = null;
		try {
			num = Base34Codec9.textToBigInteger(licKey);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		System.out.println("Err:" + num);
		String s = Base34Codec9.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"); 
		return createBKError(s+"\n"+num);
	}
	
	public static BKError licenseHostError(String mac) {
		String s = Base34Codec9.decodeText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966"); 
		return createBKError(s+"\n"+mac);
	}
	
	public static BKError dsnLimitError(String mac) {
		return createBKError("core配置中DSN个数超出注册DSN数." + mac);
	}

	public static BKError multiMapAppError(String mac) {
		return createBKError("当前服务器运行了多个MAP平台应用。请检查环境或和示例软件公司联系." + mac);
	}
	
	public static BKError mapHardwareError(String mac) {
		return createBKError("当前MAP平台应用硬狗验证失败。请和示例软件公司联系." + mac);
	}
	
	
	public static BKError configMismatchError(String config) {
		return createBKError("当前配置与运行环境不符，请和示例软件公司联系。" + config);
	}

}
