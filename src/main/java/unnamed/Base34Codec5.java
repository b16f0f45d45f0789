package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

public final class Base34Codec5 {
	/**
	 * The number's bytes are read as UTF-8 text and split on spaces. encodeBase34 indexes the
	 * result with n % 34, so it must hold at least 34 entries.
	 */
	private static final String[] alphabet = decodeBigIntegerText(
			"10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802")
			.split(" ");

	Base34Codec5() {
	}

	/**
	 * Digits are built least significant first by prepending alphabet[n % 34], and (n - n % 34) /
	 * 34 equals n / 34. Zero or negative input gives an empty string.
	 */
	private static String encodeBase34(int number) {
		String s = "";

		for (int n = number; n > 0; n = (n - n % 34) / 34) {
			s = alphabet[n % 34] + s;
		}

		return s;
	}

	/**
	 * Horner evaluation maps 'A'–'H' to 10–17, 'J'–'N' to 18–22 and 'P'–'Z' to 23–33, so "1A"
	 * gives 1*34+10 = 44. Six digits fit in an int because 34^6 = 1,544,804,416.
	 */
	public static int decodeBase34(String s) {
		int length = s.length();
		int r = 0;
		int k = 0;

		for (int i = 0; i < length; ++i) {
			char ch = s.charAt(i);
			if (ch >= '0' && ch <= '9') {
				k = ch - 48;
			} else if (ch >= 'A' && ch <= 'H') {
				k = ch - 65 + 10;
			} else if (ch >= 'J' && ch <= 'N') {
				k = ch - 74 + 18;
			} else if (ch >= 'P' && ch <= 'Z') {
				k = ch - 80 + 23;
			}

			r = r * 34 + k;
		}

		return r;
	}

	/**
	 * Uses the same mapping as decodeBase34, but accumulates in a BigInteger, so input length has
	 * no overflow limit.
	 */
	public static BigInteger decodeBigBase34(String s) {
		int length = s.length();
		BigInteger r = BigInteger.ZERO;
		for (int k = 0, i = 0; i < length; ++i) {
			char ch = s.charAt(i);
			if (ch >= '0' && ch <= '9') {
				k = ch - 48;
			} else if (ch >= 'A' && ch <= 'H') {
				k = ch - 65 + 10;
			} else if (ch >= 'J' && ch <= 'N') {
				k = ch - 74 + 18;
			} else if (ch >= 'P' && ch <= 'Z') {
				k = ch - 80 + 23;
			}

			r = r.multiply(bigRadix).add(BigInteger.valueOf(k));
		}

		return r;
	}

	/**
	 * Adds lowercase letters to the base-34 mapping: 'a'–'k' become 34–44, 'm'–'n' become 45–46
	 * and 'p'–'z' become 47–57, so "z" gives 57.
	 */
	public static BigInteger decodeBigBase58(String s) {
		int length = s.length();
		BigInteger r = BigInteger.ZERO;
		for (int k = 0, i = 0; i < length; ++i) {
			char ch = s.charAt(i);
			if (ch >= '0' && ch <= '9') {
				k = ch - 48;
			} else if (ch >= 'A' && ch <= 'H') {
				k = ch - 65 + 10;
			} else if (ch >= 'J' && ch <= 'N') {
				k = ch - 74 + 18;
			} else if (ch >= 'P' && ch <= 'Z') {
				k = ch - 80 + 23;
			} else if (ch >= 'a' && ch <= 'k') {
				k = ch - 97 + 34;
			} else if (ch >= 'm' && ch <= 'n') {
				k = ch - 109 + 45;
			} else if (ch >= 'p' && ch <= 'z') {
				k = ch - 112 + 47;
			}

			r = r.multiply(bigBase58).add(BigInteger.valueOf(k));
		}

		return r;
	}

	/**
	 * Longer strings keep their last five characters and shorter ones are left-padded with '0', so
	 * "1A" becomes "0001A".
	 */
	private static String normalizeWidth(String s, int width) {
		int length;
		if ((length = s.length()) > 5)
			s = s.substring(length - 5);
		else if (length < 5)
			s = StringUtil.repeat("0", 5 - length) + s;
		return s;
	}

	/**
	 * Hex groups are read at offsets 0, 7, 14 and 21, skipping one separator character between
	 * groups, so code needs at least 27 characters. Each group is at most 16,777,215, which is
	 * below 34^5 = 45,435,424, so the result is always 20 characters.
	 */
	public static String encodeHexChunks(String code) {
		String ret;
		ret = normalizeWidth(encodeBase34(Integer.parseInt(code.substring(0, 6), 16)), 5);
		ret += normalizeWidth(encodeBase34(Integer.parseInt(code.substring(7, 13), 16)), 5);
		ret += normalizeWidth(encodeBase34(Integer.parseInt(code.substring(14, 20), 16)), 5);
		ret += normalizeWidth(encodeBase34(Integer.parseInt(code.substring(21, 27), 16)), 5);
		return ret;
	}

	public static BigInteger parseHex(String code) {
		return new BigInteger(code, 16);
	}

	/**
	 * Checked exceptions are rethrown through BKException.dealEx, so callers declare none.
	 */
	public static String hashHex(String s) {
		try {
			return ByteUtil.security2HexString(s);
		} catch (NoSuchAlgorithmException e) {
			throw BKException.dealEx(e);
		} catch (UnsupportedEncodingException e) {
			throw BKException.dealEx(e);
		}
	}

	private static int radix = 34;
	/**
	 * Set once at class init from radix, and decodeBigBase34 multiplies by it.
	 */
	private static BigInteger bigRadix = new BigInteger(String.valueOf(radix));

	public static int base58 = 58;
	private static BigInteger bigBase58 = new BigInteger(String.valueOf(base58));

	static {
		// Decoded at class load; the result is not kept.
		decodeBigIntegerText(
				"427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578")
				.split(" ");
	}

	/**
	 * Non-numeric text fails in the BigInteger constructor, outside the try.
	 */
	public static String decodeBigIntegerText(String text) {
		BigInteger bigInteger = new BigInteger(text);
		try {
			return bigIntegerToText(bigInteger);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * The prepended "0" makes the first byte 0x30, which is nonzero and has a clear sign bit, so
	 * the value is positive and keeps every byte.
	 */
	public static BigInteger encodeTextToBigInteger(String text) throws UnsupportedEncodingException {
		return new BigInteger(("0" + text).getBytes("UTF-8"));
	}

	/**
	 * Drops the character added by encodeTextToBigInteger: empty text becomes 48, which converts
	 * back to "0" and then to "".
	 */
	public static String bigIntegerToText(BigInteger bigInteger) {
		String text;
		text = new String(bigInteger.toByteArray(), StandardCharsets.UTF_8);
		return text.substring(1);
	}

}
