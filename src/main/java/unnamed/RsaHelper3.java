/*
 * Raises a number to a fixed exponent modulo a fixed modulus, both parsed once at class load.
 */
package unnamed;

import java.math.BigInteger;

/**
 * 非对称加密
 */
final class RsaHelper3 {

    private static BigInteger  exponent   = new BigInteger(
            "YOUR_RSA_EXPONENT");
    private static BigInteger  modulus    = new BigInteger(
            "YOUR_RSA_MODULUS");

    public static BigInteger encrypt(BigInteger constant) {
        return constant.modPow(exponent, modulus);
    }

}
