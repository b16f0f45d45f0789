/*
 * Raises a given number to a fixed exponent modulo a fixed modulus; both are built once, at class
 * load, from encoded text through BaseCodec2.
 */
package unnamed;

import java.math.BigInteger;

final class ModPowHelper6 {
	private static BigInteger exponent = BaseCodec2.parseBase58(BaseCodec2
			.decodeText("302707082804650606244935990823152064350814243760546101220464"));
	private static BigInteger modulus = BaseCodec2.parseBase34Big(BaseCodec2
			.decodeText("1299482654607807565050922530651276908125240636747792792039910210680627"));

	public static BigInteger powMod(BigInteger value) {
		return value.modPow(exponent, modulus);
	}
}
