/*
 * Raises a number to a fixed exponent modulo a fixed modulus, both built once when the class
 * loads; encrypt is that single modPow call.
 */
package unnamed;

import java.math.BigInteger;

/**
 * 采用RSA加密
 */
final class RsaCipher3
{
    private static BigInteger exponent = NumberCodec2.decodeBase58Big(NumberCodec2.decodeDecimalText("302707082804650606244935990823152064350814243760546101220464"));

    private static BigInteger modulus = NumberCodec2.decodeBase34Big(NumberCodec2.decodeDecimalText("1299482654607807565050922530651276908125240636747792792039910210680627"));

    public static BigInteger encrypt(BigInteger opSrc)
    {
        return opSrc.modPow(exponent, modulus);
    }
}
