package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class NumberCodec
{
    /**
     * encodeBase34 indexes this array by digit value, so it needs at least 34 space-separated
     * entries.
     */
    private static final String[] symbols = decodeEncodedText("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802")
        .split(" ");
    private static int base = 34;
    private static BigInteger baseInteger = new BigInteger(String.valueOf(base));
    /**
     * altBaseInteger is computed once at load, so assigning altBase later does not change
     * parseBigBase58.
     */
    public static int altBase = 58;
    private static BigInteger altBaseInteger = new BigInteger(String.valueOf(altBase));

    static {
        decodeEncodedText("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578")
            .split(" ");
    }

    NumberCodec()
    {
    }

    /**
     * Divides by 34 repeatedly and prepends the symbol for each remainder. Zero or a negative
     * value gives an empty string. For example, 35 gives remainder 1 and then 1, so the result is
     * symbols[1] + symbols[1].
     */
    private static String encodeBase34(final int value) {
        String result = "";
        for (int remaining = value; remaining > 0; remaining = (remaining - (remaining % 34)) / 34) {
            result = NumberCodec.symbols[remaining % 34] + result;
        }
        return result;
    }

    // Digits 0-9 and letters A-Z without I and O; other characters repeat the previous digit value
    public static int decodeBase34(final String text) {
        // Uses int arithmetic: 34^6 still fits, but seven or more digits can wrap. Example: "1Z"
        // gives Z = 33, so 1*34+33 = 67. A leading character outside the alphabet counts as 0.
        int result = 0;
        int digit = 0;
        for (int length = text.length(), i = 0; i < length; ++i) {
            final char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = c - '0';
            }
            else if (c >= 'A' && c <= 'H') {
                digit = c - 'A' + 10;
            }
            else if (c >= 'J' && c <= 'N') {
                digit = c - 'J' + 18;
            }
            else if (c >= 'P' && c <= 'Z') {
                digit = c - 'P' + 23;
            }
            result = result * 34 + digit;
        }
        return result;
    }

    /**
     * Uses the same digit mapping as decodeBase34 but with BigInteger, so long input does not
     * wrap.
     */
    public static BigInteger parseBigBase34(final String text) {
        final int length = text.length();
        BigInteger result = BigInteger.ZERO;
        int digit = 0;
        for (int i = 0; i < length; ++i) {
            final char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = c - '0';
            }
            else if (c >= 'A' && c <= 'H') {
                digit = c - 'A' + 10;
            }
            else if (c >= 'J' && c <= 'N') {
                digit = c - 'J' + 18;
            }
            else if (c >= 'P' && c <= 'Z') {
                digit = c - 'P' + 23;
            }
            result = result.multiply(NumberCodec.baseInteger).add(BigInteger.valueOf(digit));
        }
        return result;
    }

    /**
     * Lowercase runs continue after 33: a-k are 34–44, m-n are 45–46 and p-z are 47–57. Example:
     * "z" is 57, and "10" is 58.
     */
    public static BigInteger parseBigBase58(final String text) {
        final int length = text.length();
        BigInteger result = BigInteger.ZERO;
        int digit = 0;
        for (int i = 0; i < length; ++i) {
            final char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = c - '0';
            }
            else if (c >= 'A' && c <= 'H') {
                digit = c - 'A' + 10;
            }
            else if (c >= 'J' && c <= 'N') {
                digit = c - 'J' + 18;
            }
            else if (c >= 'P' && c <= 'Z') {
                digit = c - 'P' + 23;
            }
            else if (c >= 'a' && c <= 'k') {
                digit = c - 'a' + 34;
            }
            else if (c >= 'm' && c <= 'n') {
                digit = c - 'm' + 45;
            }
            else if (c >= 'p' && c <= 'z') {
                digit = c - 'p' + 47;
            }
            result = result.multiply(NumberCodec.altBaseInteger).add(BigInteger.valueOf(digit));
        }
        return result;
    }

    /**
     * Keeps the last five characters or left-pads with "0". Example: "AB" becomes "000AB", and
     * "1234567" becomes "34567".
     */
    private static String padToFiveChars(String txt, final int charCount) {
        final int length = txt.length();
        if (length > 5) {
            txt = txt.substring(length - 5);
        }
        else if (length < 5) {
            txt = StringUtil.repeat("0", 5 - length) + txt;
        }
        return txt;
    }

    /**
     * Reads four six-digit hex groups at offsets 0, 7, 14 and 21, so the input needs at least 27
     * characters with one separator between groups. Each group is at most 0xFFFFFF = 16,777,215,
     * which is below 34^5 = 45,435,424, so each group takes five characters without truncation,
     * and the result has 20 characters.
     */
    public static String compressHexBlocks(final String hexText) {
        final int hex1 = Integer.parseInt(hexText.substring(0, 6), 16);
        final String part1 = padToFiveChars(encodeBase34(hex1), 5);
        final int hex2 = Integer.parseInt(hexText.substring(7, 13), 16);
        final String part2 = part1 + padToFiveChars(encodeBase34(hex2), 5);
        final int hex3 = Integer.parseInt(hexText.substring(14, 20), 16);
        final String part3 = part2 + padToFiveChars(encodeBase34(hex3), 5);
        final int hex4 = Integer.parseInt(hexText.substring(21, 27), 16);
        final String part4 = part3 + padToFiveChars(encodeBase34(hex4), 5);
        return part4;
    }

    public static BigInteger hexToBigInteger(final String hexText) {
        return new BigInteger(hexText, 16);
    }

    /**
     * The checked exceptions from ByteUtil are converted through BKException.dealEx.
     */
    public static String hashToHex(final String text) {
        try {
            return ByteUtil.security2HexString(text);
        }
        catch (NoSuchAlgorithmException ex) {
            throw BKException.dealEx(ex);
        }
        catch (UnsupportedEncodingException ex2) {
            throw BKException.dealEx(ex2);
        }
    }

    /**
     * The input must be a decimal integer string. The BigInteger constructor's
     * NumberFormatException is thrown before the try block.
     */
    public static String decodeEncodedText(final String encodedText) {
        final BigInteger bigInt = new BigInteger(encodedText);
        try {
            return bigIntegerToText(bigInt);
        }
        catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * The "0" prefix makes the first byte 0x30, which keeps the number positive and preserves
     * leading bytes. bigIntegerToText strips that character again.
     */
    public static BigInteger toBigIntegerUtf8(final String text) throws UnsupportedEncodingException {
        return new BigInteger(("0" + text).getBytes("UTF-8"));
    }

    public static String bigIntegerToText(final BigInteger bigInt) {
        try {
            // toByteArray gives the minimal big-endian two's-complement bytes. substring(1)
            // removes the prefix character added by toBigIntegerUtf8.
            final String text = new String(bigInt.toByteArray(), "UTF-8");
            final String result = text.substring(1);
            return result;
        }
        catch (Throwable e) {
            // The original exception, including a checked UnsupportedEncodingException, propagates
            // unchanged, and the outer throw is never reached.
            throw NumberCodec.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
