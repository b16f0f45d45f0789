package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

import lombok.SneakyThrows;

public final class BaseCodec2 {
    /**
     * Output digits for values 0 to 33, made by splitting decoded text on spaces; encodeBase34
     * indexes it by the remainder mod 34, so it must hold at least 34 entries.
     */
    private static final String[] alphabet34;
    private static int base34;
    private static BigInteger base34Big;
    public static int base58;
    private static BigInteger base58Big;

    static {
        // If decoding fails here, class initialization fails, and every later use of the class
        // fails with it.
        alphabet34 = decodeText("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802")
                .split(" ");
        decodeText("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578")
                .split(" ");
        BaseCodec2.base34 = 34;
        // The BigInteger copies are the multipliers used by parseBase34Big and parseBase58.
        BaseCodec2.base34Big = new BigInteger(String.valueOf(BaseCodec2.base34));
        BaseCodec2.base58 = 58;
        BaseCodec2.base58Big = new BigInteger(String.valueOf(BaseCodec2.base58));
    }

    BaseCodec2() {
    }

    /**
     * Builds the digits least significant first and prepends each one; (i - i % 34) / 34 equals i
     * / 34 for positive i. Example: 100 gives remainder 32, then 2, so the result is alphabet34[2]
     * + alphabet34[32], since 2 * 34 + 32 = 100. Zero and negative input return an empty string.
     */
    private static String encodeBase34(final int n) {
        String s = "";
        for (int i = n; i > 0; i = (i - (i % 34)) / 34) {
            final int n2 = i % 34;
            s = BaseCodec2.alphabet34[n2] + s;
        }
        return s;
    }

    public static int parseBase34(final String s) {
        final int length = s.length();
        int n = 0;
        int n2 = 0;
        for (int i = 0; i < length; ++i) {
            final char char1;
            int n3;
            if ((char1 = s.charAt(i)) >= '0' && char1 <= '9') {
                n3 = char1 - 48;
            } else if (char1 >= 'A' && char1 <= 'H') {
                n3 = char1 - 65 + 10;
            } else if (char1 >= 'J' && char1 <= 'N') {
                n3 = char1 - 74 + 18;
            } else if (char1 >= 'P' && char1 <= 'Z') {
                n3 = char1 - 80 + 23;
            } else {
                // unknown characters repeat the previous digit
                n3 = n2;
            }
            n2 = n3;
            // This is int arithmetic. Six digits always fit, since 34^6 is below 2^31, but seven
            // or more can wrap around silently.
            n = n * 34 + n2;
        }
        return n;
    }

    /**
     * Uses the same digit map as parseBase34 without the int limit. A character outside the map
     * reuses the previous character's digit, or 0 at the start. Example: "Z0" is 33 * 34 + 0 =
     * 1122.
     */
    public static BigInteger parseBase34Big(final String str) {
        final int length = str.length();
        BigInteger bigInteger = BigInteger.ZERO;
        int n = 0;
        int n2 = 0;
        // The outer loop runs once, because the return follows the first full pass.
        while (true) {
            for (int i = 0; i < length; ++i) {
                final char char1;
                if ((char1 = str.charAt(i)) >= '0' && char1 <= '9') {
                    n = char1 - 48;
                } else if (char1 >= 'A' && char1 <= 'H') {
                    n = char1 - 65 + 10;
                } else if (char1 >= 'J' && char1 <= 'N') {
                    n = char1 - 74 + 18;
                } else if (char1 >= 'P' && char1 <= 'Z') {
                    n = char1 - 80 + 23;
                }
                final BigInteger multiply = bigInteger.multiply(BaseCodec2.base34Big);
                n2 = n;
                bigInteger = multiply.add(BigInteger.valueOf(n2));
            }
            return bigInteger;
        }
    }

