package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class BaseCodec3 {
	/**
	 * Glyphs for base-34 output, produced by decoding a decimal number to UTF-8 text and splitting
	 * on single spaces; toBase34Digits indexes it by digit value, so it needs at least 34 entries.
	 */
	private static final String[] digitTable = decodeBigNumber("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");

	static {
		decodeBigNumber("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
	}

	private static int baseValue = 34;
	private static BigInteger baseBig = new BigInteger(String.valueOf(baseValue));
	
	public static int altBase = 58;
	private static BigInteger altBaseBig = new BigInteger(altBase + "");
	
	BaseCodec3() {
	}

	/**
	 * Emits digits by repeated division, least significant first and prepended, e.g. 44 gives
	 * digitTable[1] then digitTable[10]; zero or negative input yields an empty string.
	 */
	private static String toBase34Digits(int n) {
		int m;
		String o = "";

		for (m = n; m > 0;) {
			n = m % baseValue;
			o = digitTable[n] + o;
			m = (m - n) / baseValue;
		}
		return o;
	}

	/**
	 * Digit values: '0'-'9' give 0-9, 'A'-'H' give 10-17, 'J'-'N' give 18-22 and 'P'-'Z' give
	 * 23-33, so "1A" parses to 1*34+10 = 44; lowercase is not recognised and an empty string gives
	 * 0.
	 */
	public static int parseBase34(String n) {
		// an unrecognised character repeats the previous digit value
		int d = 0;
		int c = 0;
		int a = 0;
		int b = n.length();

		for (int i = 0; i < b; i++) {
			c = n.charAt(i);

			if ((c >= 48) && (c <= 57)) {
				d = 0 + (c - 48);
			} else {
				if ((c >= 65) && (c <= 72)) {
					d = 10 + (c - 65);
				} else if ((c >= 74) && (c <= 78)) {
					d = 18 + (c - 74);
				} else if ((c >= 80) && (c <= 90)) {
					d = 23 + (c - 80);
				}
			}
			// Plain int arithmetic, so inputs beyond seven digits (34^7 exceeds Integer.MAX_VALUE)
			// wrap silently; parseBase34Big uses the same mapping without that limit.
			a = (a * baseValue) + d;
		}
		return a;
	}

	public static BigInteger parseBase34Big(String n) {
		int d = 0;
		int c = 0;
		BigInteger a = BigInteger.ZERO;
		int b = n.length();

		for (int i = 0; i < b; i++) {
			c = n.charAt(i);

			if ((c >= 48) && (c <= 57)) {
				d = 0 + (c - 48);
			} else {
				if ((c >= 65) && (c <= 72)) {
					d = 10 + (c - 65);
				} else if ((c >= 74) && (c <= 78)) {
					d = 18 + (c - 74);
				} else if ((c >= 80) && (c <= 90)) {
					d = 23 + (c - 80);
				}
			}
			a = a.multiply(baseBig).add(BigInteger.valueOf(d));
		}
		return a;
	}
	
	/**
	 * Extends the base-34 mapping with lowercase: 'a'-'k' give 34-44, 'm'-'n' give 45-46 and
	 * 'p'-'z' give 47-57, so "10" parses to 58; unrecognised characters keep the previous digit
	 * value as in parseBase34.
	 */
	public static BigInteger parseBase58Big(String n) {
		int d = 0;
		int c = 0;
		BigInteger a = BigInteger.ZERO;
		int b = n.length();

		for (int i = 0; i < b; i++) {
			c = n.charAt(i);

			if ((c >= 48) && (c <= 57)) {
				d = 0 + (c - 48);
			} else {
				if ((c >= 65) && (c <= 72)) {
					d = 10 + (c - 65);
				} else if ((c >= 74) && (c <= 78)) {
					d = 18 + (c - 74);
				} else if ((c >= 80) && (c <= 90)) {
					d = 23 + (c - 80);
				} else if ((c >= 97) && (c <= 107)) {
					d = 34 + (c - 97);
				} else if ((c >= 109) && (c <= 110)) {
					d = 45 + (c - 109);
				} else if ((c >= 112) && (c <= 122)) {
					d = 47 + (c - 112);
				}
			}
			// altBaseBig is computed once at class initialisation, so assigning altBase afterwards
			// does not change the radix used here.
			a = a.multiply(altBaseBig).add(BigInteger.valueOf(d));
		}
		return a;
	}

	/**
	 * Keeps the last five characters or left-pads with "0" to exactly five, e.g. "AB" becomes
	 * "000AB" and "1234567" becomes "34567"; the second parameter is not read.
	 */
	private static String padTo5(String n, int m) {
		int a = n.length();

		if (a > 5) {
			n = n.substring(a - 5);
		} else if (a < 5) {
			n = StringUtil.repeat("0", 5 - a) + n;
		}
		return n;
	}

	/**
	 * Expects four six-hex-digit groups at offsets 0, 7, 14 and 21, each followed by one separator
	 * character, so the input must be at least 27 characters. Each group is at most 0xFFFFFF =
	 * 16777215, below 34^5 = 45435424, so it always fits in five base-34 digits and the result is
	 * 20 characters.
	 */
	public static String hexBlocksToBase34(String n) {
		String o = padTo5(toBase34Digits(Integer.parseInt(n.substring(0, 6), 16)), 5);

		o = o + padTo5(toBase34Digits(Integer.parseInt(n.substring(7, 13), 16)), 5);
		o = o + padTo5(toBase34Digits(Integer.parseInt(n.substring(14, 20), 16)), 5);
		o = o + padTo5(toBase34Digits(Integer.parseInt(n.substring(21, 27), 16)), 5);
		return o;
	}

	public static BigInteger hexToBigInteger(String n) {
		BigInteger o = new BigInteger(n, 16);

		return o;
	}

	public static String securityHash(String n) {
		try {
			return ByteUtil.security2HexString(n);
		} catch (NoSuchAlgorithmException ex) {
			throw BKException.dealEx(ex);
		} catch (UnsupportedEncodingException ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Parses the argument as a decimal integer and decodes its bytes as text; a malformed number
	 * or decoding failure is rethrown through BKException.dealEx.
	 */
	public static String decodeBigNumber(String n) {
		BigInteger o = new BigInteger(n);

		try {
			return bigIntegerToUtf8(o);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	public static BigInteger utf8ToBigInteger(String n) throws UnsupportedEncodingException {
		// The leading "0" byte (0x30) keeps the sign bit clear and stops leading zero bytes of the
		// text from being lost, so toByteArray later returns exactly these bytes.
		BigInteger o = new BigInteger(("0" + n).getBytes("UTF-8"));

		return o;
	}

	public static String bigIntegerToUtf8(BigInteger n) {
		try {
			String o = new String(n.toByteArray(), "UTF-8");

			// Drops the "0" character that utf8ToBigInteger prepends.
			return o.substring(1);
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
		throw (T) ex;
	}
}
