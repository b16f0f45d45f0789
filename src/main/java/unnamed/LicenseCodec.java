package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in for the missing licence codec. It decodes nothing: each decode member returns what it
 * is given (as text, or read as a plain decimal number where a number is expected).
 */
public final class LicenseCodec {
  public static int modulus = 58;
  public static int indexModulus = 58;
  public static int secondRadix = 58;

  LicenseCodec() {
  }

  public static String decode(String text) {
    return text;
  }

  public static String decodeText(String text) {
    return text;
  }

  public static String decodeText(BigInteger value) {
    return value.toString();
  }

  public static String decodeString(String text) {
    return text;
  }

  public static String decodeString(byte[] bytes) {
    try {
      return new String(bytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw BKException.dealEx(e);
    }
  }

  public static String decodeNumericText(String text) {
    return text;
  }

  public static String decodeBigString(String text) {
    return text;
  }

  public static String decodeDigits(String digits) {
    return digits;
  }

  public static String decodeValue(BigInteger value) {
    return value.toString();
  }

  public static String bigIntToText(BigInteger value) {
    return value.toString();
  }

  public static String bigToText(BigInteger value) {
    return value.toString();
  }

  public static String bigIntegerToUtf8(BigInteger value) {
    return value.toString();
  }

  public static BigInteger bigIntegerToText(String digits) {
    return new BigInteger(digits);
  }

  public static BigInteger decodeNumber(String digits) {
    return new BigInteger(digits);
  }

  public static BigInteger parseBigInteger(String digits) {
    return new BigInteger(digits);
  }

  public static BigInteger parseBase58(String digits) {
    return new BigInteger(digits);
  }

  public static BigInteger parseInteger(String digits) {
    return new BigInteger(digits);
  }

  public static BigInteger toExponent(String digits) {
    return new BigInteger(digits);
  }

  public static BigInteger toModulus(String digits) {
    return new BigInteger(digits);
  }

  public static int parseBase34(String digits) {
    return Integer.parseInt(digits);
  }

  public static int parseBase34Int(String digits) {
    return Integer.parseInt(digits);
  }

  public static int decodeRadix34(String digits) {
    return Integer.parseInt(digits);
  }

  public static int decodeLevel(String digits) {
    return Integer.parseInt(digits);
  }

  public static int parseLevel(String digits) {
    return Integer.parseInt(digits);
  }

  public static int parseNumber(String digits) {
    return Integer.parseInt(digits);
  }

  public static BigInteger parseHex(String hex) {
    return new BigInteger(hex, 16);
  }

  public static String hexToBase34(String hex) {
    return hex;
  }

  public static String encodeValue(String hex) {
    return hex;
  }

  /**
   * The UTF-8 bytes of the text, not encoded further.
   */
  public static byte[] encode(String text) {
    try {
      return text.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw BKException.dealEx(e);
    }
  }

  /**
   * The bytes as lower-case hex digits.
   */
  public static String encode(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    }
    return sb.toString();
  }

  public static BigInteger toBigInteger(byte[] bytes) {
    return new BigInteger(1, bytes);
  }

  /**
   * MD5 digest of the UTF-8 bytes of the text.
   */
  public static byte[] hash(String text) {
    try {
      return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
    } catch (Exception e) {
      throw BKException.dealEx(e);
    }
  }

  public static String toSecureHex(String text) {
    try {
      return ByteUtil.security2HexString(text);
    } catch (Exception e) {
      throw BKException.dealEx(e);
    }
  }

  public static String toSecureHexString(String text) {
    return toSecureHex(text);
  }

  public static String securityHash(String text) {
    return toSecureHex(text);
  }

  public static String hashToHex(String text) {
    return toSecureHex(text);
  }

  public static String hashValue(String text) {
    return toSecureHex(text);
  }

  public static String digest(String text) {
    return toSecureHex(text);
  }
}
