/*
 * Static helpers for compact text codes: ints are written in base 34 with an alphabet built at
 * class load, base-34 and base-58 strings are read back into int or BigInteger, and a hex code of
 * four six-digit groups is compressed to base 34. It also converts text to and from a BigInteger
 * of its UTF-8 bytes and hashes text to hex through ByteUtil.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class RadixCodec5 {
  /**
   * The symbols come from converting the numeric constant to text and splitting on spaces;
   * toDigits indexes them by digit value 0 to radix-1.
   */
  private static final String[] alphabet = decodeNumericText("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");
  private static int radix;
  private static BigInteger radixValue;
  public static int radix2;
  private static BigInteger radix2Value;

  RadixCodec5() {
  }

  private static String toDigits(int value) {
    String digits;
    int digit;
    // Digits are produced least significant first and prepended; zero or negative input gives an
    // empty string. With radix 34, 35 yields digit 1, then 1, so alphabet[1]+alphabet[1].
    for(digits = ""; value > 0; value = (value - digit) / radix) {
      digit = value % radix;
      digits = alphabet[digit] + digits;
    }

    return digits;
  }

  public static int decodeRadix34(String text) {
    int length = text.length();
    int result = 0;
    int digit = 0;

    for(int index = 0; index < length; ++index) {
      char ch;
      if ((ch = text.charAt(index)) >= '0' && ch <= '9') {
        digit = ch - 48;
      } else if (ch >= 'A' && ch <= 'H') {
        digit = ch - 65 + 10;
      } else if (ch >= 'J' && ch <= 'N') {
        digit = ch - 74 + 18;
      } else if (ch >= 'P' && ch <= 'Z') {
        digit = ch - 80 + 23;
      }

      result = result * radix + digit;
    }

    return result;
  }

  /**
   * Same mapping as decodeRadix34, but accumulated in BigInteger so long strings keep full
   * precision.
   */
  public static BigInteger decodeBig34(String text) {
    int length = text.length();
    BigInteger result = BigInteger.ZERO;
    int digit = 0;

    for(int index = 0; index < length; ++index) {
      char ch;
      if ((ch = text.charAt(index)) >= '0' && ch <= '9') {
        digit = ch - 48;
      } else if (ch >= 'A' && ch <= 'H') {
        digit = ch - 65 + 10;
      } else if (ch >= 'J' && ch <= 'N') {
        digit = ch - 74 + 18;
      } else if (ch >= 'P' && ch <= 'Z') {
        digit = ch - 80 + 23;
      }

      result = result.multiply(radixValue).add(BigInteger.valueOf((long)digit));
    }

    return result;
  }

  /**
   * Adds lowercase to the base-34 mapping: a-k are 34-44, m-n 45-46, p-z 47-57, skipping l and o;
   * "a" is 34 and "10" is 58.
   */
  public static BigInteger decodeBig58(String text) {
    int length = text.length();
    BigInteger result = BigInteger.ZERO;
    int digit = 0;

    for(int index = 0; index < length; ++index) {
      char ch;
      if ((ch = text.charAt(index)) >= '0' && ch <= '9') {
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

      result = result.multiply(radix2Value).add(BigInteger.valueOf((long)digit));
    }

    return result;
  }

  /**
   * Yields exactly five characters: longer text keeps its last five, shorter text is left-padded
   * with the character 0.
   */
  private static String padFive(String text, int width) {
    int length = text.length();
    if (length > 5) {
      text = text.substring(length - 5);
    } else if (length < 5) {
      text = StringUtil.repeat("0", 5 - length) + text;
    }

    return text;
  }

  // turns four 6-digit hex groups into four 5-digit base-34 groups
  public static String compressCode(String code) {
    // Needs at least 27 characters; those at 6, 13 and 20 are skipped as separators. A group is at
    // most 0xFFFFFF = 16777215, below 34^5 = 45435424, so five base-34 digits always suffice.
    String part = code.substring(0, 6);
    String result = padFive(toDigits(Integer.parseInt(part, 16)), 5);
    part = code.substring(7, 13);
    result = result + padFive(toDigits(Integer.parseInt(part, 16)), 5);
    part = code.substring(14, 20);
    result = result + padFive(toDigits(Integer.parseInt(part, 16)), 5);
    part = code.substring(21, 27);
    result = result + padFive(toDigits(Integer.parseInt(part, 16)), 5);
    return result;
  }

  public static BigInteger parseHex(String hex) {
    return new BigInteger(hex, 16);
  }

  public static String hashToHex(String text) {
    try {
      // Both checked exceptions are rethrown as whatever BKException.dealEx returns, so callers
      // see no checked exception.
      return ByteUtil.security2HexString(text);
    } catch (NoSuchAlgorithmException e) {
      throw BKException.dealEx(e);
    } catch (UnsupportedEncodingException e) {
      throw BKException.dealEx(e);
    }
  }

  public static String decodeNumericText(String number) {
    BigInteger value = new BigInteger(number);

    try {
      return bigToText(value);
    } catch (Throwable e) {
      throw BKException.dealEx(e);
    }
  }

  public static BigInteger textToBig(String text) throws UnsupportedEncodingException {
    // The leading "0" makes the first byte 0x30, which keeps the BigInteger positive and preserves
    // leading zero bytes of the text.
    text = "0" + text;
    return new BigInteger(text.getBytes("UTF-8"));
  }

  public static String bigToText(BigInteger value) {
    try {
      String text = new String(value.toByteArray(), "UTF-8");
      // Drops the first character, reversing the "0" prefix added by textToBig.
      return text.substring(1);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  // rethrows the original exception without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static {
    decodeNumericText("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
    // Static fields initialize in textual order, so alphabet is built before this block; the radix
    // values toDigits and the decoders use exist only from here on.
    radix = 34;
    radixValue = new BigInteger(String.valueOf(radix));
    radix2 = 58;
    radix2Value = new BigInteger(String.valueOf(radix2));
  }
}
