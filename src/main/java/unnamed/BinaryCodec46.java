package unnamed;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the missing number/text codec of the hardware key code. It decodes nothing: text
 * is returned as given, and text that is not hexadecimal reads as 0.
 */
final class BinaryCodec46 {

	public static int base58 = 58;

	private BinaryCodec46() {
	}

	/** Returns the text as given (undecoded). */
	public static String decodeBinaryString(String text) {
		return text;
	}

	/** Returns the text as given (unhashed). */
	public static String hashHex(String text) {
		return text;
	}

	/** Returns the text as given. */
	public static String encodeHexChunks(String hex) {
		return hex;
	}

	/** Hexadecimal text as a number; other text gives 0. */
	public static BigInteger parseHex(String hex) {
		try {
			return new BigInteger(hex, 16);
		} catch (NumberFormatException e) {
			return BigInteger.ZERO;
		}
	}

	/** The UTF-8 bytes of the text as a positive number. */
	public static BigInteger encodeTextToBigInteger(String text) {
		return new BigInteger(1, text.getBytes(StandardCharsets.UTF_8));
	}
}
