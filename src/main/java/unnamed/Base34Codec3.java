package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class Base34Codec3 {
	/**
	 * Symbols for encodeBase34, indexed by digit value 0 to 33. This initializer runs before the
	 * static block because it comes first in the source.
	 */
	private static final String[] digits = decodeBigIntString(
			"10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802")
					.split(" ");
	private static int radix;
	private static BigInteger radixBig;
	public static int alphabetSize;
	private static BigInteger alphabetBig;

	static {
		// 解码结果未被使用
		decodeBigIntString(
				"427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578")
						.split(" ");
		radix = 34;
		radixBig = new BigInteger(String.valueOf(radix));
		alphabetSize = 58;
		alphabetBig = new BigInteger(String.valueOf(alphabetSize));
	}

	Base34Codec3() {
	}

	private static String encodeBase34(int value) {
		String result = "";
		int digit;
		// Each pass prepends the symbol for the lowest digit; subtracting the digit first makes
		// the division exact. Example: 35 gives digit 1 and rest 1, then digit 1 again. A value of
		// zero or below gives an empty string.
		for (int rest = value; rest > 0; rest = (rest - digit) / 34) {
			digit = rest % 34;
			result = digits[digit] + result;
		}
		return result;
	}

	public static int decodeBase34(String str) {
		int result = 0, mi = 0;
		char c;
		// Example: "10" is 1*34+0 = 34, and 'Z' is 10+23 = 33. A character outside the four ranges
		// reuses the previous character's value. Seven or more characters can overflow int.
		for (int i = 0; i < str.length(); i++) {
			c = str.charAt(i);
			if (c >= '0' && c <= '9') {
				mi = (c - '0');
			} else if (c >= 'A' && c <= 'H') {
				mi = (c - 'A') + 10;
			} else if (c >= 'J' && c <= 'N') {
				mi = (c - 'J') + 18;
			} else if (c >= 'P' && c <= 'Z') {
				mi = (c - 'P') + 23;
			}
			result = result * 34 + mi;

		}
		return result;

	}

	public static BigInteger decodeBase34Big(String str) {
		int mi = 0, i = 0;
		BigInteger me = BigInteger.ZERO;
		char c;
		for (i = 0; i < str.length(); i++) {
			c = str.charAt(i);
			if (c >= '0' && c <= '9') {
				mi = (c - '0');
			} else if (c >= 'A' && c <= 'H') {
				mi = (c - 'A') + 10;
			} else if (c >= 'J' && c <= 'N') {
				mi = (c - 'J') + 18;
			} else if (c >= 'P' && c <= 'Z') {
				mi = (c - 'P') + 23;
			}
			me = me.multiply(radixBig).add(BigInteger.valueOf(mi));

		}
		return me;

	}

	public static BigInteger decodeBase58Big(String str) {
		int mi = 0, i = 0;
		BigInteger me = BigInteger.ZERO;
		char c;
		for (i = 0; i < str.length(); i++) {
			c = str.charAt(i);
			if (c >= '0' && c <= '9') {
				mi = (c - '0');
			} else if (c >= 'A' && c <= 'H') {
				mi = (c - 'A') + 10;
			} else if (c >= 'J' && c <= 'N') {
				mi = (c - 'J') + 18;
			} else if (c >= 'P' && c <= 'Z') {
				mi = (c - 'P') + 23;
			} else if(c >= 'a' && c <= 'k'){
				mi = (c - 'a') + 34;
			}else if(c >= 'm' && c <= 'n'){
				mi = (c - 'm') + 45;
			}else if(c >= 'p' && c <= 'z'){
				mi = (c - 'p') + 47;
			}
			me = me.multiply(alphabetBig).add(BigInteger.valueOf(mi));

		}
		return me;

	}

	private static String padToFiveChars(String text, int width) {
		int length = text.length();
		// The result is always five characters: longer text keeps its last five, and shorter text
		// is left-padded with '0'.
		if (length > 5) {
			text = text.substring(length - 5);
		} else if (length < 5) {
			text = StringUtil.repeat("0", 5 - length) + text;
		}

		return text;
	}

	public static String hexToBase34Groups(String hex) {
		// The fields are six hex digits at offsets 0, 7, 14 and 21, so hex needs at least 27
		// characters. Each field is at most 0xFFFFFF = 16777215, below 34^5 = 45435424, so none is
		// truncated and the result is 20 characters.
		String result = padToFiveChars(encodeBase34(Integer.parseInt(hex.substring(0, 6), 16)), 5);
		result = result + padToFiveChars(encodeBase34(Integer.parseInt(hex.substring(7, 13), 16)), 5);
		result = result + padToFiveChars(encodeBase34(Integer.parseInt(hex.substring(14, 20), 16)), 5);
		result = result + padToFiveChars(encodeBase34(Integer.parseInt(hex.substring(21, 27), 16)), 5);
		return result;
	}

	public static BigInteger parseHexBig(String hexStr) {
		return new BigInteger(hexStr, 16);
	}

	public static String securityHexHash(String str) {
		try {
			return ByteUtil.security2HexString(str);
		} catch (NoSuchAlgorithmException e) {
			throw BKException.dealEx(e);
		} catch (UnsupportedEncodingException e) {
			throw BKException.dealEx(e);
		}
	}

	public static String decodeBigIntString(String digitsText) {
		// A non-numeric argument throws NumberFormatException here, outside the try.
		BigInteger value = new BigInteger(digitsText);

		try {
			return bigIntToString(value);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public static BigInteger encodeUtf8BigInt(String str) throws UnsupportedEncodingException {
		// The '0' makes the first byte 0x30, so the value is positive and toByteArray returns the
		// same bytes. Example: "A" gives bytes 0x30 0x41, which is 12353.
		String prefixed = "0" + str;
		BigInteger value = new BigInteger(prefixed.getBytes("UTF-8"));
		return value;
	}

	public static String bigIntToString(BigInteger value) {
		try {
			String text = new String(value.toByteArray(), "UTF-8");
			// Drops the character that encodeUtf8BigInt added: 12353 decodes to "0A" and returns
			// "A".
			text = text.substring(1);
			return text;
		} catch (UnsupportedEncodingException e) {
			throw sneakyThrow(e);
		}
	}

	// 不经声明地抛出受检异常
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
