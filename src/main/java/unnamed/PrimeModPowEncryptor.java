/*
 * Holds a fixed exponent and modulus, built once in the static initializer from two digit strings
 * via Base34Codec3. It raises each input to that exponent modulo that modulus.
 */
package unnamed;

import java.math.BigInteger;

/**
 * 模幂运算（第二组参数）
 * 
 * 指数与模数由 Base34Codec3 从数字串解码得到。
 */
final class PrimeModPowEncryptor
{
    private static BigInteger exponent = null;
    private static BigInteger modulus = null;

    static
    {
        exponent = Base34Codec3.decodeBase58Big(Base34Codec3.decodeBigIntString(
            "302707082804650606244935990823152064350814243760546101220464"));
        modulus = Base34Codec3.decodeBase34Big(Base34Codec3.decodeBigIntString("1299482654607807565050922530651276908125240636747792792039910210680627"));
    }

    /**
     * 计算 value^exponent mod modulus
     * 
     * @param plainValue 输入值
     * @return 模幂结果
     */
    public static BigInteger encrypt(BigInteger plainValue)
    {
        // BigInteger.modPow throws ArithmeticException if the modulus is not positive; otherwise
        // the result always lies in [0, modulus), even for a negative input.
        return plainValue.modPow(exponent, modulus);
    }
}
