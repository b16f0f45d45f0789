package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class NumericCodec {
	NumericCodec() {}
	/**
	 * Split on spaces. toBase34 indexes it with remainders 0 to 33, so it needs at least 34
	 * entries.
	 */
	private static final String[] digitTable = decodeString("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");

	static {
		decodeString("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
	}

	private static int radix34 = 34;
	private static BigInteger bigRadix34 = new BigInteger(String.valueOf(radix34));//用于计算
	public static int radix58 = 58;
	private static BigInteger bigRadix58 = new BigInteger(String.valueOf(radix58));//用于计算

	/**
	 * Repeatedly takes the remainder by 34 and prepends that entry of digitTable. 67 gives
	 * remainders 33 and then 1, so the result is digitTable[1] followed by digitTable[33]. Zero or
	 * negative input returns "".
	 */
	private static String toBase34(int code) {
		String result = "";
		int rest = code;
		while(rest > 0){
			int remain = rest % 34;
			result = digitTable[remain] + result;
			rest = (rest - remain) / 34;
		}
		return result;
	}

	/**
	 * Folds the digits left to right as result*34+digit. For "1Z", 'Z' is 90-80+23=33, so the
	 * value is 1*34+33=67. Since 34^6 is 1544804416, strings of seven or more digits can overflow
	 * int; decodeBigBase34 keeps exact values.
	 */
	public static int decodeBase34(String s) {
		int result = 0;
		int len = s.length();
		int index = 0;
		int digit = 0;
		while(index < len) {
			char ch = s.charAt(index);
			if (ch >= '0' && ch <= '9') { // 0-9
				digit = ch - 48;
			} else if (ch >= 'A' && ch <= 'H') { // A-H
				digit = (ch - 65) + 10;
			} else if (ch >= 'J' && ch <= 'N') { // J-N
				digit = (ch - 74) + 18;
			} else if (ch >= 'P' && ch <= 'Z') { // P-Z
				digit = (ch - 80) + 23; // 因为前面缺少两个字母 
			}

			result = result * 34 + digit;
			++index;
		}
		return result;
	}

	public static BigInteger decodeBigBase34(String s) {
		BigInteger result = BigInteger.ZERO;
		int len = s.length();
		int index = 0;
		int digit = 0;
		while(index < len) {
			char ch = s.charAt(index);
			// 0-9 A-Z 共34个(没有 I/O)
			if (ch >= '0' && ch <= '9') { 
				digit = ch - 48;
			} else if (ch >= 'A' && ch <= 'H') {
				digit = (ch - 65) + 10;
			} else if (ch >= 'J' && ch <= 'N') {
				digit = (ch - 74) + 18;
			} else if (ch >= 'P' && ch <= 'Z') {
				digit = (ch - 80) + 23;
			}

			result = result.multiply(bigRadix34).add(BigInteger.valueOf((long)digit));
			++index;
		}
		return result;
	}

	/**
	 * Capitals keep their base-34 values and lowercase continues from 34, so 'a' is 34 and 'z' is
	 * 57, and "1z" is 58+57=115.
	 */
	public static BigInteger decodeBigBase58(String s) {
		BigInteger result = BigInteger.ZERO;
		int len = s.length();
		int index = 0;
		int digit = 0;
		while(index < len) {
			char ch = s.charAt(index);
			// 0-9 A-Z a-z 共58个(没有 I/O/l/o)
			if (ch >= '0' && ch <= '9') {
				digit = ch - 48;
			} else if (ch >= 'A' && ch <= 'H') {
				digit = (ch - 65) + 10;
			} else if (ch >= 'J' && ch <= 'N') {
				digit = (ch - 74) + 18;
			} else if (ch >= 'P' && ch <= 'Z') {
				digit = (ch - 80) + 23;
			} else if (ch >= 'a' && ch <= 'k') {
				digit = (ch - 97) + 34;
			} else if (ch >= 'm' && ch <= 'n') {
				digit = (ch - 109) + 45;
			} else if (ch >= 'p' && ch <= 'z') {
				digit = (ch - 112) + 47;
			} 

			result = result.multiply(bigRadix58).add(BigInteger.valueOf((long)digit));
			++index;
		}
		return result;
	}

	/**
	 * Right-aligns to five characters: longer input keeps its last five, and shorter input is
	 * left-padded with "0".
	 */
	private static String padTo5(String s, int size) {
		int len = s.length();
		if (len > 5) {
			s = s.substring(len - 5);
		} else if (len < 5) {
			s = StringUtil.repeat("0", 5 - len) + s;
		}

		return s;
	}

	// 取四段 6 位十六进制数，各转为 5 位 34 进制后拼接
	public static String encodeHexBlocks(String s) {
		// Reads hex at offsets 0, 7, 14 and 21, skipping one separator character between blocks,
		// so s needs at least 27 characters. The largest block, 0xFFFFFF = 16777215, is below 34^5
		// = 45435424, so it needs at most five base-34 digits.
		String firstFiveRet = padTo5(toBase34(Integer.parseInt(s.substring(0, 6), 16)), 5);
		String secondFiveRet = padTo5(toBase34(Integer.parseInt(s.substring(7, 13), 16)), 5);
		String thirdFiveRet =  padTo5(toBase34(Integer.parseInt(s.substring(14, 20), 16)), 5);
		String fourthFiveRet = padTo5(toBase34(Integer.parseInt(s.substring(21, 27), 16)), 5);
		return firstFiveRet + secondFiveRet + thirdFiveRet + fourthFiveRet;
	}

	public static BigInteger hexToBigInteger(String s){
		BigInteger ret = new BigInteger(s, 16);
		return ret;
	}

	public static String securityHash(String s) { 
		try {
			return ByteUtil.security2HexString(s);
		
		} catch (NoSuchAlgorithmException ex) {
			throw BKException.dealEx(ex);
		
		} catch (UnsupportedEncodingException ex) {
			throw BKException.dealEx(ex);
		}
	}

	public static String decodeString(String s) { 
		String result = null;
		BigInteger number = new BigInteger(s);
		try {
			result = bigIntegerToString(number);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
		return result;
	}

	/**
	 * The leading "0" is byte 0x30, whose top bit is clear, so the number is positive and keeps
	 * every byte. "A" gives bytes 0x30 0x41, which is 12353.
	 */
	public static BigInteger encodeUtf8Big(String s) throws UnsupportedEncodingException {
		byte[] bytes = ("0" + s).getBytes("UTF-8");
		return new BigInteger(bytes);
	}
	
	// number -> string
	public static String bigIntegerToString(BigInteger dt) { 
		try {
			String text = new String(dt.toByteArray(), "UTF-8");
			return text.substring(1);

		} catch (Throwable ex) {
			
			throw sneakyRethrow(ex);
		}
	}

	/**
	 * The unchecked cast to T lets a checked Throwable escape without a throws clause. The return
	 * type exists only so that callers can write throw sneakyRethrow(ex).
	 */
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
