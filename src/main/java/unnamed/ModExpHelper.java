/*
 * Raises the given BigInteger to a fixed exponent modulo a fixed modulus; both values are parsed
 * once from decimal strings when the class loads.
 */
package unnamed;

import java.math.BigInteger;

/**
 * 以固定的指数和模数做模幂运算
 */
final class ModExpHelper {
	private static BigInteger exponent = new BigInteger(
			"EXPONENT_PLACEHOLDER");
    private static BigInteger modulus = new BigInteger("MODULUS_PLACEHOLDER");

    /**
     * @param enData 输入的数据
     * @return 模幂运算的结果
     */
    public static BigInteger modPow(BigInteger enData) {
    	return enData.modPow(exponent, modulus);
    }
}
