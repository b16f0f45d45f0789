/*
 * Converts between numbers and short codes in base 34 and base 58, packs a separated hex string
 * into a 20-character base-34 code, and turns decimal-written BigIntegers back into UTF-8 text.
 * The digit table Bit34 is itself built by decodeText during class initialization, so encoding
 * depends on decodeText and bigIntegerToUtf8 working at load time. Decoding does not use that
 * table; it maps characters to digit values arithmetically.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

/**
 * 34进制/58进制编码工具，易混淆的 I ，O （58进制中另有 l ，o ）不作为编号字符
 *
 */
public final class BaseCodec {
    BaseCodec() {
    }

    /**
     * Symbols for digits 0 to 33, indexed by digit value in toBase34; the decoded text is split on
     * single spaces.
     */
    private static final String Bit34[] =
            decodeText("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");

    static {
        // 仅解码，结果未使用
        decodeText("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").
                split(" ");
    }

    private static int base34 = 34;
    /**
     * The radix is also kept as a BigInteger so the big decoders can multiply by it directly.
     */
    private static BigInteger base34Value =
            new BigInteger(String.valueOf(base34));
    public static int base58 = 58;
    private static BigInteger base58Value =
            new BigInteger(String.valueOf(base58));

    /**
     * Builds the string by repeated division, prepending Bit34[n % 34] each time so the most
     * significant digit ends up first. Zero or a negative number gives an empty string, and the
     * do-while returns after its first pass. Example: 35 = 1*34 + 1 gives Bit34[1] followed by
     * Bit34[1].
     */
    private static String toBase34(int nNum) {
        String strResult = "";
        int digit = 0;
        int nData = nNum;
        do {
            while (nData > 0) {
                digit = nData % base34;
                strResult = Bit34[digit] + strResult;
                nData = (nData - digit) / base34;
            }
            return strResult;
        } while (true);
    }

    public static int decodeBase34(String str) {
        int start = 0;
        int digit = 0;
        char c;
        int iValue = 0;
        int len = str.length();

        do {
            if (!(start < len)) {
                return iValue;
            }
            if ((c = str.charAt(start)) >= '0' && c <= '9') {
                digit = c - '0';
            } else if (c >= 'A' && c <= 'H') {
                digit = c - 'A' + 10;
            } else if (c >= 'J' && c <= 'N') {
                digit = c - 74 + 18;
            } else if (c >= 'P' && c <= 'Z') {
                digit = c - 80 + 23;
            }
            iValue = base34 * iValue + digit;
        } while (start++ < len);
        return iValue;

    }

    /**
     * Same digit mapping as decodeBase34, but it accumulates in a BigInteger, so the int range
     * does not limit the input length.
     */
    public static BigInteger decodeBigBase34(String str) {
        int start = 0;
        int digit = 0;
        char c;
        BigInteger BigIntegerValue = BigInteger.ZERO;
        int len = str.length();

        do {
            if (!(start < len)) {
                return BigIntegerValue;
            }
            if ((c = str.charAt(start)) >= '0' && c <= '9') {
                digit = c - '0';
            } else if (c >= 'A' && c <= 'H') {
                digit = c - 'A' + 10;
            }
            else if (c >= 'J' && c <= 'N') {
                digit = c - 74 + 18;
            }
            else if (c >= 'P' && c <= 'Z') {
                digit = c - 80 + 23;
            }
            BigIntegerValue =
                    BigIntegerValue.multiply(base34Value).add(BigInteger.valueOf(digit));
        } while (start++ < len);
        return BigIntegerValue;
    }

