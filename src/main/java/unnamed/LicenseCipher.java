package unnamed;

import java.math.BigInteger;

/**
 * Modular power with the licence keys: the licence file key (RsaEncryptor3) for licence file
 * contents, and the check-code key (ModPowCodecKeyed) for check codes.
 */
public final class LicenseCipher {

	public static BigInteger encrypt(BigInteger value) {
		return RsaEncryptor3.encrypt(value);
	}

	public static BigInteger decrypt(BigInteger value) {
		return RsaEncryptor3.encrypt(value);
	}

	public static BigInteger transform(BigInteger value) {
		return RsaEncryptor3.encrypt(value);
	}

	public static BigInteger decryptLicenseInfo(BigInteger value) {
		return RsaEncryptor3.encrypt(value);
	}

	public static BigInteger powMod(BigInteger value) {
		return RsaEncryptor3.encrypt(value);
	}

	public static BigInteger decode(BigInteger value) {
		return ModPowCodecKeyed.powMod(value);
	}
}
