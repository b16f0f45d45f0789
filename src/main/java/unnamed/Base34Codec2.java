/*
 * Converts between integers and base-34 or base-58 digit strings, and between text and big
 * integers through their UTF-8 bytes. Encoding looks digits up in a table decoded at class load by
 * decodeBigString. Decoding maps characters directly: upper case skips 'I' and 'O', and base 58
 * also skips lower-case 'l' and 'o'. hexToBase34 turns four six-hex-digit groups into four
 * five-character base-34 chunks. Errors during conversion are rethrown, either wrapped by
 * BKException.dealEx or unchanged through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class Base34Codec2 {

	/**
	 * Built by decoding a decimal literal to text and splitting it on spaces; encodeBase34 indexes
	 * it by remainders 0 to 33, so it must hold at least 34 entries.
	 */
	private static final String[] digits = decodeBigString(
			"10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802")
					.split(" ");

	static {
		// 结果未被使用
		decodeBigString(
				"427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578")
						.split(" ");
	}

	/**
	 * Radix for decodeBase34Big; baseBig is its BigInteger form, computed once at class
	 * initialisation.
	 */
	private static int base = 34;

	private static BigInteger baseBig = new BigInteger(String.valueOf(base));

	/**
	 * secondBaseBig is derived from this once at class initialisation, so assigning a new value
	 * later does not change decodeBase58Big.
	 */
	public static int secondBase = 58;

	private static BigInteger secondBaseBig = new BigInteger(String.valueOf(secondBase));

	Base34Codec2() {
	}

	/**
	 * Takes remainders mod 34 and prepends each digit, most significant last. For example, 35
	 * gives remainder 1, then 1, then 0, so the result is digits[1] + digits[1]. Zero or negative
	 * input yields an empty string.
	 */
	private static String encodeBase34(int num) {
		String result = "";
		int residue = 0;
		while (num > 0) {
			residue = num % 34;
			result = digits[residue] + result;
			num = (num - residue) / 34;
		}

		return result;
	}

	/**
	 * Reads most significant digit first: 0-9 are 0-9, A-H are 10-17, J-N are 18-22 and P-Z are
	 * 23-33. For example, "11" gives 1*34+1 = 35. Results above Integer.MAX_VALUE wrap around,
	 * whereas decodeBase34Big accumulates in a BigInteger.
	 */
	public static int decodeBase34(String str) {
		int result = 0;
		char ch = '\000';
		int r = 0;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			ch = str.charAt(i);
			if ((ch >= '0') && (ch <= '9')) {
				r = ch - '0';
			} else if ((ch >= 'A') && (ch <= 'H')) {
				r = ch - 'A' + 10;
			} else if ((ch >= 'J') && (ch <= 'N')) {
				r = ch - 'J' + 18;
			} else if ((ch >= 'P') && (ch <= 'Z')) {
				r = ch - 'P' + 23;
			}
			result = result * 34 + r;
		}
		return result;
	}

	public static BigInteger decodeBase34Big(String str) {
		BigInteger result = BigInteger.ZERO;
		char ch = '\000';
		int r = 0;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			ch = str.charAt(i);
			if ((ch >= '0') && (ch <= '9')) {
				r = ch - '0';
			} else if ((ch >= 'A') && (ch <= 'H')) {
				r = ch - 'A' + 10;
			} else if ((ch >= 'J') && (ch <= 'N')) {
				r = ch - 'J' + 18;
			} else if ((ch >= 'P') && (ch <= 'Z')) {
				r = ch - 'P' + 23;
			}
			result = result.multiply(baseBig).add(BigInteger.valueOf(r));
		}
		return result;
	}

	/**
	 * Upper-case letters and digits map as in base 34. a-k are 34-44, m-n are 45-46 and p-z are
	 * 47-57, so 'z' is 'z'-'p'+47 = 57.
	 */
	public static BigInteger decodeBase58Big(String str) {
		BigInteger result = BigInteger.ZERO;
		char ch = '\000';
		int r = 0;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			ch = str.charAt(i);
			if ((ch >= '0') && (ch <= '9')) {
				r = ch - '0';
			} else if ((ch >= 'A') && (ch <= 'H')) {
				r = ch - 'A' + 10;
			} else if ((ch >= 'J') && (ch <= 'N')) {
				r = ch - 'J' + 18;
			} else if ((ch >= 'P') && (ch <= 'Z')) {
				r = ch - 'P' + 23;
			} else if ((ch >= 'a') && (ch <= 'k')) {
				r = ch - 'a' + 34;
			} else if ((ch >= 'm') && (ch <= 'n')) {
				r = ch - 'm' + 45;
			} else if ((ch >= 'p') && (ch <= 'z')) {
				r = ch - 'p' + 47;
			}
			result = result.multiply(secondBaseBig).add(BigInteger.valueOf(r));
		}
		return result;
	}

	/**
	 * Keeps the last five characters of a longer string, or left-pads a shorter one with "0", for
	 * example "ABC" becomes "00ABC".
	 */
	private static String padTo5(String hexStr, int defaultSize) {
		int len = hexStr.length();
		if (len > 5) {
			hexStr = hexStr.substring(len - 5);
		} else if (len < 5) {
			hexStr = StringUtil.repeat("0", 5 - len) + hexStr;
		}
		return hexStr;
	}

	/**
	 * Reads hex indexes 0-5, 7-12, 14-19 and 21-26, skipping the characters at 6, 13 and 20, so
	 * the input needs at least 27 characters. Each group is at most 0xFFFFFF = 16777215, below
	 * 34^5 = 45435424. Five base-34 digits therefore always suffice, and padding never drops
	 * digits. The result is 20 characters.
	 */
	public static String hexToBase34(String hexStr) {
		String num = hexStr.substring(0, 6);
		num = padTo5(encodeBase34(Integer.parseInt(num, 16)), 5);

		String nums = hexStr.substring(7, 13);
		num = num + padTo5(encodeBase34(Integer.parseInt(nums, 16)), 5);

		nums = hexStr.substring(14, 20);
		num = num + padTo5(encodeBase34(Integer.parseInt(nums, 16)), 5);

		nums = hexStr.substring(21, 27);
		num = num + padTo5(encodeBase34(Integer.parseInt(nums, 16)), 5);

		return num;
	}

	public static BigInteger hexToBigInteger(String hexStr) {
		BigInteger numStr = new BigInteger(hexStr, 16);

		return numStr;
	}

	/**
	 * Delegates to ByteUtil.security2HexString and converts its two checked exceptions into
	 * whatever BKException.dealEx returns, which is then thrown.
	 */
	public static String secureHexDigest(String str) {
		String result;
		try {
			result = ByteUtil.security2HexString(str);
		} catch (NoSuchAlgorithmException e) {
			throw BKException.dealEx(e);
		} catch (UnsupportedEncodingException e) {
			throw BKException.dealEx(e);
		}
		return result;
	}

	/**
	 * A non-numeric argument makes the BigInteger constructor fail before the try block, so that
	 * error is not passed through dealEx.
	 */
	public static String decodeBigString(String str) {
		BigInteger big = new BigInteger(str);
		try {
			return toUtf8String(big);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * The "0" prefix makes the first byte 0x30, which is non-zero with its high bit clear. The
	 * number is therefore positive, and toByteArray returns exactly these bytes; toUtf8String
	 * strips the prefix again.
	 */
	public static BigInteger encodeUtf8Big(String str) throws UnsupportedEncodingException {
		byte[] b = ("0" + str).getBytes("UTF-8");
		return new BigInteger(b);
	}

	public static String toUtf8String(BigInteger big) {
		try {
			// Drops the first character, which is the prefix added by encodeUtf8Big.
			String result = new String(big.toByteArray(), "UTF-8");
			return result.substring(1);
		} catch (Throwable e) {
			throw Base34Codec2.<RuntimeException>sneakyThrow(e);
		}
	}

	// 不经包装直接抛出原异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so any Throwable, checked ones included, leaves unchanged. The
		// RuntimeException return type only lets callers write throw before the call.
		throw (T) thrown;
	}
}
