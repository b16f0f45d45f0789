/*
 * Builds machine fingerprints for licensing, checks a bundled library against a hash, derives
 * license numbers and creates stackless license errors. getMacAddresses and getSystemFingerprint
 * both branch on the operating system name and choose an identifier source. The first branch
 * combines a CPU id from a temporary script with adapter ids parsed from command output. Linux
 * uses a native library with hostid as fallback, and the other systems run uname or hostid.
 * getMacAddresses hashes each identifier into 20 base-34 characters; buildLicenseNumber hashes the
 * joined license fields into a BigInteger. Static fields cache the CPU id and the native-library
 * state across calls.
 */
package com.vellelia.myerp.mid.BillMidLib;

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

final class MBillOperation$LicenseUtil {
	/**
	 * Once set, nativeLoadFailed sends every later getNativeId call straight to hostid.
	 */
	private static Boolean nativeLoaded = false;
	
	private static Boolean nativeLoadFailed = false;
	
	// 缓存CPUID ( 从缓存中读取 避免重复读取产生的大量进程 )
	private static String cpuIdCache = "";
	
	//获取 网卡特征 
	public static ArrayList getMacAddresses(){
		//最终返回值
		ArrayList res = new ArrayList();
		//当前操作系统名
		String currentOS = System.getProperty( MBillOperation$IntStringConvertor.decodeNumericString("3490134879492992357") ).toLowerCase();
		String operation = currentOS.toUpperCase( Locale.ENGLISH );
		DebugUtil.debug( "os.name:" + currentOS );
		DebugUtil.debug( "operation:" + operation );
		if ( currentOS.contains( MBillOperation$IntStringConvertor.decodeNumericString("3492375958901454707") ) ) {
			//得到网卡标识和CPUID
			ArrayList aids = getNetworkAdapterIds();
			for( int i = 0; i < aids.size(); i++ ){
				// One entry per adapter id, each the hash of "cpuid-adapter" shortened to 20
				// base-34 characters.
				res.add( MBillOperation$IntStringConvertor.hexGroupsToBase34( MBillOperation$IntStringConvertor.toSecurityHex( getCpuId() + "-" + aids.get( i ) ) ) );
			}
		} else if ( currentOS.contains( "linux" ) ) {
			// The remaining branches add exactly one entry and use the fixed suffix
			// "00-01-02-03-04" in place of an adapter id, the same placeholder
			// getNetworkAdapterIds uses when it finds none.
			res.add( MBillOperation$IntStringConvertor.hexGroupsToBase34( MBillOperation$IntStringConvertor.toSecurityHex( getNativeId() + "-" + "00-01-02-03-04" ) ) );
        } else if( operation.indexOf("AIX") != -1 ) {
        	res.add( MBillOperation$IntStringConvertor.hexGroupsToBase34( MBillOperation$IntStringConvertor.toSecurityHex( getUnameMachine() + "-" + "00-01-02-03-04" ) ) );
        } else if( currentOS.contains( "sunos" ) ){
        	res.add( MBillOperation$IntStringConvertor.hexGroupsToBase34( MBillOperation$IntStringConvertor.toSecurityHex( getHostId() + "-" + "00-01-02-03-04" ) ) );
		} else if( currentOS.contains( "hp-ux" ) ){
			res.add( MBillOperation$IntStringConvertor.hexGroupsToBase34( MBillOperation$IntStringConvertor.toSecurityHex( getUnameHardware() + "-" + "00-01-02-03-04" ) ) );
		} else throw new BKError( "不支持的操作系统:" + currentOS + "," + operation );
		return res;
	}
	
	/**
	 * Returns the same identifiers as plain text, without hashing. An unrecognized system returns
	 * "".
	 */
	public static String getSystemFingerprint() {
		//操作系统类型
		//当前操作系统名  
		String currentOS = System.getProperty(MBillOperation$IntStringConvertor.decodeNumericString("3490134879492992357")).toLowerCase();  
        String operation = currentOS.toUpperCase(Locale.ENGLISH);  
        String res  = "";  
           
        if (currentOS.contains(MBillOperation$IntStringConvertor.decodeNumericString("3492375958901454707"))) {
        	
            //得到CPUID和网卡标识
        	res = "cpu:" + getCpuId() + "-";  
            ArrayList aids = getNetworkAdapterIds();  
            // The id already ends in "-", so CPU id X with adapters A and B gives "cpu:X--A-B".
            for(int i=0;i<aids.size(); i++) res = res  + "-" + aids.get(i);
            
        } else if (currentOS.contains("linux")) {
        	res = "cpu:" + getNativeId() + "-" + "00-01-02-03-04";
        } else if( operation.indexOf("AIX") != -1 ) {
        	//AIX下通过 uname -m 得到标识 
        	res = getUnameMachine() + "-" + "00-01-02-03-04";
        } else if( currentOS.contains("sunos") ){
        	//Solaris下得到CPUID( hostid )
        	res = "cpu:" + getHostId() + "-" + "00-01-02-03-04";
		} else if( currentOS.contains("hp-ux") ){
			//HP-UX下得到CPUID( uname -i )
			res = "cpu:" + getUnameHardware() + "-" + "00-01-02-03-04";
		} 
		return res;
	}
	
