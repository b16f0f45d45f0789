/*
 * Raises a value to a fixed exponent modulo a fixed modulus; both are decoded from digit strings
 * through Base34Codec2 when the class loads.
 */
package unnamed;

import java.math.BigInteger;

final class RsaEncryptor8 {
   private static BigInteger exponent = Base34Codec2.decodeBase58Big(Base34Codec2.decodeBigString("302707082804650606244935990823152064350814243760546101220464"));
   private static BigInteger modulus = Base34Codec2.decodeBase34Big(Base34Codec2.decodeBigString("1299482654607807565050922530651276908125240636747792792039910210680627"));

   public static BigInteger encrypt(BigInteger originValue) {
      return originValue.modPow(exponent, modulus);
   }
}
