package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * Stand-in for the missing radix codec. It decodes nothing: each decode member returns what it is
 * given (as text, or read as a plain decimal number where a number is expected).
 */
public final class RadixCodec3 {
  public static int altBase = 58;

  RadixCodec3() {
  }

  public static String decodeText(String text) {
    return text;
  }

  public static String decodeDigits(String digits) {
    return digits;
  }

  public static String bigIntegerToText(BigInteger value) {
    return value.toString();
  }

  public static BigInteger encodeText(String value) throws UnsupportedEncodingException {
    return new BigInteger(value);
  }

  public static int decodeBase(String digits) {
    return Integer.parseInt(digits);
  }

  public static BigInteger decodeBigBase(String digits) {
    return new BigInteger(digits);
  }

  public static BigInteger decodeAltBigBase(String digits) {
    return new BigInteger(digits);
  }

  public static String encodeHexBlocks(String hex) {
    return hex;
  }

  public static BigInteger parseHex(String hex) {
    return new BigInteger(hex, 16);
  }

  public static String hashHex(String text) {
    try {
      return ByteUtil.security2HexString(text);
    } catch (Exception e) {
      throw BKException.dealEx(e);
    }
  }
}
