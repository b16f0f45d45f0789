/*
 * Returns value raised to a fixed exponent modulo a fixed modulus. Both constants are built once,
 * at class load, from decimal text through Base34Codec4 helpers.
 */
package unnamed;

import java.math.BigInteger;

final class ModPowCipher13 {
   private static BigInteger publicExponent = Base34Codec4.base58ToBigInteger(Base34Codec4.decodeDecimalText("302707082804650606244935990823152064350814243760546101220464"));

   private static BigInteger modulus = Base34Codec4.base34ToBigInteger(Base34Codec4.decodeDecimalText("1299482654607807565050922530651276908125240636747792792039910210680627"));

   public static BigInteger encrypt(BigInteger value) {
      return value.modPow(publicExponent, modulus);
   }
}
