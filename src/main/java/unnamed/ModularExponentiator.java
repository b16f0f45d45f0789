/*
 * Raises a number to a fixed exponent modulo a fixed modulus. Both constants are decoded once,
 * when the class loads, through NumberDecoder.
 */
package unnamed;

import java.math.BigInteger;

final class ModularExponentiator {

    private static BigInteger exponent = NumberDecoder.toExponent(NumberDecoder.decode(
        "302707082804650606244935990823152064350814243760546101220464"));
    private static BigInteger modulus = NumberDecoder.toModulus(NumberDecoder.decode(
        "1299482654607807565050922530651276908125240636747792792039910210680627"));

    public static BigInteger modPow(BigInteger a) {
        return a.modPow( exponent, modulus );
    }

}
