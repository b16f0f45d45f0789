/*
 * Holds an exponent and modulus built once, in the static initialiser, from digit strings through
 * LicenseCodec. modPow raises a given base to that exponent modulo that modulus.
 */
package unnamed;

import java.math.BigInteger;

final class ModularExponentiator3 {

  private static BigInteger exponent;
  private static BigInteger modulus;

  static {
    exponent = LicenseCodec.toExponent(LicenseCodec
        .decodeDigits("302707082804650606244935990823152064350814243760546101220464"));
    modulus = LicenseCodec
        .toModulus(LicenseCodec
            .decodeDigits("1299482654607807565050922530651276908125240636747792792039910210680627"));
  }

  public static BigInteger modPow(BigInteger base) {
    return base.modPow(exponent, modulus);
  } // modPow

}