    /**
     * Looks in WEB-INF/lib, then WEB-INF/classes, under the server path. A file missing from both
     * places, or a case-sensitive hash mismatch, throws the library check error. Otherwise it
     * returns the canonical path, which getNativeId passes to System.load.
     */
    public static String checkLibraryFile(String libFileName, String hash) throws IOException, NoSuchAlgorithmException{
		String file = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "lib" + File.separator + libFileName;
		File f = new File( file );
		if (!f.exists()) {
			file = SPM.getServerPath() + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + libFileName;
			f = new File( file );
			if (!f.exists()) {
				throw createLibraryCheckError();
			}
		}
		byte[] bytes = FileUtil.readFile( f );
		if( !hash.equals(ByteUtil.security2HexString( bytes )) ){
			throw createLibraryCheckError();
		}
		return f.getCanonicalPath(); 
    }
    
    //获得CPUid卡信息
    private static String readCpuId()  {
		if (!cpuIdCache.isEmpty()) {
			return cpuIdCache;
		}
		String res = "";
		File file = null;
		try {
			// The script is run by name with the temp directory as working directory; deleteOnExit
			// covers runs that stop before the explicit delete.
			file = File.createTempFile( "getcpuid", ".vbs" );
			file.deleteOnExit();
			FileWriter fw = new java.io.FileWriter( file );

			String vbs = "On Error Resume Next \r\n\r\n"
					+ "strComputer = \".\"  \r\n"
					+ "Set objWMIService = GetObject(\"winmgmts:\" _ \r\n"
					+ "    & \"{impersonationLevel=impersonate}!\\\\\" & strComputer & \"\\root\\cimv2\") \r\n"
					+ "Set colItems = objWMIService.ExecQuery(\"Select * from Win32_Processor\")  \r\n"
					+ " For Each objItem in colItems\r\n" + "     Wscript.Echo objItem.ProcessorId  \r\n"
					+ "     exit for  ' do the first cpu only! \r\n" + "Next                    ";

			fw.write( vbs );
			fw.close();
			String name = file.getName();
			File t = new File( file.getParent() );

			//windows 下调用vbs脚本获得CPUID
			Process process = Runtime.getRuntime().exec( "cscript //NoLogo " + name, null, t );
			BufferedReader input = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
			String line;
			// Output lines are joined with no separator.
			while ( ( line = input.readLine() ) != null ) {
				res = res + line;
			}
			input.close();
			// 删除临时文件
			file.delete();
		} catch ( Exception ex ) {
			// On any failure, res keeps whatever was read so far and, if blank, gets the fallback
			// text below.
			ex.fillInStackTrace();
		}
		if ( res.trim().length() <= 0 || res == null ) {
			res = "无CPU_ID被读取";
		}
		// Output of one to seven characters makes substring(0, 8) throw. Example:
		// "ABCDEFGH12345678" becomes "ABCDEFGH-12345678-00000000-00000000".
		String resCpuId = res.trim();
		String res0 = "00000000";
		String res1 = "00000000";
		if (!resCpuId.isEmpty()) {
			String resCpuIdM = resCpuId.substring(0,8);
			String resCpuIdL = resCpuId.substring(8);
			cpuIdCache = resCpuIdM + "-" + resCpuIdL + "-" + res0 + "-" + res1;
		}
		return cpuIdCache;
    }
     
	//获得CPUID并记录耗时
    public static String getCpuId() {
    	long cpuTime = System.currentTimeMillis();
                                                                           
    	String resCpuId = readCpuId();
  
    	long endTime = System.currentTimeMillis();
    	DebugUtil.debug("......cpu cost time : " + (endTime - cpuTime) + "ms");
    	
    	return resCpuId;
    }
    
