/*
 * Raises a given BigInteger to a fixed exponent modulo a fixed modulus. Both are built once, at
 * class load, from decimal text through Base34Codec7, and each is parsed by a different
 * Base34Codec7 routine.
 */
package unnamed;

import java.math.BigInteger;

/**
 * 模幂运算
 * 
 */
final class ModPowCipher12 {

	/***
	 * 指数
	 */
	private static java.math.BigInteger exponent = Base34Codec7.parseBigBase58(Base34Codec7
			.fromDecimalText("302707082804650606244935990823152064350814243760546101220464"));
	/***
	 * 模数
	 */
	private static java.math.BigInteger modulus = Base34Codec7.parseBigBase34(Base34Codec7.fromDecimalText("1299482654607807565050922530651276908125240636747792792039910210680627"));

	/**
	 * 模幂运算
	 * @param cipherValue 底数
	 * @return 模幂运算结果
	 */
	public static java.math.BigInteger modPow(java.math.BigInteger cipherValue) {
		// BigInteger.modPow returns a value from 0 up to modulus minus 1, even for a negative
		// input.
		return cipherValue.modPow(exponent, modulus);
	}

}
