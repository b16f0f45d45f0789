/*
 * Raises a given BigInteger to a fixed exponent modulo a fixed modulus. Both values are decoded
 * once through RadixCodec4 when the class loads and kept in static fields that modularPower reads.
 */
package unnamed;

import java.math.BigInteger;

final class ModularExponentiator2 {
   private static BigInteger exponent;
   private static BigInteger modulus;

   static {
      ModularExponentiator2.exponent = RadixCodec4.parseBase58Big(RadixCodec4.decodeText("302707082804650606244935990823152064350814243760546101220464"));
      ModularExponentiator2.modulus = RadixCodec4.parseBase34Big(RadixCodec4.decodeText("1299482654607807565050922530651276908125240636747792792039910210680627"));
   }

   public static BigInteger modularPower(BigInteger value) {
      return value.modPow(exponent, modulus);
   }
}
