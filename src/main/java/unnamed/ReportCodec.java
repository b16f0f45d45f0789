/*
 * Converts between text and numbers in several bases: base-34 output built from a symbol table,
 * base-34 and base-58 parsing, hex parsing, and a text-to-BigInteger byte encoding with its
 * inverse. During class setup the symbol table is decoded through fromEncodedNumber and toText
 * before the radix fields are assigned, which works because that path reads no radix. hexToCompact
 * chains hex parsing, toBase34 and padToFive to turn four hex groups into one fixed-width base-34
 * string.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class ReportCodec {
    /**
     * toBase34 indexes this array with remainders 0 to 33, so the split must yield at least 34
     * entries.
     */
    private static final String[] symbols = fromEncodedNumber("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");

    private static int radix34;

    private static BigInteger radix34Big;

    public static int radix58;

    private static BigInteger radix58Big;

    static {
        // 结果未使用
        fromEncodedNumber("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
        // toBase34 and the parse methods read these values at call time, so they must be set
        // before any of those methods runs.
        radix34 = 34;
        radix34Big = new BigInteger(String.valueOf(radix34));
        radix58 = 58;
        radix58Big = new BigInteger(String.valueOf(radix58));
    }

    ReportCodec() {
    }

    // 按34进制转换为字符串
    private static String toBase34(int index) {
        // Builds digits from least to most significant by prepending symbols[index % 34]. For
        // example, 44 gives remainder 10 and then 1, so the result is symbols[1] + symbols[10].
        // Zero or a negative index returns an empty string.
        String result = "";
        int r;
        while (index > 0) {
            r = index % radix34;
            result = symbols[r] + result;
            index = (index - r) / radix34;
        }
        return result;
    }

    public static int parseBase34(String hex) {

        int decimal = 0;
        int v = 0;

        int len = hex.length();
        for (int i = 0; i < len; i++) {
            char c = hex.charAt(i);
            if (c >= '0' && c <= '9') {
                v = c - '0';
            } else if (c >= 'A' && c <= 'H') {
                v = c - 'A' + 10;
            } else if (c >= 'J' && c <= 'N') {
                v = c - 'J' + 18;
            } else if (c >= 'P' && c <= 'Z') {
                v = c - 'P' + 23;
            }
            decimal = decimal * radix34 + v;
        }
        return decimal;
    }

    /**
     * Uses the same alphabet as parseBase34 but accumulates in a BigInteger, so the length of the
     * input sets no limit.
     */
    public static BigInteger parseBigBase34(String hex) {

        BigInteger decimal = BigInteger.ZERO;
        int v = 0;

        int len = hex.length();
        for (int i = 0; i < len; i++) {
            char c = hex.charAt(i);
            if (c >= '0' && c <= '9') {
                v = c - '0';
            } else if (c >= 'A' && c <= 'H') {
                v = c - 'A' + 10;
            } else if (c >= 'J' && c <= 'N') {
                v = c - 'J' + 18;
            } else if (c >= 'P' && c <= 'Z') {
                v = c - 'P' + 23;
            }

            decimal = (decimal.multiply(radix34Big)).add(BigInteger.valueOf(v));
        }
        return decimal;
    }

    /**
     * Extends the base-34 alphabet with lowercase a-k for 34-44, m-n for 45-46 and p-z for 47-57,
     * which skips l and o and gives exactly 58 digits. For example, "a1" gives 34*58 + 1 = 1973.
     */
    public static BigInteger parseBigBase58(String hex) {

        BigInteger decimal = BigInteger.ZERO;
        int v = 0;

        int len = hex.length();
        for (int i = 0; i < len; i++) {
            char c = hex.charAt(i);
            if (c >= '0' && c <= '9') {
                v = c - '0';
            } else if (c >= 'A' && c <= 'H') {
                v = c - 'A' + 10;
            } else if (c >= 'J' && c <= 'N') {
                v = c - 'J' + 18;
            } else if (c >= 'P' && c <= 'Z') {
                v = c - 'P' + 23;
            } else if (c >= 'a' && c <= 'k') {
                v = c - 'a' + 34;
            } else if (c >= 'm' && c <= 'n') {
                v = c - 'm' + 45;
            } else if (c >= 'p' && c <= 'z') {
                v = c - 'p' + 47;
            }

            decimal = (decimal.multiply(radix58Big)).add(BigInteger.valueOf(v));
        }
        return decimal;
    }

    /**
     * Forces the result to exactly maxLength characters. Longer input keeps only its last
     * maxLength characters, so "ABCDEFG" becomes "CDEFG". Shorter input is left-padded with '0',
     * so "7" becomes "00007", and an empty string becomes "00000".
     */
    private static String padToFive(String tempSpan, int maxLength) {
        int cntSpan = tempSpan.length();
        if (cntSpan > maxLength) {
            tempSpan = tempSpan.substring(cntSpan - maxLength);
        } else if (cntSpan < maxLength) {
            tempSpan = StringUtil.repeat("0", maxLength - cntSpan) + tempSpan;
        }
        return tempSpan;
    }

    // 四段各6位十六进制, 段间隔一个分隔字符
    public static String hexToCompact(String hex) {
        // The input needs at least 27 characters, with the groups at offsets 0, 7, 14 and 21. Each
        // group is at most 0xFFFFFF = 16777215, which is below 34^5 = 45435424, so five symbols
        // always hold a group without truncation. The output is always 20 characters.
        String tempStr = toBase34(Integer.parseInt(hex.substring(0, 6), 16));
        String tempSpan = padToFive(tempStr, 5);
        StringBuilder tempSb = new StringBuilder();
        tempSb.append(tempSpan);

        tempStr = toBase34(Integer.parseInt(hex.substring(7, 13), 16));
        tempSpan = padToFive(tempStr, 5);
        tempSb.append(tempSpan);

        tempStr = toBase34(Integer.parseInt(hex.substring(14, 20), 16));
        tempSpan = padToFive(tempStr, 5);
        tempSb.append(tempSpan);

        tempStr = toBase34(Integer.parseInt(hex.substring(21, 27), 16));
        tempSpan = padToFive(tempStr, 5);
        tempSb.append(tempSpan);

        return tempSb.toString();
    }

    public static BigInteger parseHex(String hex) {
        // Throws NumberFormatException if the text is not valid hexadecimal.
        BigInteger a = new BigInteger(hex, 16);
        return a;
    }

    public static String hashHex(String msg) {
        try {
            // Both checked exceptions are passed through BKException.dealEx, and the result is
            // thrown, so callers see no checked exception.
            return ByteUtil.security2HexString(msg);
        } catch (NoSuchAlgorithmException e) {
            throw BKException.dealEx(e);
        } catch (UnsupportedEncodingException e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * use s.split(" ") afterwards
     * @param encodedStr
     * @return
     */
    public static String fromEncodedNumber(String encodedStr) {
        // The argument must be a decimal integer string. A parse failure throws
        // NumberFormatException before the try block is reached.
        BigInteger encodedInt = new BigInteger(encodedStr);
        try {
            return toText(encodedInt);
        } catch (Throwable throwable) {
            throw BKException.dealEx(throwable);
        }

    }

    /**
     * The leading "0" becomes the byte 0x30, which keeps the value positive and keeps any
     * following bytes from being treated as sign bytes. toText removes that character again.
     */
    public static BigInteger toBigIntegerBytes(String s) throws UnsupportedEncodingException {
        return new BigInteger(("0" + s).getBytes("UTF-8"));
    }

    /**
     * Inverse of toBigIntegerBytes: the value's bytes are decoded as UTF-8 and the first
     * character, the "0" prefix, is dropped. A value whose bytes decode to an empty string makes
     * substring(1) throw.
     */
    public static String toText(final BigInteger bi) {
        try {
            return new String(bi.toByteArray(), "UTF-8").substring(1);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original throwable is thrown
        // unchanged without a checked declaration. The RuntimeException return type exists only so
        // callers can write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
