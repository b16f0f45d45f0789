/*
 * Raises a number to a fixed exponent modulo a fixed modulus. Both values are decoded from encoded
 * text when the class loads, and encrypt uses nothing else.
 */
package unnamed;

import java.math.BigInteger;

final class RsaEncoder {
    private static BigInteger exponent =
        NumberCodec.parseBigBase58(NumberCodec.decodeEncodedText("302707082804650606244935990823152064350814243760546101220464"));
    private static BigInteger modulus =
        NumberCodec.parseBigBase34(NumberCodec.decodeEncodedText("1299482654607807565050922530651276908125240636747792792039910210680627"));
    
    public static BigInteger encrypt(BigInteger plain) {
        return plain.modPow(exponent, modulus);
    }
}
