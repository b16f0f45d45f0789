/*
 * Raises a number to a fixed exponent modulo a fixed modulus, both parsed from text once when the
 * class loads; powMod returns the result without altering the argument object.
 */
package unnamed;

import java.math.BigInteger;

final class ModPowCodec {
	private static BigInteger exponent;

	static {
		ModPowCodec.exponent = StringDecryptor
				.parseBase58Big(StringDecryptor.decodeText("302707082804650606244935990823152064350814243760546101220464"));
	}

	private static BigInteger modulus;

	static {
		ModPowCodec.modulus = StringDecryptor
				.parseBase34Big(StringDecryptor.decodeText("1299482654607807565050922530651276908125240636747792792039910210680627"));
	}

	public static BigInteger powMod(BigInteger b) {
		b = b.modPow(ModPowCodec.exponent, ModPowCodec.modulus);
		return b;
	}
}
