/*
 * Raises a given BigInteger to a fixed exponent modulo a fixed modulus. Both values are parsed
 * once from encoded text through Base34Codec9 when the class loads.
 */
package unnamed;

import java.math.BigInteger;

/**
 * 封装 BigInteger modPow
 */
final class BigModExp {
    private static BigInteger exponent = Base34Codec9
            .parseBase34BigAlt(Base34Codec9.decodeText("302707082804650606244935990823152064350814243760546101220464"));

    private static BigInteger modulus = Base34Codec9.parseBase34Big(Base34Codec9.decodeText("1299482654607807565050922530651276908125240636747792792039910210680627"));

    public static BigInteger modPow(BigInteger signed) {
        return signed.modPow(exponent, modulus);
    }
}
