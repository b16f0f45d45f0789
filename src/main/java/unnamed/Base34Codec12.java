/*
 * Converts between integers and short base-34 or base-58 strings, packs four fragments of a hex
 * string into a fixed-width base-34 code, and turns text into and out of decimal BigInteger
 * literals. The digit table used for encoding is built at class load by decoding such a literal,
 * so decodeText and bytesToText must work before toBase34 can run. The parse methods do not read
 * that table; each one hard-codes its own character-to-value mapping.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class Base34Codec12 {

    /**
     * Split on spaces; toBase34 indexes this array with remainders 0 to 33, so it needs at least
     * 34 entries.
     */
    private static final String[] digits = decodeText("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");

    static {
        // The result of this decode is not used.
        decodeText("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
    }

    private static int base = 34;

    private static BigInteger bigBase = new BigInteger(String.valueOf(base));

    public static int extBase = 58;

    /**
     * Computed once at class initialisation from the value extBase has then, and parseBigExtBase
     * always multiplies by this cached value.
     */
    private static BigInteger bigExtBase = new BigInteger(String.valueOf(extBase));

    Base34Codec12() {
    }

    /**
     * Builds the result most-significant digit first by prepending each remainder: 35 gives
     * remainder 1 and then 1, so the result is digits[1] + digits[1]. Zero or a negative input
     * skips the loop and returns an empty string.
     */
    private static String toBase34(int i) {
        String s = "";
        while (i > 0) {
            int c = i % 34;
            s = digits[c] + s;
            i = (i - c) / 34;
        }
        return s;
    }

    public static int parseBase34(String s) {
        int length = s.length();
        int ret = 0;
        int base = 0;
        int max = 34;
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                base = c - '0';
            } else if (c >= 'A' && c <= 'H') {
                base = c - 'A' + 10;
            } else if (c >= 'J' && c <= 'N') {
                base = c - 'J' + 18;
            } else if (c >= 'P' && c <= 'Z') {
                base = c - 'P' + 23;
            }

            ret = ret * max + base;
        }

        return ret;
    }

    /**
     * Uses the same mapping as parseBase34 but accumulates in a BigInteger, so input length is not
     * limited by overflow.
     */
    public static BigInteger parseBigBase34(String s) {
        int length = s.length();
        BigInteger ret = BigInteger.ZERO;
        int base = 0;
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                base = c - '0';
            } else if (c >= 'A' && c <= 'H') {
                base = c - 'A' + 10;
            } else if (c >= 'J' && c <= 'N') {
                base = c - 'J' + 18;
            } else if (c >= 'P' && c <= 'Z') {
                base = c - 'P' + 23;
            }

            ret = ret.multiply(bigBase).add(BigInteger.valueOf(base));
        }
        return ret;
    }

    /**
     * Extends the base-34 mapping with 'a'-'k' as 34-44, 'm'-'n' as 45-46 and 'p'-'z' as 47-57,
     * giving 58 values with l and o left out; "a0" gives 34*58+0 = 1972.
     */
    public static BigInteger parseBigExtBase(String s) {
        int length = s.length();
        BigInteger ret = BigInteger.ZERO;
        int base = 0;
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                base = c - '0';
            } else if (c >= 'A' && c <= 'H') {
                base = c - 'A' + 10;
            } else if (c >= 'J' && c <= 'N') {
                base = c - 'J' + 18;
            } else if (c >= 'P' && c <= 'Z') {
                base = c - 'P' + 23;
            } else if (c >= 'a' && c <= 'k') {
                base = c - 'a' + 34;
            } else if (c >= 'm' && c <= 'n') {
                base = c - 'm' + 45;
            } else if (c >= 'p' && c <= 'z') {
                base = c - 'p' + 47;
            }

            ret = ret.multiply(bigExtBase).add(BigInteger.valueOf(base));
        }
        return ret;
    }

    /**
     * Always normalises to exactly five characters: a longer string keeps its last five, and a
     * shorter one is left-padded with '0', so an empty string becomes "00000".
     */
    private static String padOrTrim(String s, int max) {
        int len;
        if ((len = s.length()) > 5) {
            s = s.substring(len - 5);
        } else if (len < 5) {
            s = StringUtil.repeat("0", 5 - len) + s;
        }
        return s;
    }

    /**
     * Reads the six hex digits at offsets 0, 7, 14 and 21 and skips the characters at 6, 13 and
     * 20. The largest group, 0xFFFFFF = 16777215, is below 34^5 = 45435424, so each group needs
     * only padding to five characters and the result is 20 characters long. The input needs at
     * least 27 characters and hex digits at those offsets.
     */
    public static String compressHexChunks(String hash) {
        String b0 = padOrTrim(toBase34(Integer.parseInt(hash.substring(0, 6), 16)), 5);
        String b1 = b0 + padOrTrim(toBase34(Integer.parseInt(hash.substring(7, 13), 16)), 5);
        String b2 = b1 + padOrTrim(toBase34(Integer.parseInt(hash.substring(14, 20), 16)), 5);
        String b3 = b2 + padOrTrim(toBase34(Integer.parseInt(hash.substring(21, 27), 16)), 5);
        return b3;
    }

    public static BigInteger hexToBigInteger(String hash) {
        return new BigInteger(hash, 16);
    }

    /**
     * Any NoSuchAlgorithmException or UnsupportedEncodingException from the hash helper is
     * rethrown as whatever BKException.dealEx returns, so callers see no checked exception.
     */
    public static String securityHexHash(String s) {
        try {
            return ByteUtil.security2HexString(s);
        } catch (NoSuchAlgorithmException e) {
            throw BKException.dealEx(e);
        } catch (UnsupportedEncodingException e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * Parses the value as a decimal integer, so anything that is not a decimal number fails here
     * with a NumberFormatException before any decoding happens.
     */
    public static String decodeText(String value) {
        BigInteger bi = new BigInteger(value);
        try {
            return bytesToText(bi);
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * The leading "0" becomes byte 0x30, which is positive and nonzero, so BigInteger keeps every
     * following byte exactly, including leading zero bytes. bytesToText removes that first
     * character again, so encodeText and bytesToText reverse each other.
     */
    public static BigInteger encodeText(String text) throws UnsupportedEncodingException {
        String source = "0" + text;
        byte[] arr = source.getBytes("UTF-8");
        return new BigInteger(arr);
    }

    /**
     * Takes the two's-complement bytes, decodes them as UTF-8 and drops the first character, which
     * is the marker that encodeText adds. Any failure is rethrown unchanged through sneakyThrow.
     */
    public static String bytesToText(BigInteger bigInteger) {
        try {
            String text = new String(bigInteger.toByteArray(), "UTF-8");
            return text.substring(1);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
