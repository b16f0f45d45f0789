/*
 * Raises a BigInteger to a fixed exponent modulo a fixed modulus, both decoded once when the class
 * loads.
 */
package unnamed;

import java.math.BigInteger;

final class ModPowCodecKeyed {
   private static BigInteger exponent = Base34Codec13.decodeBase58BigInteger(Base34Codec13.decodeString("302707082804650606244935990823152064350814243760546101220464"));
   private static BigInteger modulus = Base34Codec13.decodeBase34BigInteger(Base34Codec13.decodeString("1299482654607807565050922530651276908125240636747792792039910210680627"));

   public static BigInteger powMod(BigInteger value) {
      // BigInteger.modPow returns a value in [0, modulus), and negative inputs are reduced into
      // that range too.
      return value.modPow(exponent, modulus);
   }
}
