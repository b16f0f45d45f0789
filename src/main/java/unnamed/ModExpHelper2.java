/*
 * Raises i to a fixed exponent modulo a fixed modulus; both BigIntegers are built once from
 * strings when the class loads.
 */
package unnamed;

import java.math.BigInteger;

final class ModExpHelper2 {

	private static BigInteger exponent = new BigInteger(
			"EXPONENT_PLACEHOLDER");
	private static BigInteger modulus = new BigInteger(
			"MODULUS_PLACEHOLDER");

	public static BigInteger powMod(BigInteger i) {
		return i.modPow(exponent, modulus);
	}
}
