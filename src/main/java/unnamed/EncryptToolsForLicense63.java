package unnamed;

import java.math.BigInteger;

/**
 * Stand-in for the missing text codec of LicenseChecker63. It decodes nothing: text is returned
 * as given, numbers as their decimal text, and codes that would need decoding give 0, so no
 * licence limit is found.
 */
final class EncryptToolsForLicense63 {

	private EncryptToolsForLicense63() {
	}

	/** Returns the text as given (undecoded). */
	public static String decodeString(String text) {
		return text;
	}

	/** The number as decimal text (undecoded). */
	public static String bigIntegerToString(BigInteger value) {
		return value == null ? null : value.toString();
	}

	/** Returns the text as given (unhashed). */
	public static String securityHash(String text) {
		return text;
	}

	/** Not decoded: always 0. */
	public static int decodeBase34(String text) {
		return 0;
	}
}
