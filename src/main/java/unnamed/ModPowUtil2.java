/*
 * Raises a caller's base to a fixed exponent modulo a fixed modulus; both values are read from
 * encoded strings once, when the class is first loaded.
 */
package unnamed;

import java.math.BigInteger;

/**
 * 计算用
 */
final class ModPowUtil2
{
	//模幂运算使用的指数和模数,类加载时预先赋值
	private static BigInteger exponent = Base34Codec11.readExponent(Base34Codec11.decode("302707082804650606244935990823152064350814243760546101220464")); 
	
	private static BigInteger modulus = Base34Codec11.readModulus(Base34Codec11.decode("1299482654607807565050922530651276908125240636747792792039910210680627"));
    
   /**
	* 以固定的指数和模数做模幂运算
	* 
	* @param base 底数
	* @return base^exponent mod modulus
	*/
	public static BigInteger modPow(BigInteger base){
		return base.modPow(exponent, modulus);
	}
}