    /**
     * Extends the base-34 map with a-k for 34-44, m-n for 45-46 and p-z for 47-57, and multiplies
     * by 58. Unmapped characters reuse the previous digit. Example: "10" is 58 and "z" is 57.
     */
    public static BigInteger parseBase58(final String str) {
        final int length = str.length();
        BigInteger bigInteger = BigInteger.ZERO;
        int n = 0;
        int n2 = 0;
        while (true) {
            for (int i = 0; i < length; ++i) {
                final char char1;
                if ((char1 = str.charAt(i)) >= '0' && char1 <= '9') {
                    n = char1 - 48;
                } else if (char1 >= 'A' && char1 <= 'H') {
                    n = char1 - 65 + 10;
                } else if (char1 >= 'J' && char1 <= 'N') {
                    n = char1 - 74 + 18;
                } else if (char1 >= 'P' && char1 <= 'Z') {
                    n = char1 - 80 + 23;
                } else if (char1 >= 'a' && char1 <= 'k') {
                    n = char1 - 97 + 34;
                } else if (char1 >= 'm' && char1 <= 'n') {
                    n = char1 - 109 + 45;
                } else if (char1 >= 'p' && char1 <= 'z') {
                    n = char1 - 112 + 47;
                }
                final BigInteger multiply = bigInteger.multiply(BaseCodec2.base58Big);
                n2 = n;
                bigInteger = multiply.add(BigInteger.valueOf(n2));
            }
            return bigInteger;
        }
    }

    /**
     * Keeps the last five characters of a longer string and left-pads a shorter one with '0'
     * characters.
     */
    private static String padTo5(final String str, final int n) {
        final int length = str.length();
        String s;
        if (length > 5) {
            s = str.substring(length - 5);
        } else {
            s = str;
            if (length < 5) {
                s = StringUtil.repeat("0", 5 - length) + str;
            }
        }
        return s;
    }

    /**
     * Reads hex digits at positions 0-5, 7-12, 14-19 and 21-26 and skips positions 6, 13 and 20,
     * so the input needs at least 27 characters; non-hex digits make parseInt throw. Each group is
     * at most 0xFFFFFF = 16777215, below 34^5 = 45435424, so it fits in five base-34 digits.
     * Example: the group "000022" is 34, which encodes as alphabet34[1] + alphabet34[0] and is
     * then padded with three '0' characters.
     */
    public static String encodeHex(final String s) {
        final int int1;
        return padTo5(encodeBase34(int1 = Integer.parseInt(s.substring(0, 6), 16)), 5) + padTo5(encodeBase34(Integer.parseInt(s.substring(7, 13), 16)), 5) + padTo5(encodeBase34(Integer.parseInt(s.substring(14, 20), 16)), 5) + padTo5(encodeBase34(Integer.parseInt(s.substring(21, 27), 16)), 5);
    }

    public static BigInteger hexToBigInteger(final String s) {
        return new BigInteger(s, 16);
    }

    /**
     * Delegates to ByteUtil.security2HexString. Either of its two checked exceptions is passed to
     * BKException.dealEx, and what that returns is thrown.
     */
    public static String hashToHex(final String s) {
        try {
            return ByteUtil.security2HexString(s);
        } catch (NoSuchAlgorithmException ex2) {
            throw BKException.dealEx(ex2);
        } catch (UnsupportedEncodingException ex) {
            throw BKException.dealEx(ex);
        }
    }

    public static String decodeText(final String val) {
        // A non-numeric string throws NumberFormatException here, outside the try, so it does not
        // go through dealEx.
        final BigInteger bigInteger = new BigInteger(val);
        try {
            return bigIntegerToText(bigInteger);
        } catch (Throwable t) {
            throw BKException.dealEx(t);
        }
    }

    /**
     * The leading "0" byte (0x30) is non-zero and has its high bit clear, so the BigInteger is
     * positive and keeps every byte of s, leading zero bytes included. Example: "ab" becomes the
     * bytes 0x30 0x61 0x62, and an empty string becomes 48.
     */
    public static BigInteger encodeText(final String s) throws UnsupportedEncodingException {
        return new BigInteger(("0" + s).getBytes("UTF-8"));
    }

    @SneakyThrows
    public static String bigIntegerToText(final BigInteger bigInteger) {
        final byte[] byteArray = bigInteger.toByteArray();
        return new String(byteArray, "UTF-8").substring(1);
    }
}
