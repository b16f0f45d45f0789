package unnamed;

/**
 * Stand-in for the missing string decoder. It decodes nothing: each member returns what it is given.
 */
public final class StringDecoder4 {

	public static String decode(String text) {
		return text;
	}
}
