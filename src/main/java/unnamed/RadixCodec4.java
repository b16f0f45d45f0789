/*
 * Static helpers for base-34 and base-58 number text, for packing a hex code into base-34 groups,
 * and for turning decimal numbers into text. Text is stored as the UTF-8 bytes of a "0"-prefixed
 * string read as a BigInteger. bigIntToText reverses this and drops the leading character, and
 * decodeText parses the decimal form first. The digit table used by toBase34Digits is produced
 * this way at class load, and the radix constants are set in the static block.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class RadixCodec4 {

	private static final String[] DIGITS = decodeText(
			"10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802")
			.split(" ");

	private static int base34;
	private static BigInteger base34Big;

	public static int base58;
	private static BigInteger base58Big;

	static {
		decodeText(
				"427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578")
				.split(" ");

		base34 = 34;
		base34Big = new BigInteger(String.valueOf(base34));

		base58 = 58;
		base58Big = new BigInteger(String.valueOf(base58));
	}

	RadixCodec4() {
	}

	/**
	 * Builds digits most significant first by repeated division by 34, looking each one up in
	 * DIGITS. Zero or negative input gives an empty string. Example: 35 gives DIGITS[1] followed
	 * by DIGITS[1].
	 */
	private static String toBase34Digits(int n) {
		int x = n;
		String result = "";
		while (x > 0) {
			int j = x % 34;
			result = DIGITS[j] + result;
			x -= j;
			x /= 34;
		}

		return result;
	}

	public static int parseBase34(String s) {
		int i = s.length();
		int k = 0;
		int value = 0;
		// an unrecognized character repeats the previous digit value
		int n = 0;
		while (k < i) {
			char ch = s.charAt(k);
			if (ch >= '0' && ch <= '9') {
				n = ch - 48;
			} else if (ch >= 'A' && ch <= 'H') {
				n = ch - 65 + 10;
			} else if (ch >= 'J' && ch <= 'N') {
				n = ch - 74 + 18;
			} else if (ch >= 'P' && ch <= 'Z') {
				n = ch - 80 + 23;
			}
			value = value * 34 + n;
			k = k + 1;
		}
		return value;
	}

	/**
	 * Same mapping as parseBase34, but it accumulates in a BigInteger, so long strings are not
	 * limited to int range.
	 */
	public static BigInteger parseBase34Big(String s) {
		int i = s.length();
		int k = 0;
		BigInteger value = BigInteger.ZERO;
		int n = 0;
		while (k < i) {
			char ch = s.charAt(k);

			if (ch >= '0' && ch <= '9') {
				n = ch - 48;
			} else if (ch >= 'A' && ch <= 'H') {
				n = ch - 65 + 10;
			} else if (ch >= 'J' && ch <= 'N') {
				n = ch - 74 + 18;
			} else if (ch >= 'P' && ch <= 'Z') {
				n = ch - 80 + 23;
			}
			value = value.multiply(base34Big).add(BigInteger.valueOf(n));
			k = k + 1;
		}
		return value;
	}

	/**
	 * Extends the base-34 alphabet with lowercase letters, skipping l and o: a-k are 34-44, m-n
	 * are 45-46, p-z are 47-57. As in the other parsers, an unrecognized character reuses the
	 * previous digit.
	 */
	public static BigInteger parseBase58Big(String s) {
		int i = s.length();
		int k = 0;
		BigInteger value = BigInteger.ZERO;
		int n = 0;
		while (k < i) {
			char ch = s.charAt(k);

			if (ch >= '0' && ch <= '9') {
				n = ch - 48;
			} else if (ch >= 'A' && ch <= 'H') {
				n = ch - 65 + 10;
			} else if (ch >= 'J' && ch <= 'N') {
				n = ch - 74 + 18;
			} else if (ch >= 'P' && ch <= 'Z') {
				n = ch - 80 + 23;
			} else if (ch >= 'a' && ch <= 'k') {
				n = ch - 97 + 34;
			} else if (ch >= 'm' && ch <= 'n') {
				n = ch - 109 + 45;
			} else if (ch >= 'p' && ch <= 'z') {
				n = ch - 112 + 47;
			}

			value = value.multiply(base58Big).add(BigInteger.valueOf(n));
			k = k + 1;
		}
		return value;
	}

	// keeps the last five characters or left-pads with zeros to five
	private static String padOrTrim(String s, int n) {
		String padded = s;
		int i = s.length();
		if (i > 5) {
			padded = s.substring(i - 5);
		} else if (i < 5) {
			padded = StringUtil.repeat("0", 5 - i) + padded;
		}
		return padded;
	}

	/**
	 * Reads four six-hex-digit groups at offsets 0, 7, 14 and 21, so the input needs at least 27
	 * characters with one character between groups. Each group becomes five base-34 characters,
	 * giving 20 in all. Example: group "000023" is 35, and its two digits get three leading zeros.
	 */
	public static String compressHexCode(String s) {
		String hex1 = s.substring(0, 6);
		String code1 = padOrTrim(toBase34Digits(Integer.parseInt(hex1, 16)), 5);
		String hex2 = s.substring(7, 13);
		String code2 = code1 + padOrTrim(toBase34Digits(Integer.parseInt(hex2, 16)), 5);
		String hex3 = s.substring(14, 20);
		String code3 = code2 + padOrTrim(toBase34Digits(Integer.parseInt(hex3, 16)), 5);
		String hex4 = s.substring(21, 27);
		String code4 = code3 + padOrTrim(toBase34Digits(Integer.parseInt(hex4, 16)), 5);
		return code4;
	}

	public static BigInteger parseHex(String s) {
		return new BigInteger(s, 16);
	}

	/**
	 * Returns the byte utility's hex digest of s, rethrowing its checked exceptions through
	 * BKException.dealEx.
	 */
	public static String digestHex(String s) {
		String digest = "1";
		try {
			digest = ByteUtil.security2HexString(s);
		} catch (NoSuchAlgorithmException e) {
			throw BKException.dealEx(e);
		} catch (UnsupportedEncodingException e) {
			throw BKException.dealEx(e);
		}
		return digest;
	}

	/**
	 * Parses s as a decimal integer and returns its text form. A non-numeric s throws
	 * NumberFormatException before the try is reached.
	 */
	public static String decodeText(String s) {
		String text = null;
		BigInteger number = new BigInteger(s);
		try {
			text = bigIntToText(number);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
		return text;
	}

	/**
	 * The "0" prefix gives a positive, non-zero first byte, so the sign and any leading bytes
	 * survive the round trip through bigIntToText.
	 */
	public static BigInteger textToBigInt(String s)
			throws UnsupportedEncodingException {
		return new BigInteger(("0" + s).getBytes("UTF-8"));
	}

	/**
	 * Decodes the number's bytes as UTF-8 and drops the prefix character that textToBigInt adds.
	 */
	public static String bigIntToText(BigInteger number) {
		String text = null;
		try {
			text = new String(number.toByteArray(), "UTF-8");
			return text.substring(1);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
