/*
 * Raises a BigInteger to a fixed exponent modulo a fixed modulus; both are parsed once, in static
 * initializers, from encoded strings via Base34Codec6 before any powMod call.
 */
package unnamed;

import java.math.BigInteger;

final class ModPowCipher7 {

  private static BigInteger exponent;

  static {
    exponent = Base34Codec6.parseBase58Big(Base34Codec6
        .decodeBigIntegerString(
            "302707082804650606244935990823152064350814243760546101220464"));
  }

  private static BigInteger modulus;

  static {
    modulus = Base34Codec6.parseBase34Big(Base34Codec6
        .decodeBigIntegerString(
            "1299482654607807565050922530651276908125240636747792792039910210680627"));
  }

  public static BigInteger powMod(BigInteger x) {
    return x.modPow(exponent, modulus);
  }

}
