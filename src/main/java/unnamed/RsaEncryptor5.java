/*
 * Raises a BigInteger to a fixed public exponent modulo a fixed modulus. Both are decoded once,
 * when the class loads, from text through RadixCodec.
 */
package unnamed;

import java.math.BigInteger;

final class RsaEncryptor5
{
	private final static BigInteger publicExponent = RadixCodec.decodeBase58(RadixCodec.decodeText("302707082804650606244935990823152064350814243760546101220464"));
	private final static BigInteger modulus = RadixCodec.decodeBase34Big(RadixCodec.decodeText("1299482654607807565050922530651276908125240636747792792039910210680627"));
	
	public static BigInteger encrypt(BigInteger message) {
		// The result always lies in the range 0 to modulus minus 1.
		return message.modPow(publicExponent, modulus);
	}
}
