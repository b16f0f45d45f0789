/*
 * Converts between strings and numbers in several bases. decodeNumericString reads a decimal
 * literal's big-endian bytes as UTF-8 and drops the first character, which is the leading "0" that
 * encodeToBigInteger adds. The parse methods read base-34 and base-58 digit strings.
 * encodeHexChunks turns four 6-digit hex groups into four 5-character base-34 chunks drawn from
 * digitTable, which is loaded at class initialisation.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class NumericCodec2 {
    /**
     * toBase34Digits indexes entries 0 to 33, so the split must yield at least 34 entries.
     */
    private static final String[] digitTable = decodeNumericString("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802")
            .split(" ");

    static {
        decodeNumericString("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
    }

    private static int base34 = 34;

    private static BigInteger base34Big = new BigInteger(String.valueOf(base34));

    public static int base58 = 58;

    private static BigInteger base58Big = new BigInteger(String.valueOf(base58));

    NumericCodec2() {
    }

    /**
     * Builds digits least significant first by prepending, so zero or a negative value gives an
     * empty string; 35 gives 35 % 34 = 1, then v = 1, so the result is digitTable[1] twice.
     */
    private static String toBase34Digits(int v) {
        String s = "";
        while (v > 0) {
            int i = v % base34;
            s = digitTable[i] + s;
            v = (v - i) / base34;
        }
        return s;
    }

    public static int parseBase34(String s) {
        int result = 0;
        int len = s.length();
        int num = 0;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                num = c - '0';
            } else if (c >= 'A' && c <= 'H') {
                num = c - 'A' + 10;
            } else if (c >= 'J' && c <= 'N') {
                num = c - 'J' + 18;
            } else if (c >= 'P' && c <= 'Z') {
                num = c - 'P' + 23;
            }
            result = result * base34 + num;
        }
        return result;
    }

    /**
     * Same alphabet as parseBase34, but accumulated in a BigInteger so long strings do not wrap.
     */
    public static BigInteger parseBigBase34(String s) {
        BigInteger result = BigInteger.ZERO;
        int len = s.length();
        int num = 0;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                num = c - '0';
            } else if (c >= 'A' && c <= 'H') {
                num = c - 'A' + 10;
            } else if (c >= 'J' && c <= 'N') {
                num = c - 'J' + 18;
            } else if (c >= 'P' && c <= 'Z') {
                num = c - 'P' + 23;
            }
            result = result.multiply(base34Big).add(BigInteger.valueOf(num));
        }
        return result;
    }

    /**
     * Extends the base-34 alphabet with lower case, skipping l and o: a-k give 34-44, m-n give
     * 45-46 and p-z give 47-57. For example, "a1" gives 34 * 58 + 1 = 1973.
     */
    public static BigInteger parseBigBase58(String s) {
        BigInteger result = BigInteger.ZERO;
        int len = s.length();
        int num = 0;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                num = c - '0';
            } else if (c >= 'A' && c <= 'H') {
                num = c - 'A' + 10;
            } else if (c >= 'J' && c <= 'N') {
                num = c - 'J' + 18;
            } else if (c >= 'P' && c <= 'Z') {
                num = c - 'P' + 23;
            } else if (c >= 'a' && c <= 'k') {
                num = c - 'a' + 34;
            } else if (c >= 'm' && c <= 'n') {
                num = c - 'm' + 45;
            } else if (c >= 'p' && c <= 'z') {
                num = c - 'p' + 47;
            }
            result = result.multiply(base58Big).add(BigInteger.valueOf(num));
        }
        return result;
    }

    /**
     * Always pads or truncates to 5 whatever width is passed. Longer strings keep their last five
     * characters, and shorter ones are left-padded with the literal "0", so "AB" becomes "000AB".
     */
    private static String padToFive(String s, int width) {
        int len = s.length();
        if (len > 5) {
            s = s.substring(len - 5);
        } else if (len < 5) {
            s = StringUtil.repeat("0", 5 - len) + s;
        }
        return s;
    }

    /**
     * Reads hex at offsets 0-5, 7-12, 14-19 and 21-26, skipping one character between groups, so
     * the input needs at least 27 characters. Each group is at most 0xFFFFFF = 16777215, below
     * 34^5 = 45435424, so it fits in five digits.
     */
    public static String encodeHexChunks(String hex) {
        String s = "";
        s += padToFive(toBase34Digits(Integer.parseInt(hex.substring(0, 6), 16)), 5);
        s += padToFive(toBase34Digits(Integer.parseInt(hex.substring(7, 13), 16)), 5);
        s += padToFive(toBase34Digits(Integer.parseInt(hex.substring(14, 20), 16)), 5);
        s += padToFive(toBase34Digits(Integer.parseInt(hex.substring(21, 27), 16)), 5);
        return s;
    }

    public static BigInteger parseHexBigInteger(String hex) {
        return new BigInteger(hex, 16);
    }

    public static String hashToHex(String text) {
        try {
            return ByteUtil.security2HexString(text);
        } catch (NoSuchAlgorithmException e) {
            // Checked exceptions are passed to BKException.dealEx, and its result is thrown.
            throw BKException.dealEx(e);
        } catch (UnsupportedEncodingException e) {
            throw BKException.dealEx(e);
        }
    }

    public static String decodeNumericString(String s) {
        BigInteger b = new BigInteger(s);
        try {
            return toUtf8String(b);
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }

    public static BigInteger encodeToBigInteger(String text) throws UnsupportedEncodingException {
        // The leading '0' byte (0x30) keeps the number positive and preserves any leading zero
        // bytes of the text; toUtf8String removes it again.
        return new BigInteger(("0" + text).getBytes("UTF-8"));
    }

    public static String toUtf8String(BigInteger b) {
        try {
            String s = new String(b.toByteArray(), "UTF-8");
            // Drops the first character, the "0" that encodeToBigInteger prepends.
            return s.substring(1);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 原样抛出受检异常，无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
