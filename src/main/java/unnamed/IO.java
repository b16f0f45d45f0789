package unnamed;

/**
 * Stand-in for the missing string decoder. It decodes nothing: decodeText returns what it is
 * given.
 */
final class IO {
	private IO() {
	}

	static String decodeText(String text) {
		return text;
	}
}
