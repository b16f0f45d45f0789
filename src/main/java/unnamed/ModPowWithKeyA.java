package unnamed;

import java.math.BigInteger;

/**
 * Modular power with the check-code key, done by ModPowCodecKeyed.
 */
public final class ModPowWithKeyA {

	public static BigInteger modPow(BigInteger value) {
		return ModPowCodecKeyed.powMod(value);
	}
}
