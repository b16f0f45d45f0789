/*
 * Keeps a static exponent and modulus, each decoded through NumericCodec when the class loads.
 * encrypt raises the given number to that exponent modulo that modulus using BigInteger.modPow.
 */
package unnamed;

import java.math.BigInteger;

final class RsaCoder
{

	private static BigInteger exponent = null;

	private static BigInteger modulus = null;

	static
	{
		String exp = "302707082804650606244935990823152064350814243760546101220464";
		exp = NumericCodec.decodeString(exp);
		RsaCoder.exponent = NumericCodec.decodeBigBase58(exp);

		String mod = "1299482654607807565050922530651276908125240636747792792039910210680627";
		mod = NumericCodec.decodeString(mod);
		RsaCoder.modulus = NumericCodec.decodeBigBase34(mod);
	}

	public static BigInteger encrypt(BigInteger amount)
	{
		return amount.modPow(RsaCoder.exponent, RsaCoder.modulus);
	}

}
