package unnamed;

import java.math.BigInteger;

/**
 * Stand-in for the missing number decoder. It decodes nothing: each member returns what it is given (as text, or read as a plain decimal number where a number is expected).
 */
public final class NumberDecoder {

	public static String decode(String text) {
		return text;
	}

	public static BigInteger toExponent(String digits) {
		return new BigInteger(digits);
	}

	public static BigInteger toModulus(String digits) {
		return new BigInteger(digits);
	}
}