    //通过本地库获得标识, 失败后改用 hostid
    private static String getNativeId(){
    	// The library is loaded at most once and only after its hash check. PrintData.h() is split
    	// on "-", each part is cut to its last 8 characters and the parts are rejoined. Example:
    	// "123456789AB-CD" gives "456789AB-CD". Any Throwable sets nativeLoadFailed and falls back
    	// to hostid.
    	String id = "";    
		if(!nativeLoadFailed){
			try{
	    		if (!nativeLoaded) {
	    			synchronized (nativeLoaded) {
	    				if (!nativeLoaded) {
    						String path = checkLibraryFile("print.dll", "C94D50946F316F9642D64991656F3F58");
    						System.load(path);
    						nativeLoaded = true;
	    				}
	    			}
	    		}
				String s = PrintData.h();
				String[] str = s.split("-");
				// Initial capacity only; four 8-character parts plus three dashes come to 35.
				StringBuffer sb = new StringBuffer(35);
				for(String ss: str){
					if(sb.length() > 0) sb.append("-");
					sb.append(ss.length() > 8 ? ss.substring(ss.length() - 8): ss);
				}
				id = sb.toString();
			}catch(Throwable e){
				nativeLoadFailed = true;
				id = getHostId();
			}
		}else{
			id = getHostId();
		}
        return id;
    }
    
    //执行 uname -m, 返回其退出码
    private static String getUnameMachine(){
        String str = "";
        try {
        		Runtime rt = Runtime.getRuntime();
        		String uname = "uname -m";
                // Output is drained before waitFor so the child cannot block on a full pipe. The
                // exit code text, such as "0", is also logged at error level; a failure returns
                // "".
                Process process = rt.exec(uname);
                InputStream is = process.getInputStream();
                InputStreamReader ir = new InputStreamReader(is);
                BufferedReader in = new BufferedReader(ir);
                while ((in.readLine()) != null);
                str = process.waitFor() + "";
                DebugUtil.error("Process exitValue: " + str);
        } catch (Throwable e) {
                e.printStackTrace();
        } 
        return str;
    }
    
    private static String getHostId(){
    	String str = "";
    	try{
    		Runtime rt = Runtime.getRuntime();
    		String hostId = "hostid";
    		Process process = rt.exec(hostId);
    		InputStream is = process.getInputStream();
    		InputStreamReader ir = new InputStreamReader(is);
    		BufferedReader in = new BufferedReader(ir);
    		// readLine gives null if the command prints nothing; joined into a string, that
    		// becomes "null".
    		str = in.readLine();
    	}catch(Throwable e){
    		e.printStackTrace();
    	}
    	return str;
    }
    
    private static String getUnameHardware(){
        String str = "";
        try {
        		Runtime rt = Runtime.getRuntime();
        		String unameHardware = "uname -i";
        		Process process = rt.exec(unameHardware);
        		InputStream is = process.getInputStream();
        		InputStreamReader ir = new InputStreamReader(is);
        		BufferedReader in = new BufferedReader(ir);
        		// Returns the first output line, null if there is none, or "" after an exception.
        		str = in.readLine();
        } catch (Throwable e) {
                e.printStackTrace();
        } 
        return str;
    }
    
    //获得MAC卡信息 
  	private static ArrayList getNetworkAdapterIds() {
        ArrayList res = new ArrayList();
		try {
			// 执行命令并读取其输出
			String cmd = MBillOperation$IntStringConvertor.decodeNumericString("303738833843414677438511255216573159307129499341142376934508");
                Process proc = Runtime.getRuntime().exec( cmd );
                BufferedReader buffer = new BufferedReader( new InputStreamReader( proc.getInputStream() ) );
                
                String line = "";
                //获得MAC地址 		例如	3A-8A-8B-5C-00-1F
                String macAddrRPattern = "[A-z0-9]+[-][A-z0-9]+[-][A-z0-9]+([-][A-z0-9]+)+$";
                Pattern macPattern = Pattern.compile ( macAddrRPattern );  
                while( ( line = buffer.readLine() ) != null ){
                	Matcher mat = macPattern.matcher (line );  
                	if( mat.find() ) res.add(mat.group(0));
                }
                buffer.close();
                //如果没有读取到MAC地址
		if( res.isEmpty() ) res.add( "00-01-02-03-04" );
        } catch( IOException e ) {
                System.out.println( "Error:" + e );
                // Callers receive null on IOException.
                return null;
        }
		return res;
    }
	
