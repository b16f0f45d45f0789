package unnamed;

import java.math.BigInteger;

/**
 * Stand-in for the missing number/text codec of LicenseGuard15. It decodes nothing: text is
 * returned as given and a number as its decimal text.
 */
final class Base34IntGate15 {

	private Base34IntGate15() {
	}

	/** Returns the text as given (undecoded). */
	public static String decode(String text) {
		return text;
	}

	/** The number as decimal text (undecoded). */
	public static String decodeKey(BigInteger value) {
		return value == null ? null : value.toString();
	}
}
