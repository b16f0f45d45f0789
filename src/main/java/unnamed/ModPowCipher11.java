package unnamed;

import java.math.BigInteger;

/**
 * Modular power with the licence file key, done by RsaEncryptor3.
 */
public final class ModPowCipher11 {

	public static BigInteger powMod(BigInteger value) {
		return RsaEncryptor3.encrypt(value);
	}
}
