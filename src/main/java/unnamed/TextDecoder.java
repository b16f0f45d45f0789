package unnamed;

/**
 * Stand-in for the missing text decoder. It decodes nothing: each member returns what it is given.
 */
public final class TextDecoder {

	public static String decode(String text) {
		return text;
	}
}
