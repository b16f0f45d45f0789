/*
 * Raises a value to a fixed exponent modulo a fixed modulus, both decoded once when the class
 * loads.
 */
package unnamed;

import java.math.BigInteger;

final class ModPowHelper {
  private static BigInteger exponent = BaseCodec.decodeBigBase58(BaseCodec.decodeText("302707082804650606244935990823152064350814243760546101220464"));
  private static BigInteger modulus = BaseCodec.decodeBigBase34(BaseCodec.decodeText("1299482654607807565050922530651276908125240636747792792039910210680627"));

  public static BigInteger modPow(BigInteger value) {
    return value.modPow(exponent, modulus);
  }
}
