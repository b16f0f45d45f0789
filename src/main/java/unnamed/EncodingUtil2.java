/*
 * Converts between strings and numbers. It reads base-34 and base-58 digit strings, packs four
 * six-digit hex groups into one 20-character base-34 string, wraps a hash helper, and maps text to
 * and from BigInteger. Its two lookup tables are built at class load by decodeBigString.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class EncodingUtil2 {
	/**
	 * Digit symbols are looked up here by index, from 0 to base minus 1, so conver2Str depends on
	 * this table having at least 34 entries.
	 */
	private static final String[] STR34 = decodeBigString("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");
	
	private static final String[] STR58 = decodeBigString("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
	
	private static int base34 = 34;
	private static BigInteger bigBase34 = new BigInteger(String.valueOf(base34));
	
	public static int base58 = 58;
	private static BigInteger bigBase58 = new BigInteger(String.valueOf(base58));
	
	EncodingUtil2() {
	}
	
	/**
     * 将34进制数字转为int
     * 
     * @param str 34进制数字（包含字母）
     * @return int值
     */
	public static int intValueOf34(String str) {
		int result = 0;
		int len = str.length();
		int n = 0;
		for (int i = 0; i < len; i++){
			char a = str.charAt(i);
			if (a >= '0' && a <= '9')
				n = a - '0';
			else if (a >= 'A' && a <= 'H')
				n = a - 'A' + 10;
			else if (a >= 'J' && a <= 'N')
				n = a - 'J' + 18;
			else if (a >= 'P' && a <= 'Z')
				n = a - 'P' + 23;
			// The int accumulator wraps with no error once the value passes the int range;
			// valueOf34 does the same arithmetic in BigInteger.
			result = result * 34 + n;
		}
		return result;
	}
	
	/**
     * 将34进制数字转为BigInteger
     * 
     * @param str 34进制数字（包含字母）
     * @return 转换后的BigInteger
     */
	public static BigInteger valueOf34(String str) {
		int len = str.length();
		int n = 0;
		BigInteger result = BigInteger.ZERO;
		for (int i = 0; i < len; i++) {
			char a = str.charAt(i);
			if ((a >= '0') && (a <= '9'))
				n = a - '0';
			else if ((a >= 'A') && (a <= 'H'))
				n = a - 'A' + 10;
			else if ((a >= 'J') && (a <= 'N'))
				n = a - 'J' + 18;
			else if ((a >= 'P') && (a <= 'Z'))
				n = a - 'P' + 23;

			result = result.multiply(bigBase34).add(BigInteger.valueOf(n));
		}

		return result;
	}
	
	/**
	 * 将58进制转换为10进制 .
	 *
	 * @param str 58进制数字（包含字母）
	 * @return 转换后的BigInteger格式10进制.
	 */
	public static BigInteger valueOf58(String str) {
		int len = str.length();
		int n = 0;
		BigInteger result = BigInteger.ZERO;
		for (int i = 0; i < len; i++) {
			char a = str.charAt(i);
			if (a >= '0' && a <= '9')
				n = a - '0';
			else if (a >= 'A' && a <= 'H')
				n = a - 'A' + 10;
			else if (a >= 'J' && a <= 'N')
				n = a - 'J' + 18;
			else if (a >= 'P' && a <= 'Z')
				n = a - 'P' + 23;
			else if (a >= 'a' && a <= 'k')
				n = a - 'a' + 34;
			else if (a >= 'm' && a <= 'n')
				n = a - 'm' + 45;
			else if (a >= 'p' && a <= 'z')
				n = a - 'p' + 47;
			result = result.multiply(bigBase58).add(BigInteger.valueOf(n));
		}
		return result;
	}
	
	/**
     * 将整数转为34进制字符串
     * 
     * @param m 整数
     * @return 34进制字符串
     */
	private static String conver2Str(int m) {
		String rtn = "";
		int tmpN = m;

		// Zero or a negative input never enters the loop and yields an empty string. Digits are
		// produced least significant first and prepended; for 35 the remainders are 1 and then 1,
		// so both digits come from STR34[1].
		while (tmpN > 0) {
			int tmpX = tmpN % base34;
			rtn = STR34[tmpX] + rtn;
			tmpN = (tmpN - tmpX) / base34;
		}
		return rtn;
	}
	
	/**
     * 取字符串末5位，不足5位时左补0
     * 
     * @param lice 字符串
     * @param num 未使用
     * @return 5位字符串
     */
     private static String fillStr(String lice, int num) {
        int s1Len = lice.length();
        // Keeps only the last five characters, or left-pads with '0'. For example, "ABC" becomes
        // "00ABC" and "1234567" becomes "34567".
        if (s1Len > 5) {
            lice = lice.substring(s1Len - 5);
        } else if (s1Len < 5) {
            lice = StringUtil.repeat("0", 5 - s1Len) + lice;
        }

        return lice;
    }

    /**
     * 将16进制串的4段各6位转为各5位的34进制串并拼接
     * 
     * @param key 16进制串
     * @return 转换后20位的字符串
     */
    public static String encodeHexChunks(String key) {
        // The key must be at least 27 characters long, with six hex digits at offsets 0, 7, 14 and
        // 21 and one separator character between groups. Six hex digits are at most 16777215,
        // which is below 34^5 = 45435424, so each group fits in five base-34 digits and fillStr
        // only ever pads.
        String s1 = key.substring(0, 6);
        String rtn = fillStr(conver2Str(Integer.parseInt(s1, 16)), 5);
        
        String s2 = key.substring(7, 13);
        rtn += fillStr(conver2Str(Integer.parseInt(s2, 16)), 5);
        
        String s3 = key.substring(14, 20);
        rtn += fillStr(conver2Str(Integer.parseInt(s3, 16)), 5);
        
        String s4 = key.substring(21, 27);
        rtn += fillStr(conver2Str(Integer.parseInt(s4, 16)), 5);
        
        return rtn;
    }

    /**
     * 将16进制字符串转为BigInteger
     * 
     * @param target 16进制字符串
     * @return BigInteger
     */
    public static BigInteger converHEX16(String target) {
        return new BigInteger(target, 16);
    }

    /**
     * 将源字符串转为16进制安全散列串
     * 
     * @param target 源字符串
     * @return 16进制安全散列串
     */
    public static String converGMAC(String target) {
        try {
            // Both checked exceptions are rethrown through BKException.dealEx, so callers do not
            // have to declare them.
            return ByteUtil.security2HexString(target);
        } catch (NoSuchAlgorithmException e) {
            throw BKException.dealEx(e);
        } catch (UnsupportedEncodingException e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * 通用工具-转换字符长值.
     *
     * @param target UTF-8大数字符串
     * @return UTF-8字符串
     */
    public static String decodeBigString(String target) {
        // A malformed decimal string throws NumberFormatException here, before the try block, so
        // that error is not passed through dealEx.
        BigInteger value = new BigInteger(target);
        try {
            return bigIntegerToString(value);
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }
	
    /**
     * 转换算法，字符转大数
     * 
     * @param target UTF-8字符串
     * @return 10进制大数
     */
    public static BigInteger stringToBigInteger(String target) throws UnsupportedEncodingException {
        // The leading "0" becomes the first byte (0x30), which is positive, so the number is
        // non-negative and no leading zero byte is lost; bigIntegerToString drops that character
        // again.
        return new BigInteger(("0" + target).getBytes("UTF-8"));
    }

    /**
     * 转换算法，大数转字符
     * 
     * @param target BigInteger
     * @return UTF-8字符串
     */
    public static String bigIntegerToString(BigInteger target) {
        try {
            String rtn = new String(target.toByteArray(), "UTF-8");
            // substring(1) removes the "0" prefix added by stringToBigInteger, so the two methods
            // round-trip.
            return rtn.substring(1);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    
    /**
     * 不声明受检异常而重新抛出
     * 
     * @param throwable Java异常
     * @return 不会返回
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Because of generic erasure, the cast is not checked, so a checked exception escapes
        // without being declared. The return type only lets callers write throw sneakyThrow(e).
        throw (T) throwable;
    }
}
