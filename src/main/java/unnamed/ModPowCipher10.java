/*
 * Raises a message to a fixed exponent, modulo a fixed modulus, using BigInteger.modPow.
 */
package unnamed;

import java.math.BigInteger;

final class ModPowCipher10 {
	private static BigInteger exponent = new BigInteger(
			"<RSA_EXPONENT>");
	private static BigInteger modulus = new BigInteger(
			"<RSA_MODULUS>");

	public static BigInteger encrypt(BigInteger message) {
		return message.modPow(exponent, modulus);
	}
}
