package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

// 各种整数进制表示法之间的相互转换 ( 16进制 + 34进制 + 10进制 )
public final class MBillOperation$IntStringConvertor {

	static {
		//解码 字母表 
		final String zm = decodeNumericString("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802");
		// Each space-separated piece is one digit; toBase34 indexes it by a remainder modulo 34,
		// so at least 34 pieces are needed.
		alphabet = zm.split( " " );
		
		// 结果未使用
		decodeNumericString("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split( " " );
	}
	
	// 34进制的字母表
	private static final String[] alphabet;
		
	private static int base = 34;
	private static BigInteger baseBig = new BigInteger(String.valueOf( base ));
	
	/**
	 * Public and not final; it is the radix of parseBase58Big and also reduces the limit in the
	 * license number.
	 */
	public static int modulus = 58;
	private static BigInteger modulusBig = new BigInteger(String.valueOf( modulus ));
	
	MBillOperation$IntStringConvertor() {}
	
	// --------- 34进制相关 --------------
	
	// 把整数转换为34进制表示
	private static String toBase34(int i){
		// Digits come out least significant first and are prepended; zero or negative input yields
		// an empty string. Example: 35 gives remainder 1, then (35-1)/34 = 1 gives remainder 1
		// again, so two digits alphabet[1]+alphabet[1].
		String res = "";
		int trash;
		for( int remain = i; remain > 0; remain = ( remain - trash )/base)
			res = alphabet[trash = remain % base] + res;
		return res;
	}
	
	// 把34进制转换为 10进制 ( 无法识别的字符沿用上一位的值 )
	public static int parseBase34(String s){		
        // Digit values: 0-9 are 0-9, A-H are 10-17, J-N are 18-22, P-Z are 23-33. Example: "1A"
        // gives 1*34+10 = 44. Six digits always fit in an int; longer input can pass the int
        // range.
        int len = s.length(), v = 0, digit = 0;
        char c;  
        int i;
        for(i = 0; i<len; i++){
                if( (c = s.charAt(i)) >= '0' && c <= '9' ) digit = c - '0';
                else if( c >= 'A' && c <= 'H' ) digit = c - 'A' + 10;
                else if( c >= 'J' && c <= 'N' ) digit = c - 'J' + 18;
                else if( c >= 'P' && c <= 'Z' ) digit = c - 'P' + 23;
                v = v * 34 + digit;
        }
		return v;
	}
	
	/**
	 * Same digit mapping as parseBase34, but with no range limit.
	 */
	public static BigInteger parseBase34Big( String s ){		
		int len = s.length();
        char c;
        BigInteger v = BigInteger.ZERO;
        int digit = 0;
        for( int i = 0; i < len; i++ ){
                if( (c = s.charAt(i)) >= '0' && c <= '9' ) digit = c - '0';
                else if( c >= 'A' && c <= 'H' ) digit = c - 'A' + 10;
                else if( c >= 'J' && c <= 'N' ) digit = c - 'J' + 18;
                else if( c >= 'P' && c <= 'Z' ) digit = c - 'P' + 23;
                v = v.multiply( baseBig ).add( BigInteger.valueOf( digit ) );
        }
		return v;
	}
	
	/**
	 * Adds a-k as 34-44, m-n as 45-46 and p-z as 47-57 in radix 58. Example: "a0" gives 34*58+0 =
	 * 1972.
	 */
	public static BigInteger parseBase58Big( String s ){		
		int len = s.length();
        char c;
        BigInteger v = BigInteger.ZERO;
        int digit = 0;
        for( int i = 0; i < len; i++ ){
        		if( (c = s.charAt( i )) >= '0' && c <= '9' ) digit = c - '0';
        		else if( c >= 'A' && c <= 'H' ) digit = c - 'A' + 10;
        		else if( c >= 'J' && c <= 'N' ) digit = c - 'J' + 18;
        		else if( c >= 'P' && c <= 'Z' ) digit = c - 'P' + 23;
        		else if( c >= 'a' && c <= 'k' ) digit = c - 'a' + 34;
        		else if( c >= 'm' && c <= 'n' ) digit = c - 'm' + 45;
        		else if( c >= 'p' && c <= 'z' ) digit = c - 'p' + 47;
        		v = v.multiply( modulusBig ).add( BigInteger.valueOf( digit ) );
        }
		return v;
	}

	/**
	 * Example: "ABCDEFG" becomes "CDEFG" and "12" becomes "00012"; padding uses the character '0',
	 * not an alphabet entry.
	 */
	private static String fitToFiveChars(String s, int i) {
		int len = s.length();
		
		//长度>5 取末五位 ; 长度<5 补零  
		if( len > 5 ) s = s.substring(len - 5);
		else if( len < 5 ) s = StringUtil.repeat( "0", 5 - len ) + s;
		return s;
	}

	// 把16进制转成 34
	public static String hexGroupsToBase34(String s){
		// Needs at least 27 characters: four 6-digit hex groups at offsets 0, 7, 14 and 21, with
		// the characters at 6, 13 and 20 skipped. Each group is at most 0xFFFFFF = 16,777,215,
		// which is below 34^5 = 45,435,424, so it needs at most five digits and is only ever
		// padded. The result is always 20 characters.
		String res0 = fitToFiveChars(toBase34(Integer.parseInt(s.substring(0, 6), 16)),5);
		String res1 = fitToFiveChars(toBase34(Integer.parseInt(s.substring(7, 13), 16)),5);
		String res2 = fitToFiveChars(toBase34(Integer.parseInt(s.substring(14, 20), 16)),5);
		String res3 = fitToFiveChars(toBase34(Integer.parseInt(s.substring(21, 27), 16)),5);
		return res0 + res1 + res2 + res3;
	}
		
	//---------------- 16进制转换相关 ----------------------------

	public static BigInteger hexToBigInteger( String s ){
		// Non-hex input throws NumberFormatException.
		return new BigInteger( s, 16 );
	}
	
	//Security加密 + 16进制编码
	public static String toSecurityHex( String s ){
		// Checked exceptions are turned into what BKException.dealEx returns, which is thrown.
		try{
			return ByteUtil.security2HexString( s ); 
		}catch(NoSuchAlgorithmException e){
			throw BKException.dealEx( e ); 
		}catch(UnsupportedEncodingException e){
			throw BKException.dealEx( e );
		}
	}
	
	//---------------- 10进制转换相关 ----------------------------
	
	// 解码以10进制数值表示的 UTF-8 字节数组
	public static String decodeNumericString( String s ){
		// A malformed decimal string throws NumberFormatException here, outside the try, so it is
		// not passed through dealEx.
		BigInteger bi = new BigInteger(s);
		try {
			return bigIntegerToString( bi );
		} catch ( Throwable e ) {
			throw BKException.dealEx( e );
		}
	}
	
	// 把字符串 ( 前置 "0" ) 的 UTF-8 字节数组编码为 BigInteger
	@SuppressWarnings("unused")
	public static BigInteger encodeUtf8BigInteger( String s ) throws UnsupportedEncodingException{
		// The leading "0" makes the first byte 0x30, so the BigInteger is positive and toByteArray
		// gives back the same bytes with no extra sign byte.
		byte[] bytes = ( "0" + s ).getBytes( "UTF-8" );
		BigInteger n = new BigInteger( bytes );
		return n;
	}
	
	//把BigInteger转成字符串表示
	public static String bigIntegerToString( BigInteger in ) {
		byte[] bytes = in.toByteArray();
		String utf8String = null;
		try {
			utf8String = new String( bytes, "UTF-8" );
		} catch ( Throwable e ) {
			// Rethrows the checked exception without declaring it; the throw statement never
			// completes normally.
			throw sneakyThrow( e );
		}
		// Drops the marker character that encodeUtf8BigInteger prepends.
		String str = utf8String.substring( 1 );
		return str;
	}
	
	// 不经包装地重新抛出异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
		throw (T) thrown;
	}
	
}
