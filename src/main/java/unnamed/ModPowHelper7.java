/*
 * Raises a given number to a fixed exponent modulo a fixed modulus; both are parsed from strings
 * when the class loads.
 */
package unnamed;

import java.math.BigInteger;

final class ModPowHelper7 {
	private static BigInteger exponent = new BigInteger("EXPONENT_PLACEHOLDER");
	private static BigInteger modulus = new BigInteger("MODULUS_PLACEHOLDER");
	
	public static BigInteger modPow(BigInteger base) {
		return base.modPow(exponent, modulus);
	}
	
}
