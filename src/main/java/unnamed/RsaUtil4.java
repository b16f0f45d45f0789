package unnamed;

import java.math.BigInteger;

/**
 * Modular power with the licence file key, done by RsaEncryptor3.
 */
public final class RsaUtil4 {

	public static BigInteger encrypt(BigInteger value) {
		return RsaEncryptor3.encrypt(value);
	}
}
