package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class RadixCodec {
    private static final String[] alphabet34;
    /**
     * The radix fields are set to 34 and 58 in the static block, with BigInteger copies for the
     * big-number decoders.
     */
    private static int smallRadix;
    private static BigInteger smallRadixValue;
    public static int largeRadix;
    private static BigInteger largeRadixValue;

    RadixCodec() {
    }

    /**
     * Builds base-34 digits from alphabet34, most significant first. Zero or a negative value
     * gives an empty string. For example, 35 gives alphabet34[1] followed by alphabet34[1].
     */
    private static String toBase34Digits(int value) {
        String result;
        int d;
        for(result = ""; value > 0; value = (value - d) / 34) {
            d = value % 34;
            result = alphabet34[d] + result;
        }

        return result;
    }

    /**
     * Accumulates in an int, so results beyond the int range wrap around. For example, "1Z" gives
     * 1*34+33 = 67.
     */
    public static int decodeBase34(String value) {
        int strlen;
        int i = 0;
        int res = 0;
        // characters outside the alphabet reuse the previous digit
        int digit = 0;

        for(strlen = value.length(); i < strlen; ++i) {
            char ch = value.charAt(i);
            if (ch >= '0' && ch <= '9') {
                digit = ch - 48;
            } else if (ch >= 'A' && ch <= 'H') {
                digit = ch - 65 + 10;
            } else if (ch >= 'J' && ch <= 'N') {
                digit = ch - 74 + 18;
            } else if (ch >= 'P' && ch <= 'Z') {
                digit = ch - 80 + 23;
            }

            res = res * 34 + digit;
        }

        return res;
    }

    /**
     * Uses the same digit mapping as decodeBase34 but in BigInteger, so long strings do not
     * overflow.
     */
    public static BigInteger decodeBase34Big(String value) {
        int strlen;
        int i = 0;
        BigInteger res = BigInteger.ZERO;
        int digit = 0;

        for(strlen = value.length(); i < strlen; ++i) {
            char ch = value.charAt(i);
            if (ch >= '0' && ch <= '9') {
                digit = ch - 48;
            } else if (ch >= 'A' && ch <= 'H') {
                digit = ch - 65 + 10;
            } else if (ch >= 'J' && ch <= 'N') {
                digit = ch - 74 + 18;
            } else if (ch >= 'P' && ch <= 'Z') {
                digit = ch - 80 + 23;
            }

            res = res.multiply(smallRadixValue).add(BigInteger.valueOf((long)digit));
        }

        return res;
    }

    /**
     * Extends the base-34 mapping to lower case: a to k are 34 to 44, m and n are 45 and 46, and p
     * to z are 47 to 57. For example, "z" gives 57 and "10" gives 58.
     */
    public static BigInteger decodeBase58(String value) {
        int strlen;
        int i = 0;
        BigInteger res = BigInteger.ZERO;
        int digit = 0;

        for(strlen = value.length(); i < strlen; ++i) {
            char ch = value.charAt(i);
            if (ch >= '0' && ch <= '9') {
                digit = ch - 48;
            } else if (ch >= 'A' && ch <= 'H') {
                digit = ch - 65 + 10;
            } else if (ch >= 'J' && ch <= 'N') {
                digit = ch - 74 + 18;
            } else if (ch >= 'P' && ch <= 'Z') {
                digit = ch - 80 + 23;
            } else if (ch >= 'a' && ch <= 'k') {
                digit = ch - 97 + 34;
            } else if (ch >= 'm' && ch <= 'n') {
                digit = ch - 109 + 45;
            } else if (ch >= 'p' && ch <= 'z') {
                digit = ch - 112 + 47;
            }

            res = res.multiply(largeRadixValue).add(BigInteger.valueOf((long)digit));
        }

        return res;
    }

    /**
     * Keeps the last five characters of a longer string or left-pads a shorter one with zeros to
     * five characters, so "AB" becomes "000AB".
     */
    private static String padKeyPart(String s, int minLen) {
        int len = s.length();
        if (len > 5) {
            s = s.substring(len - 5);
        } else if (len < 5) {
            s = StringUtil.repeat("0", 5 - len) + s;
        }

        return s;
    }

    /**
     * Expects at least 27 characters: six-digit hex groups at offsets 0, 7, 14 and 21, with one
     * separator character between them that is never read. Each group becomes a five-character
     * base-34 part, 20 characters in all. Six hex digits are at most 16777215, below 34^5 =
     * 45435424, so no group is cut. A non-hex character throws NumberFormatException.
     */
    public static String hexKeyToBase34(String s) {
        String str = padKeyPart(toBase34Digits(Integer.parseInt(s.substring(0, 6), 16)), 5);
        String s2 = s.substring(7, 13);
        str = str + padKeyPart(toBase34Digits(Integer.parseInt(s2, 16)), 5);
        s2 = s.substring(14, 20);
        str = str + padKeyPart(toBase34Digits(Integer.parseInt(s2, 16)), 5);
        s2 = s.substring(21, 27);
        str = str + padKeyPart(toBase34Digits(Integer.parseInt(s2, 16)), 5);
        return str;
    }

    public static BigInteger parseHex(String hex) {
        return new BigInteger(hex, 16);
    }

    /**
     * Both checked exceptions from the hashing helper are rethrown through BKException.dealEx.
     */
    public static String sha2Hex(String value) {
        String hex = "";

        try {
            hex = ByteUtil.security2HexString(value);
        } catch (NoSuchAlgorithmException e) {
            throw BKException.dealEx(e);
        } catch (UnsupportedEncodingException e) {
            throw BKException.dealEx(e);
        }

        return hex;
    }

    /**
     * seq is read as a decimal number. A non-numeric string throws NumberFormatException before
     * the try, outside the dealEx wrapping.
     */
    public static String decodeText(String seq) {
        BigInteger intseq = new BigInteger(seq);

        try {
            return bigIntegerToText(intseq);
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * Prefixes "0" so the first byte is non-zero and positive, and the BigInteger therefore keeps
     * every byte, leading zero bytes included. bigIntegerToText strips that character again, so
     * encodeText("ab") decodes back to "ab".
     */
    public static BigInteger encodeText(String value) throws UnsupportedEncodingException {
        return new BigInteger(("0" + value).getBytes("UTF-8"));
    }

    public static String bigIntegerToText(BigInteger value) {
        try {
            String text = new String(value.toByteArray(), "UTF-8");
            return text.substring(1);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // The alphabet is loaded before the radix fields are set; decodeText and bigIntegerToText
        // do not read those fields. Splitting on spaces gives one array entry per digit.
        alphabet34 = decodeText("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");
        decodeText("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
        smallRadix = 34;
        // The BigInteger copies must exist before decodeBase34Big or decodeBase58 runs, and class
        // initialization sets them first.
        smallRadixValue = new BigInteger(String.valueOf(smallRadix));
        largeRadix = 58;
        largeRadixValue = new BigInteger(String.valueOf(largeRadix));
    }
}
