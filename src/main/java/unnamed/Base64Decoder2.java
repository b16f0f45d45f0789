package unnamed;

import java.math.BigInteger;

/**
 * Stand-in for the missing text codec of LicenseChecker12. It decodes nothing: text is returned
 * as given and bytes as the decimal text of the number they form.
 */
final class Base64Decoder2 {

	private Base64Decoder2() {
	}

	/** Returns the text as given (undecoded). */
	public static String decryptBASE64(String text) {
		return text;
	}

	/** The bytes as the decimal text of their number (undecoded). */
	public static String decodeBytes(byte[] bytes) {
		return bytes == null ? null : new BigInteger(1, bytes).toString();
	}
}
