package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class Base34Codec7
{
  /**
   * Digit symbols for toBase34, built by decoding a decimal literal through fromDecimalText and
   * splitting on single spaces. Entry i is the symbol for digit value i, so the array needs at
   * least 34 entries.
   */
  private static final String[] digitAlphabet = fromDecimalText("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");

  // decoded at class load, the result is not kept
  static {
    // Any exception thrown here is wrapped by the JVM in ExceptionInInitializerError and leaves
    // the class unusable.
    fromDecimalText("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
  }

  private static int radix = 34;
  private static BigInteger radixBig = new BigInteger(String.valueOf(radix));
  /**
   * radix58Big is computed once at class load, so assigning radix58 later does not change what
   * parseBigBase58 uses.
   */
  public static int radix58 = 58;
  private static BigInteger radix58Big = new BigInteger(String.valueOf(radix58));

  Base34Codec7() {
  }

  /**
   * Takes the remainder for the lowest digit and prepends its symbol each round. Zero or a
   * negative value gives an empty string. Example: 35 gives digit 1, then (35-1)/34 = 1 gives
   * digit 1, so the result is digitAlphabet[1] twice.
   */
  private static String toBase34(int value) {
    String result = "";
    int remaining = value;
    while (remaining > 0)
    {
      int digit = remaining % radix;
      result = digitAlphabet[digit] + result;
      remaining = (remaining - digit) / radix;
    }
    return result;
  }

  /**
   * Maps '0'-'9' to 0-9, 'A'-'H' to 10-17, 'J'-'N' to 18-22 and 'P'-'Z' to 23-33, then accumulates
   * by Horner's rule. Lowercase is not recognised, and an empty string gives 0. Example: "1A" is
   * 1*34+10 = 44.
   */
  public static int parseBase34(String text)
  {
    int length = text.length();
    int result = 0;
    // a character outside the alphabet reuses the previous digit
    int digit = 0;
    int index = 0;
    while (index < length)
    {
      char c;
      if (((c = text.charAt(index)) >= '0') && (c <= '9')) {
        digit = c - '0';
      }
      else {
        digit = (c >= 'A') && (c <= 'H') ? c - 'A' + 10 : (c >= 'J') && (c <= 'N') ? c - 'J' + 18 : (c >= 'P') && (c <= 'Z') ? c - 'P' + 23 : digit;
      }
      // Up to six symbols always fit, since 34^6 = 1544804416 is below Integer.MAX_VALUE; longer
      // input can wrap around silently.
      result = result * radix + digit;

      index++;
    }
    return result;
  }

  /**
   * Same mapping as parseBase34, but BigInteger arithmetic means long input cannot overflow.
   */
  public static BigInteger parseBigBase34(String text)
  {
    int length = text.length();
    BigInteger result = BigInteger.ZERO;
    // a character outside the alphabet reuses the previous digit
    int digit = 0;
    int index = 0;
    while (index < length)
    {
      char c;
      if (((c = text.charAt(index)) >= '0') && (c <= '9')) {
        digit = c - '0';
      }
      else {
        digit = (c >= 'A') && (c <= 'H') ? c - 'A' + 10 : (c >= 'J') && (c <= 'N') ? c - 'J' + 18 : (c >= 'P') && (c <= 'Z') ? c - 'P' + 23 : digit;
      }
      result = result.multiply(radixBig).add(BigInteger.valueOf(digit));

      index++;
    }
    return result;
  }

  /**
   * Adds lowercase to the base-34 mapping, skipping l and o: 'a'-'k' give 34-44, 'm'-'n' give
   * 45-46 and 'p'-'z' give 47-57. Example: "a0" is 34*58+0 = 1972.
   */
  public static BigInteger parseBigBase58(String text)
  {
    int length = text.length();
    BigInteger result = BigInteger.ZERO;
    // a character outside the alphabet reuses the previous digit
    int digit = 0;
    int index = 0;
    while (index < length)
    {
      char c;
      if (((c = text.charAt(index)) >= '0') && (c <= '9')) {
        digit = c - '0';
      }
      else {
        digit = (c >= 'A') && (c <= 'H') ? c - 'A' + 10 : (c >= 'J') && (c <= 'N') ? c - 'J' + 18 : (c >= 'P') && (c <= 'Z') ? c - 'P' + 23 : (c >= 'a') && (c <= 'k') ? c - 'a' + 34 : (c >= 'm') && (c <= 'n') ? c - 'm' + 45 : (c >= 'p') && (c <= 'z') ? c - 'p' + 47 : digit;
      }
      result = result.multiply(radix58Big).add(BigInteger.valueOf(digit));

      index++;
    }
    return result;
  }

  /**
   * The result is always exactly five characters. Longer text keeps its last five, and shorter
   * text gets leading "0" characters, so "ABC" becomes "00ABC".
   */
  private static String fitToFiveChars(String text, int width)
  {
    int length;
    if ((length = text.length()) > 5)
      text = text.substring(length - 5);
    else if (length < 5) {
      text = StringUtil.repeat("0", 5 - length) + text;
    }
    return text;
  }

  /**
   * Needs at least 27 characters, reading hex[0,6), [7,13), [14,20) and [21,27), and returns
   * twenty symbols. A group is at most 0xFFFFFF = 16777215, which is below 34^5 = 45435424, so no
   * group is ever trimmed. A zero group encodes as "" and is padded to "00000". Non-hex characters
   * throw NumberFormatException.
   */
  public static String encodeHexGroups(String hex) {
    // four groups of six hex digits, each group followed by one separator character
    int offset = 0;
    String group = hex.substring(offset, offset + 6);
    String result = fitToFiveChars(toBase34(Integer.parseInt(group, 16)), 5);
    offset += 7;
    group = hex.substring(offset, offset + 6);
    result = result + fitToFiveChars(toBase34(Integer.parseInt(group, 16)), 5);
    offset += 7;
    group = hex.substring(offset, offset + 6);
    result = result + fitToFiveChars(toBase34(Integer.parseInt(group, 16)), 5);
    offset += 7;
    group = hex.substring(offset, offset + 6);
    result = result + fitToFiveChars(toBase34(Integer.parseInt(group, 16)), 5);
    return result;
  }

  /**
   * Accepts an optional leading '-'; malformed input throws NumberFormatException.
   */
  public static BigInteger parseHexBigInteger(String hex) {
    BigInteger value = new BigInteger(hex, 16);

    return value;
  }

  /**
   * Both checked exceptions from ByteUtil.security2HexString are turned into whatever
   * BKException.dealEx returns, which is then thrown.
   */
  public static String toSecurityHex(String text) {
    try {
      return ByteUtil.security2HexString(text);
    } catch (NoSuchAlgorithmException e) {
      throw BKException.dealEx(e);
    } catch (UnsupportedEncodingException e) {
      throw BKException.dealEx(e);
    }
  }

  public static String fromDecimalText(String decimal) {
    // This parse sits outside the try, so a malformed decimal throws NumberFormatException
    // directly rather than going through dealEx.
    BigInteger value = new BigInteger(decimal);
    try {
      return toUtf8Text(value);
    } catch (Throwable e) {
      throw BKException.dealEx(e);
    }
  }

  public static BigInteger toBigIntegerFromText(String text) throws UnsupportedEncodingException {
    // The leading "0" is byte 0x30, which keeps the number positive. toUtf8Text strips that
    // character again.
    BigInteger value = new BigInteger(("0" + text).getBytes("UTF-8"));

    return value;
  }

  public static String toUtf8Text(BigInteger value) {
    try {
      // toByteArray always returns at least one byte. substring(1) removes the first decoded
      // character, which matches the "0" added by toBigIntegerFromText.
      return new String(value.toByteArray(), "UTF-8").substring(1);
    }
    catch (UnsupportedEncodingException e)
    {
      throw rethrowUnchecked(e);
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast is erased, so the original exception propagates unchanged. Callers infer T as an
    // unchecked type, and the method never returns normally.
    throw (T) thrown;
  }
}
