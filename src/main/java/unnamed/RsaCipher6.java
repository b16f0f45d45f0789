/*
 * Computes modular exponentiation of a value with a fixed exponent and modulus. Both numbers are
 * parsed once, at class load, through RadixCodec2 from embedded text.
 */
package unnamed;

import java.math.BigInteger;

final class RsaCipher6 {
	private static BigInteger exponent = RadixCodec2
			.parseBase58Big(RadixCodec2.fromDecimalText("302707082804650606244935990823152064350814243760546101220464"));

	private static BigInteger modulus = RadixCodec2
			.parseBase34Big(RadixCodec2.fromDecimalText("1299482654607807565050922530651276908125240636747792792039910210680627"));

	public static BigInteger encrypt(BigInteger value) {
		return value.modPow(exponent, modulus);
	}
}
