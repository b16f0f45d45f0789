/*
 * Computes m raised to a fixed exponent modulo a fixed modulus; both numbers are decoded once,
 * when the class loads, from the digit strings below.
 */
package unnamed;

import java.math.BigInteger;

final class RsaUtil2 {
    private static BigInteger exponent = NumericCodec2.parseBigBase58(NumericCodec2.decodeNumericString("302707082804650606244935990823152064350814243760546101220464"));
    private static BigInteger modulus = NumericCodec2.parseBigBase34(NumericCodec2.decodeNumericString("1299482654607807565050922530651276908125240636747792792039910210680627"));

    public static BigInteger powMod(BigInteger m) {
        return m.modPow(exponent, modulus);
    }
}
