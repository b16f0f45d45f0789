package unnamed;

import java.math.BigInteger;

final class EncodedKeyRsaEncryptor {

    /**
     * Both values are parsed once, when the class loads.
     */
    private static BigInteger exponent = CodeEncoder.parseBigBase58(CodeEncoder.decodeAlphabet("302707082804650606244935990823152064350814243760546101220464"));

    private static BigInteger modulus = CodeEncoder.parseBigBase34(CodeEncoder.decodeAlphabet("1299482654607807565050922530651276908125240636747792792039910210680627"));

    /**
     * Returns code raised to exponent, modulo modulus. A null code throws.
     */
    public static BigInteger encrypt(BigInteger code) {

        return code.modPow(exponent, modulus);
    }
}
