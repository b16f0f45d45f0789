package unnamed;

import java.math.BigInteger;

/**
 * Stand-in for the missing licence key codec. It holds no key and decodes nothing: encode gives
 * no key (null), so a stored key never matches the key computed for this installation and the
 * licence is refused.
 */
final class KeyEncoder {

	private KeyEncoder() {
	}

	static String encode(BigInteger value) {
		return null;
	}
}
