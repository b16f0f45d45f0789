package unnamed;

/**
 * Stand-in for the missing string decoder. It decodes nothing: each member returns what it is given.
 */
public final class StringDecoder3 {

	public static String h(String text) {
		return text;
	}
}
