/*
 * Builds machine identity strings and license-related values and errors. listMacAddresses and
 * getMachineId pick a platform branch by matching the lower-cased value of a system property
 * against markers: the first branch pairs a CPU id with adapter identifiers, and the others pair a
 * native-library, uname or hostid result with the fixed suffix "00-01-02-03-04". listMacAddresses
 * hashes and compresses each pair through RadixCodec4, while getMachineId returns the raw text.
 * The CPU id is cached in a static field, and the native library is loaded at most once; after a
 * failure, later calls fall back to hostid. The error factories all return a BKError with an empty
 * stack trace.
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

public final class MachineCode4 {
	
	/**
	 * Package-private, so code outside this package cannot create instances; every member is
	 * static.
	 */
	MachineCode4() {
	}
	
	/**
	 * Load state for the native library; once nativeFailed is set, getPrintDllId skips the library
	 * for the life of the class.
	 */
	private static Boolean nativeLoaded = false;
	private static Boolean nativeFailed = false;
	
	public static ArrayList listMacAddresses() {
		// The property name is decoded at run time; the value is lower-cased with the default
		// locale for the contains checks below.
		final String os = System.getProperty(RadixCodec4.decodeText("3490134879492992357")).toLowerCase();
		// Upper-cased with a fixed English locale, used only by the AIX test.
		final String operation = os.toUpperCase(Locale.ENGLISH);
		DebugUtil.debug("os.name:" + os);
		DebugUtil.debug("operation:" + operation);
		final ArrayList list = new ArrayList();
		// Each adapter identifier yields one entry, so two adapters give two hashed ids that share
		// the same CPU id.
		if (os.contains(RadixCodec4.decodeText("3492375958901454707"))) {
			final ArrayList netStr = readNetworkAdapters();
			for (int i = 0; i < netStr.size(); i++) {
				list.add(RadixCodec4.compressHexCode( RadixCodec4.digestHex(getCpuId() + '-' + (String)netStr.get(i)) ) );
			}
		} else if (os.contains("linux")) {
			// The remaining branches each add exactly one entry, built from a platform id and the
			// fixed placeholder suffix.
			list.add(RadixCodec4.compressHexCode( RadixCodec4.digestHex(getPrintDllId() + '-' + "00-01-02-03-04") ) );
		} else if ( operation.indexOf("AIX") != -1) {
			list.add(RadixCodec4.compressHexCode(RadixCodec4.digestHex(getAixId() + '-' + "00-01-02-03-04")));
		} else if (os.contains("sunos")) {
			list.add(RadixCodec4.compressHexCode( RadixCodec4.digestHex(getSolarisId() + '-' + "00-01-02-03-04") ) );
		} else if (os.contains("hp-ux")) {
			list.add(RadixCodec4.compressHexCode( RadixCodec4.digestHex(getHpuxId() + '-' + "00-01-02-03-04") ) );
		} else
			throw new BKError(new StringBuilder().append("不支持的操作系统:").append(os).append(",").append(operation).toString());
		return list;
	}
	
	/**
	 * Returns the same identity material as listMacAddresses, but unhashed.
	 */
	public static String getMachineId() {
		final String os = System.getProperty(RadixCodec4.decodeText("3490134879492992357")).toLowerCase();
		final String operation = os.toUpperCase(Locale.ENGLISH);
		
		String str = "cpu:";
		if (os.contains(RadixCodec4.decodeText("3492375958901454707"))) {
			// The dash added here plus the one before each adapter produce double dashes: CPU id C
			// with adapters A1 and A2 gives "cpu:C--A1--A2".
			str += getCpuId() + '-';
			final ArrayList netStr = readNetworkAdapters();
			for (int i = 0; i < netStr.size(); i++) {
				str += '-' + (String)netStr.get(i);
			}
		} else if (os.contains("linux")) {
            str = "cpu:" + getPrintDllId() + '-' + "00-01-02-03-04";
        } else if ( operation.indexOf("AIX") != -1) {
            // This branch adds no "cpu:" prefix, unlike the others.
            str = getAixId() + '-' + "00-01-02-03-04";
        } else if (os.contains("sunos")) {
			str = "cpu:" +getSolarisId() + '-' + "00-01-02-03-04";
		} else if (os.contains("hp-ux")) {
			str = "cpu:" +getHpuxId() + '-' + "00-01-02-03-04";
		} else
			str = "";
		return str;
	}
    /**
     * Looks for the file under WEB-INF/lib first, then WEB-INF/classes, below the server path. It
     * throws fileVerifyError when neither file exists or when the expected text differs from the
     * hex text that ByteUtil makes from the file bytes; the comparison is case-sensitive. On
     * success it returns the canonical path, which getPrintDllId passes to System.load.
     */
    public static String verifyLibraryFile( String fileName,  String md5 ) throws IOException, NoSuchAlgorithmException {
        String libDir = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator
                + "lib" + File.separator + fileName;
        File file = new File(libDir);
        if ( file.exists() == false) {
            String classesDir = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator
                    + "classes" + File.separator + fileName;
            file = new File( classesDir );
            if ( file.exists() == false) {
                throw fileVerifyError();
            }
        }
        if (md5.equals( ByteUtil.security2HexString( FileUtil.readFile( file )) ) == false) {
            throw fileVerifyError();
        } else {
            return file.getCanonicalPath();
        }
    }
	
    /**
     * An empty value means the CPU id has not been read yet.
     */
    private static String cpuIdCache = "";
    private static String readCpuId() {
    	if (cpuIdCache.isEmpty() == false) {
    		return cpuIdCache;
    	}
    	
        // The WMI query echoes the ProcessorId of the first processor only, and errors inside the
        // script are ignored.
        String vbsCode = "On Error Resume Next \r\n"
                + "\r\n"
                + "strComputer = \".\"  \r\n"
                + "Set objWMIService = GetObject(\"winmgmts:\" _ \r\n"
                + "    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\n"
                + "Set colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n"
                + " For Each objItem in colItems\r\n"
                + "     Wscript.Echo objItem.ProcessorId  \r\n" + "     exit for  ' do the first cpu only! \r\n"
                + "Next                    ";
        File file = null;
        String str = "";
        try {
            file = File.createTempFile("getcpuid", ".vbs");
            // Deletion on exit is a backstop in case the delete below is never reached because of
            // an exception.
            file.deleteOnExit();
            FileWriter fw = new FileWriter( file );
            fw.write(vbsCode);
            fw.close();
            String vbsFileName = file.getName();
            File pathFile = new File( file.getParent() );
            String cmd = "cscript //NoLogo " + vbsFileName;
            // The working directory is set to the temp folder so the bare script name resolves.
            // NoLogo suppresses the banner, so only script output is read.
            Process p = Runtime.getRuntime().exec(cmd, null, pathFile);
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            // Output lines are joined without separators.
            while ((line = input.readLine()) != null)
                str += line;
            input.close();
            file.delete();
        }
        catch (Exception e) {
            // Failures are swallowed; str keeps whatever was read before the failure.
            e.fillInStackTrace();
        }
        if ( str.trim().length() <= 0 || str == null) {
            // A fixed fallback text is used when nothing was read, so the id below is not empty.
            str = "无CPU_ID被读取";
        }
        
        //str就是截取的CPUID.
        String id = str.trim();
        String ms = "00000000";
        if (!id.isEmpty()) {
            // Splits after eight characters and appends two zero groups: "BFEBFBFF000306A9"
            // becomes "BFEBFBFF-000306A9-00000000-00000000".
            String idd = id.substring(0,8);
            String idd1 = id.substring(8);
            String id1 = idd + "-" + idd1;
            String id2 = id1 + "-" + ms + "-" + ms;
            cpuIdCache = id2;
        }
        return cpuIdCache;
    }

    /**
     * Wraps readCpuId to log how long the read took; cached reads return quickly.
     */
    public static String getCpuId() {
    	long begin = System.currentTimeMillis();
    	String ret = readCpuId();
    	long end = System.currentTimeMillis();
    	DebugUtil.debug("......cpu cost time : " + (end-begin) + "ms");
        return ret;
    }
    
	/**
	 * Loads print.dll once, after verifyLibraryFile checks it, using double-checked flags.
	 * PrintData.h() returns dash-separated groups, and each group is cut to its last eight
	 * characters: "123456789A-BB" becomes "3456789A-BB". Any Throwable, including a verification
	 * error or a load failure, sets nativeFailed, and this call and every later one fall back to
	 * getSolarisId.
	 */
	private static String getPrintDllId() {
		if (!nativeFailed) {
			try {
				if (!nativeLoaded) {
					synchronized (nativeLoaded) {
						if (!nativeLoaded) {
							System.load(verifyLibraryFile( "print.dll", "C94D50946F316F9642D64991656F3F58"));
							nativeLoaded = true;
						}
					}
				}
				String md = PrintData.h();
				String[] mdArr = md.split("-");
				// Capacity 35 fits four 8-character groups plus three dashes.
				StringBuffer buff = new StringBuffer(35);
				for( String item : mdArr ) {
					if (buff.length() > 0) {
						buff.append("-");
					}
					if (item.length() > 8) {
						buff.append(item.substring(item.length()-8));
					} else {
						buff.append(item);
					}
				}
				return buff.toString();
			} catch( Throwable e ) {
				nativeFailed = true;
			}
		}
		return getSolarisId();		
	}
	
	/**
	 * The command output is read and discarded; the returned text is the process exit status, such
	 * as "0", which is also logged.
	 */
	private static String getAixId() {
		String str = "";
        try {
            Process p = null;
            Runtime runtime = Runtime.getRuntime();
            p = runtime.exec("uname -m");
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            while (br.readLine() != null) ;
            int retValue = p.waitFor();
            str = retValue + "";
            String errorStr = "Process exitValue: " + retValue;
            DebugUtil.error(errorStr);
        } catch (Throwable e) {
            e.printStackTrace();
            
        }
		return str;
	}
	
	/**
	 * Returns the first line of hostid output; it returns null if there is no output and "" if the
	 * command fails.
	 */
	private static String getSolarisId() {
		String str = "";
        try {
            Process p = null;
            Runtime runtime = Runtime.getRuntime();
            p = runtime.exec("hostid");
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            str = br.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
		return str;
	}	
	
	/**
	 * Returns the first line of "uname -i" output, with the same null and empty results as
	 * getSolarisId.
	 */
	private static String getHpuxId() {
		String str = "";
        try {
            Process p = null;
            Runtime runtime = Runtime.getRuntime();
            p = runtime.exec("uname -i");
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            str = br.readLine();
        } catch (Throwable e) {
            e.printStackTrace();
        }
		return str;
	}
    
    /**
     * Runs a decoded command and keeps the line-ending token of three or more dash-separated
     * alphanumeric groups from each line. For example, a line ending "x: 00-1A-2B-3C-4D-5E" yields
     * "00-1A-2B-3C-4D-5E". It returns null on IOException.
     */
    private static ArrayList readNetworkAdapters() {
        try {
            String line;
            ArrayList netStr = new ArrayList();
            String cmd = RadixCodec4.decodeText("303738833843414677438511255216573159307129499341142376934508");
            Process p = Runtime.getRuntime().exec(cmd);
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String s = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
            Pattern pattern = Pattern.compile(s);
            while ((line = input.readLine()) != null) {
                Matcher m = pattern.matcher(line);
                if (m.find()) { // 只要找到的
                    String str = m.group(0);
                    netStr.add(str);
                }
            }
            input.close();
            if (netStr.isEmpty()) {
                // Adds a placeholder when nothing matched, so a successful read never returns an
                // empty list.
                netStr.add("00-01-02-03-04");
            }
            return netStr;
        } catch (IOException e) {
            System.out.println("Error:" + e);
        }
        return null;
    }
    
    public static BigInteger buildLicenseKey(String locr, String userCode, String isTrial, String license, int dsnCount,
            String dbHash, int version) {
        // Java's % keeps the sign, so a negative version stays negative after reduction.
        version %= RadixCodec4.base58;
        // isTrial comes before userCode here, which differs from the parameter order; a matching
        // key can only be reproduced with this exact field order and the decoded suffix.
        String full = locr + "-" + isTrial + "-" + userCode + "-" + license + "-" + dsnCount + "-" + dbHash + "-" + version + "-" + RadixCodec4.decodeText("14935595739301645148586603120");
        // The hex digest of the joined text is parsed into a BigInteger, which serves as the key.
        String oDig = RadixCodec4.digestHex( full );
        BigInteger num = RadixCodec4.parseHex( oDig );
        return num;
    }
    
    public static BKError fileVerifyError() {
    	return newError(RadixCodec4.decodeText("991912991496289252625716209495854"));
    }
    
    public static BKError serverLicenseError() {
        return newError(RadixCodec4.decodeText("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902"));
    }
    
    public static BKError dongleError() {
        return newError(RadixCodec4.decodeText("371085341123996704862332146189879036976967018301895180713383541043977550234436087854"));
    }
    
    public static BKError dongleDataError() {
        return newError(RadixCodec4.decodeText("371085341123996704862332146189879036976967018300597390455275694977721040178045628462"));
    }
    
    public static BKError sessionError() {
        return newError(RadixCodec4.decodeText("78580601001521382188522928674685394153512813906773276087852846"));
    }
    
    
    public static BKError trialExpiredError() {
        
        return newError("已过试用期，请连接加密狗.");
    }

    public static BKError keyMissingError() {
    	return newError(RadixCodec4.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838"));
    }
    
    public static BKError licenseExpiredError() {
        return newError("软狗已过有效期,请和示例软件集团联系.");
    }
    
    public static BKError decodeError( String key ) {
    	// If parsing throws, num stays null, and "null" is printed and appended to the message.
    	BigInteger num = null;
    	try {
    		num = RadixCodec4.textToBigInt(key);
    	} catch( Throwable e ) {
    		e.printStackTrace();
    	}
    	System.out.println("Err:" + num);
    	return newError(RadixCodec4.decodeText("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") 
    			+ '\n' + num);
    }
    public static BKError licenseCheckError( String message ) {
        return newError(RadixCodec4.decodeText("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966")
        		+'\n'+message);
    }
    public static BKError dsnLimitError( String message ) {
    	return newError("core配置中DSN个数超出注册DSN数."+message);
    }
    public static BKError configMismatchError( String message ) {
        return newError("当前配置与运行环境不符，请和示例软件集团联系。" + message);
    }
    
    /**
     * Clearing the stack trace means the error carries no frames when it is logged or thrown.
     */
    public static BKError newError(String message) {
    	BKError error = new BKError(message);
    	error.setStackTrace(new StackTraceElement[0]);
    	return error;
    }
}
