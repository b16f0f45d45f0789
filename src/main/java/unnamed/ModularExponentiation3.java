/*
 * Raises a given BigInteger to a fixed exponent modulo a fixed modulus. Both numbers are decoded
 * once, in the static initializer, from text constants through Base34Codec8 and are shared by
 * every call.
 */
package unnamed;

import java.math.BigInteger;

final class ModularExponentiation3 {

	private static BigInteger exponent;
	
	private static BigInteger modulus;
	
	static {
		String modExpr = Base34Codec8.decodeText("302707082804650606244935990823152064350814243760546101220464");
		exponent = Base34Codec8.parseBase58(modExpr);
		modExpr = Base34Codec8.decodeText("1299482654607807565050922530651276908125240636747792792039910210680627");
		modulus = Base34Codec8.parseBase34Big(modExpr);
	}
	
	public static BigInteger powMod(BigInteger r) {
		return r.modPow(exponent, modulus);
	}
}
