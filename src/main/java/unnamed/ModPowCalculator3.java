/*
 * Raises a given BigInteger to a fixed exponent modulo a fixed modulus, both decoded once from
 * constants when the class initialises.
 */
package unnamed;

import java.math.BigInteger;

final class ModPowCalculator3
{
   private static BigInteger exponent = BaseCodec3.parseBase58Big(BaseCodec3.decodeBigNumber("302707082804650606244935990823152064350814243760546101220464"));
   private static BigInteger modulus = BaseCodec3.parseBase34Big(BaseCodec3
         .decodeBigNumber("1299482654607807565050922530651276908125240636747792792039910210680627"));

   public static BigInteger raiseToPower(BigInteger base)
   {
      return base.modPow(exponent, modulus);
   }
}
