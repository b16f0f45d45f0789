/*
 * Raises a number to a fixed exponent modulo a fixed modulus; both values are parsed once from
 * encoded text in the static initializer.
 */
package unnamed;

import java.math.BigInteger;

// 模指数运算
final class ModularExponentiation2 {
    // 模指数运算中的幂与模数
    private static BigInteger publicExponent;
    private static BigInteger modulus;

    /**
     * var0 must not be null, and BigInteger.modPow throws ArithmeticException if the modulus is
     * not positive.
     */
    public static BigInteger modPow(BigInteger var0) {
        // 模指数计算
        return var0.modPow(publicExponent, modulus);
    }

    static {
        // 设置幂与模数
        publicExponent = Base34Codec12.parseBigExtBase(Base34Codec12.decodeText("302707082804650606244935990823152064350814243760546101220464"));
        modulus = Base34Codec12.parseBigBase34(Base34Codec12.decodeText("1299482654607807565050922530651276908125240636747792792039910210680627"));
    }
}
