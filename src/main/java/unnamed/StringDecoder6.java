package unnamed;

/**
 * Stand-in for the missing string decoder. It decodes nothing: each member returns what it is given.
 */
public final class StringDecoder6 {

	public static String decodeText(String text) {
		return text;
	}
}
