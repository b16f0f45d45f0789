/*
 * Raises the given value to a fixed exponent modulo a fixed modulus with modPow. Both numbers are
 * parsed once, at class load, from encoded strings through SerialCodec.
 */
package unnamed;

import java.math.BigInteger;

final class RsaKeyEncryptor {
	private static BigInteger EXPONENT = SerialCodec.parseBigBase58(
			SerialCodec.decodeSecret("302707082804650606244935990823152064350814243760546101220464"));
	private static BigInteger MODULUS = SerialCodec.parseBigBase34(
			SerialCodec.decodeSecret("1299482654607807565050922530651276908125240636747792792039910210680627"));
	public static BigInteger encrypt(BigInteger plain) {
		return plain.modPow(EXPONENT, MODULUS);
	}
}
