package unnamed;

import java.math.BigInteger;

final class ModularExponentiation {

	/**
	 * Both constants are computed once when the class initialises, so an exception from
	 * EncodingUtil2 surfaces at the first use of the class.
	 */
	private static BigInteger exponent = EncodingUtil2.valueOf58(EncodingUtil2.decodeBigString("302707082804650606244935990823152064350814243760546101220464"));
	private static BigInteger modulus = EncodingUtil2.valueOf34(EncodingUtil2.decodeBigString("1299482654607807565050922530651276908125240636747792792039910210680627"));

	// Raises n to the fixed exponent modulo the fixed modulus.
	public static BigInteger modExp(BigInteger n) {      
		return n.modPow(exponent, modulus);
	}
}
