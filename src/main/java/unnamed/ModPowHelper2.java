/*
 * Raises a given BigInteger to a fixed exponent modulo a fixed modulus. Both constants are decoded
 * once, when the class loads, from embedded digit strings through ReportCodec, and every call
 * shares them.
 */
package unnamed;

import java.math.BigInteger;

/**
 * 模幂运算
 */
final class ModPowHelper2 {
	
	private static BigInteger exponent = null;
	private static BigInteger modulus = null;
	static {
		String base = null;
		String base36 = null;

		base = "302707082804650606244935990823152064350814243760546101220464";
		base = ReportCodec.fromEncodedNumber(base);
		exponent = ReportCodec.parseBigBase58(base);

		
		base36 = "1299482654607807565050922530651276908125240636747792792039910210680627";
		base36 = ReportCodec.fromEncodedNumber(base36);
		modulus = ReportCodec.parseBigBase34(base36);
	}

    /**
     * 模幂运算
     */
    public static BigInteger modPow(BigInteger b)
    {
    	return b.modPow(exponent, modulus);
    }
}
