package unnamed;

import java.math.BigInteger;

/**
 * 模幂运算.
 */
final class ModPowCipher {

    /** 指数. */
    private static BigInteger exponent = new BigInteger("EXPONENT_PLACEHOLDER");

    /** 模数. */
    private static BigInteger modulus = new BigInteger("MODULUS_PLACEHOLDER");

    /**
     * Mod pow.
     *
     * @param arg the arg
     * @return the big integer
     */
    public static BigInteger modPow(final BigInteger arg) {
        // Returns arg raised to the fixed exponent, reduced modulo the fixed modulus, in the range
        // 0 to modulus minus 1.
        return arg.modPow(exponent, modulus);
    }
}
