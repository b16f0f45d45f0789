package unnamed;

import java.math.BigInteger;

/**
 * Stand-in for the missing licence mod-pow helper. It holds no key: powMod gives no result
 * (null), so it never matches the registration code computed for this machine and the licence
 * is refused.
 */
final class KeyModPow {

	private KeyModPow() {
	}

	static BigInteger powMod(BigInteger value) {
		return null;
	}
}
