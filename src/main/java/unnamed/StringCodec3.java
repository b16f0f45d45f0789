package unnamed;

import java.math.BigInteger;

/**
 * Stand-in for the missing string codec. It decodes nothing: each member returns what it is given (as text, or read as a plain decimal number where a number is expected).
 */
public final class StringCodec3 {

	public static String decodeString(String text) {
		return text;
	}

	public static String bigIntegerToString(BigInteger value) {
		return value.toString();
	}
}
