/*
 * Raises a value to a fixed exponent modulo a fixed modulus, RSA style. Both numbers are decoded
 * once, at class load, from text constants.
 */
package unnamed;

import java.math.BigInteger;

final class AltRsaEncryptor {
   private static BigInteger exponent = RadixCodec3.decodeAltBigBase(RadixCodec3.decodeText("302707082804650606244935990823152064350814243760546101220464"));
   private static BigInteger modulus = RadixCodec3.decodeBigBase(RadixCodec3.decodeText("1299482654607807565050922530651276908125240636747792792039910210680627"));

   /**
    * The result lies between zero and modulus minus one.
    */
   public static BigInteger encrypt(BigInteger value) {
      return value.modPow(exponent, modulus);
   }
}