    /**
     * Adds lowercase digits to the base-34 mapping: a-k map to 34..44, m-n to 45..46 and p-z to
     * 47..57, skipping l and o. Each character multiplies the running value by 58. For example,
     * "a0" gives 34*58 + 0 = 1972.
     */
    public static BigInteger decodeBigBase58(String str) {
        int start = 0;
        int digit = 0;
        char c;
        BigInteger BigIntegerValue = BigInteger.ZERO;
        int len = str.length();

        do {
            if (!(start < len)) {
                return BigIntegerValue;
            }
            if ((c = str.charAt(start)) >= '0' && c <= '9') {
                digit = c - '0';
            } else if (c >= 'A' && c <= 'H') {
                digit = c - 'A' + 10;
            }
            else if (c >= 'J' && c <= 'N') {
                digit = c - 74 + 18;
            }
            else if (c >= 'P' && c <= 'Z') {
                digit = c - 80 + 23;
            } else if (c >= 'a' && c <= 'k') {
                digit = c - 97 + 34;
            }
            else if (c >= 'm' && c <= 'n') {
                digit = c - 109 + 45;
            }
            else if (c >= 'p' && c <= 'z') {
                digit = c - 112 + 47;
            }
            BigIntegerValue =
                    BigIntegerValue.multiply(base58Value).add(BigInteger.valueOf(digit));
        } while (start++ < len);

        return BigIntegerValue;
    }


    /**
     * Forces str to exactly base characters: a longer string keeps its last base characters and a
     * shorter one is left-padded with "0". Here base is a width, not a radix; compressHexCode
     * passes 5.
     */
    private static String getBaseK(String str, int base) {
        int len = str.length();
        if (len > base) {
            return str.substring(len - base);

        } else {
            return len < base ? StringUtil.repeat("0", base - len) + str : str;
        }
    }

    /**
     * Needs at least 27 characters: four 6-digit hex groups at offsets 0, 7, 14 and 21, with the
     * single character after each of the first three groups skipped. Each group is parsed as hex
     * and written as 5 base-34 symbols. Because 0xFFFFFF = 16777215 is below 34^5 = 45435424, no
     * group is truncated, so the result is 20 characters. A non-hex group throws
     * NumberFormatException.
     */
    public static String compressHexCode(String hexcode) {
        String firstNum = hexcode.substring(0, 6);
        String secondNum = hexcode.substring(6 + 1, 12 + 1);
        String threeNum = hexcode.substring(12 + 1 + 1, 18 + 1 + 1);
        String fourNum = hexcode.substring(18 + 1 + 2, 24 + 1 + 2);
        String codestr =
            getBaseK(toBase34(Integer.parseInt(firstNum, 16)), 5);
        codestr +=
                getBaseK(toBase34(Integer.parseInt(secondNum, 16)), 5);
        codestr +=
                getBaseK(toBase34(Integer.parseInt(threeNum, 16)), 5);
        codestr +=
                getBaseK(toBase34(Integer.parseInt(fourNum, 16)), 5);
        return codestr;
    }

    public static BigInteger parseHexBigInteger(String hexCode){
        return  new  BigInteger(hexCode,16);
    }


    /**
     * Delegates to ByteUtil.security2HexString and rethrows both checked exceptions as whatever
     * BKException.dealEx returns, so callers need no throws clause.
     */
    public static String securityHexHash(String code) {
        String result = null;
        try {
            result = ByteUtil.security2HexString(code);
        } catch (NoSuchAlgorithmException e) {
            throw BKException.dealEx(e);
        } catch (UnsupportedEncodingException e) {
            throw BKException.dealEx(e);
        }
        return result;
    }


    /**
     * The input is a decimal number string. Its two's-complement bytes are read as UTF-8 and the
     * first character is dropped, which reverses utf8ToBigInteger. A non-numeric string throws
     * NumberFormatException before the try block is reached.
     */
    public static String decodeText(String str) {
        BigInteger bi = new BigInteger(str);
        try {
            return bigIntegerToUtf8(bi);
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }

    public static BigInteger utf8ToBigInteger(String str)
            throws UnsupportedEncodingException {
        // The prefix makes the first byte 0x30, which keeps the BigInteger positive and preserves
        // any leading zero bytes of the text. bigIntegerToUtf8 strips this character again.
        str = "0" + str;
        BigInteger bi = new BigInteger(str.getBytes("UTF-8"));

        return bi;
    }

    public static String bigIntegerToUtf8(BigInteger bi) {
        try {
            String str = new String(bi.toByteArray(), "UTF-8");
            return str.substring(1);
        } catch (UnsupportedEncodingException e) {
            throw BKException.dealEx(e);
        }
    }


}
