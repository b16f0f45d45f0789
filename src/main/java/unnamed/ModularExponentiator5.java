/*
 * Raises a BigInteger to a fixed exponent modulo a fixed modulus. Both values are decoded once by
 * Base34Codec14 when the class initializes.
 */
package unnamed;

import java.math.BigInteger;

/** 
 * @注释 模幂运算演算
 */
final class ModularExponentiator5 {
	private static BigInteger exponent = Base34Codec14.decodeBase58Big(Base34Codec14.decodeAlphabetText("302707082804650606244935990823152064350814243760546101220464"));
	private static BigInteger modulus = Base34Codec14.decodeBase34Big(Base34Codec14.decodeAlphabetText("1299482654607807565050922530651276908125240636747792792039910210680627"));

	// 模幂
	public static BigInteger modPow(BigInteger a) {
		// 计算a的exponent次方对modulus取模
		return a.modPow(exponent, modulus);
	}
}
