package unnamed;

import java.math.BigInteger;

/**
 * Stand-in for the missing string decoder. It decodes nothing: each member returns what it is given (as text, or read as a plain decimal number where a number is expected).
 */
public final class StringDecoder2 {

	public static String decode(String text) {
		return text;
	}

	public static String fromBigInteger(BigInteger value) {
		return value.toString();
	}
}
