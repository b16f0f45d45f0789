package unnamed;

import java.math.BigInteger;

/**
 * Stand-in for the missing number/text codec of the licence code. It decodes nothing: text is
 * returned as given, numbers as the value they already are, and codes that would need decoding
 * give 0, so no licence limit is found.
 */
final class Base34Codec11 {

	private Base34Codec11() {
	}

	/** Returns the text as given (undecoded). */
	public static String decodeText(String text) {
		return text;
	}

	/** Returns the text as given (undecoded). */
	public static String decode(String text) {
		return text;
	}

	/** The number as decimal text (undecoded). */
	public static String bigIntegerToText(BigInteger value) {
		return value == null ? null : value.toString();
	}

	/** Not decoded: always 0. */
	public static int parseBase34(String text) {
		return 0;
	}

	/** Not decoded: always 0. */
	public static BigInteger parseBase58Big(String text) {
		return BigInteger.ZERO;
	}

	/** Returns the text as given (undecoded). */
	public static String encodeHexToBase34(String hex) {
		return hex;
	}

	/** Returns the text as given (unhashed). */
	public static String securityHexHash(String text) {
		return text;
	}

	/** The given decimal digits as a number. */
	public static BigInteger readExponent(String digits) {
		return new BigInteger(digits);
	}

	/** The given decimal digits as a number. */
	public static BigInteger readModulus(String digits) {
		return new BigInteger(digits);
	}
}
