package unnamed;

/**
 * Stand-in for the missing numeric string codec. It decodes nothing: each member returns what it is given.
 */
public final class NumericStringCodec {

	public static String decodeNumericString(String text) {
		return text;
	}
}
