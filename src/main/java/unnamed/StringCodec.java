package unnamed;

import java.math.BigInteger;

/**
 * Stand-in for the missing string codec. It decodes nothing: each member returns what it is given (a number as its decimal text).
 */
public final class StringCodec {

	public static String decode(String text) {
		return text;
	}

	public static String toText(BigInteger value) {
		return value.toString();
	}
}