	//生成 本系统授权码
	public static BigInteger buildLicenseNumber(String currentMacBase34,
			String currentDateBase34, 
			String currentCpuBase34, 
			String currentAppServerBase34,
			int currentVersion, 
			String currentSN34,
			int limit){
		// Java's % keeps the sign: 60 gives 2 and -3 gives -3.
		int mod = limit%MBillOperation$IntStringConvertor.modulus;
		// The join order puts the CPU id before the date, unlike the parameter order; any change
		// to the order or the separators changes the hash and so the license number.
		String toHexBase62 = currentMacBase34 + "-"        //MAC的地址 Base34 
				+ currentCpuBase34 + "-"     //cpu标识 ( cpuid , uname , hostid ) Base34
				+ currentDateBase34 + "-"  //软件创建日期 (YYYYMMdd) Base34
				+ currentAppServerBase34 + "-" //应用服务器标识 Base34
				+ currentVersion + "-"          //授权版本
				+ currentSN34 + "-"  //序列号 
				+ mod + "-" 
				+ MBillOperation$IntStringConvertor.decodeNumericString( "14935595739301645148586603120" );
		return MBillOperation$IntStringConvertor.hexToBigInteger(MBillOperation$IntStringConvertor.toSecurityHex(toHexBase62));
	}

	public static BKError createLibraryCheckError() {
		// Each message is decoded at run time and carries no stack trace.
		return createErrorNoStack( MBillOperation$IntStringConvertor.decodeNumericString("991912991496289252625716209495854") );
	}
	
    public static BKError createLicenseStateError() {
		return createErrorNoStack( MBillOperation$IntStringConvertor.decodeNumericString("47241395767624238200472805683241932994521281881903749575106254053675062691982471198182579043322762683574684933951558453607343315863788698020889295679072747782120499105401902") );
	}
    
    public static BKError createLicenseKeyError() {
		return createErrorNoStack( MBillOperation$IntStringConvertor.decodeNumericString("371085341123996704862332146189879036976967018301895180713383541043977550234436087854") );
	}
    
    public static BKError createLicenseDateError() {
		return createErrorNoStack( MBillOperation$IntStringConvertor.decodeNumericString("371085341123996704862332146189879036976967018300597390455275694977721040178045628462") );
	}

    public static BKError createLicenseVersionError() {
		return createErrorNoStack( MBillOperation$IntStringConvertor.decodeNumericString("78580601001521382188522928674685394153512813906773276087852846") );
	}
    
    public static BKError createHardwareKeyError(){
    	return createErrorNoStack( "已过试用期，请连接加密狗." );
    }
    
    public static BKError createSoftKeyError() {
		return createErrorNoStack( MBillOperation$IntStringConvertor.decodeNumericString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") );
	}
    
    public static BKError createSoftKeyExpiredError() {
		return createErrorNoStack( "软狗已过有效期,请和示例软件公司联系." );
	}
    
    public static BKError createDecodeError(String err) {
    	BigInteger b = null;
		try {
			// The text is sent as a decimal number, so it shows as digits; if encoding fails, b
			// stays null and "null" is appended.
			b = MBillOperation$IntStringConvertor.encodeUtf8BigInteger(err);
		} catch (Throwable e) {
			e.printStackTrace();
		}
    	System.out.println("Err:" + b);
		// Uses the same message literal as createSoftKeyError, followed by the encoded number.
		return createErrorNoStack( MBillOperation$IntStringConvertor.decodeNumericString("167848349211753247412929799839275079182937581276045218423832560633745553439344982961341051571052190286609052767382144093956185850874579278289224920769271937838") + "\n" + b);
	}
    
    public static BKError createHashMismatchError(String file) {
    	return createErrorNoStack( MBillOperation$IntStringConvertor.decodeNumericString("223073421497646274326047181428075501344275247859171218592663901899976979359730590355543882085349017317159856841304175402752547933991475154988674931029006076204462533793963067183989316701719345966") + "\n" + file);
	}
    
    public static BKError createDsnLimitError(String dsnName){
    	return createErrorNoStack("core配置中DSN个数超出注册DSN数." + dsnName);
    }
    
    public static BKError createEnvironmentMismatchError(String download){
    	return createErrorNoStack("当前配置与运行环境不符，请和示例软件公司联系。" + download);
    }
    
    // 创建不带堆栈信息的错误
    public static BKError createErrorNoStack(String err) {
    	BKError errNoStack = new BKError(err);
    	// With an empty trace, printing the error shows only its message.
    	errNoStack.setStackTrace(new StackTraceElement[0]);
		return errNoStack;
	}
}
