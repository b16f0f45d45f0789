/*
 * Raises a number to a fixed exponent modulo a fixed modulus. Both values are decoded once, at
 * class load, from the numeric text constants.
 */
package unnamed;

import java.math.BigInteger;

final class ModularExponent3 {
  private static BigInteger exponent = RadixCodec5.decodeBig58(RadixCodec5.decodeNumericText("302707082804650606244935990823152064350814243760546101220464"));
  private static BigInteger modulus = RadixCodec5.decodeBig34(RadixCodec5.decodeNumericText("1299482654607807565050922530651276908125240636747792792039910210680627"));
  
  /**
   * BigInteger.modPow never returns a negative value, and the result stays below the modulus.
   */
  public static BigInteger encrypt(BigInteger message) {
    return message.modPow(exponent, modulus);
  }
}
