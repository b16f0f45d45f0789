package unnamed;

/**
 * Stand-in for the missing text codec of LicenseChecker. It decodes nothing: text is returned as
 * given.
 */
final class EncodedText {

	private EncodedText() {
	}

	/** Returns the text as given (undecoded). */
	public static String decode(String text) {
		return text;
	}
}
