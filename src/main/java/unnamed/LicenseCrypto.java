package unnamed;

import java.math.BigInteger;

/**
 * Modular power with the licence file key, done by RsaEncryptor3.
 */
public final class LicenseCrypto {

	public static BigInteger decrypt(BigInteger value) {
		return RsaEncryptor3.encrypt(value);
	}
}
