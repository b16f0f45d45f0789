/*
 * Converts between numbers and digit strings in base 34 and base 58, and turns a hex string of
 * four six-digit groups into a 20-character base-34 code. It also wraps a hash-to-hex call and
 * converts between UTF-8 strings and big integers. A UTF-8 string gets a leading '0' before it
 * becomes a number, and the first character is stripped when a number is turned back into text.
 * The base-34 digit table is built at class load by converting a decimal literal to text and
 * splitting it on spaces.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

/**
 * 进制算法
 */
public final class RadixCodec2 {
  /**
   * base34 的数字表
   */
  private final static String[] digits = fromDecimalText(
      "10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802")
      .split(" ");

  static {
    fromDecimalText(
        "427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578")
        .split(" ");
  }

  /**
   * Shared radix for toBase34Digits and the two base-34 parsers.
   */
  private static int base = 34;
  private static BigInteger baseBig = new BigInteger(String.valueOf(base));
  public static int altBase = 58;
  private static BigInteger altBaseBig = new BigInteger(String.valueOf(altBase));

  RadixCodec2() {
  }


  /**
   * 转换成 base34进制的数字
   */
  private static String toBase34Digits(int num) {
    // Builds the digits from least significant upward by prepending table entries. Zero or a
    // negative number gives "". Example: 35 gives digits[1] followed by digits[1], since 35 = 1*34
    // + 1.
    String result = "";
    while (num > 0) {
      int mod = num % base;

      result = digits[mod] + result;

      num = (num - mod) / base;
    }
    return result;
  }


  /**
   * 根据base34进制的数字，反解出10进制的int
   */
  public static int parseBase34(String base34Digits) {
    // Letters skip 'I' and 'O': 'A'-'H' are 10-17, 'J'-'N' are 18-22 and 'P'-'Z' are 23-33. The
    // result is an int and wraps past Integer.MAX_VALUE without any check; 34^7 is about 5.25e10,
    // so seven digits can already exceed it.
    int len = base34Digits.length();
    int result = 0;
    int digit = 0;
    for (int i = 0; i < len; i++) {
      char tmp = base34Digits.charAt(i);
      if ((tmp >= '0') && (tmp <= '9')) {
        digit = tmp - '0';
      } else if ((tmp >= 'A') && (tmp <= 'H')) {
        digit = tmp - 'A' + 10;
      } else if ((tmp >= 'J') && (tmp <= 'N')) {
        digit = tmp - 'J' + 10 + 8;
      } else if ((tmp >= 'P') && (tmp <= 'Z')) {
        digit = tmp - 'P' + 10 + 13;
      }
      result = result * base + digit;
    }
    return result;
  }


  /**
   * 根据base34进制的数字，反解出10进制的BigInteger<br>
   */
  public static BigInteger parseBase34Big(String base34Digits) {
    // Uses the same digit mapping as parseBase34, but with a BigInteger accumulator, so long
    // inputs do not wrap.
    int len = base34Digits.length();
    BigInteger result = BigInteger.ZERO;
    int digit = 0;
    for (int i = 0; i < len; i++) {
      char tmp = base34Digits.charAt(i);
      if ((tmp >= '0') && (tmp <= '9')) {
        digit = tmp - '0';
      } else if ((tmp >= 'A') && (tmp <= 'H')) {
        digit = tmp - 'A' + 10;
      } else if ((tmp >= 'J') && (tmp <= 'N')) {
        digit = tmp - 'J' + 10 + 8;
      } else if ((tmp >= 'P') && (tmp <= 'Z')) {
        digit = tmp - 'P' + 10 + 13;
      }
      result = result.multiply(baseBig).add(BigInteger.valueOf(digit));
    }
    return result;
  }


  /**
   * 根据base58进制的数字，反解出10进制的BigInteger
   */
  public static BigInteger parseBase58Big(String base58Digits) {
    // Uppercase letters and digits keep their base-34 values. Lowercase letters skip 'l' and 'o':
    // 'a'-'k' are 34-44, 'm'-'n' are 45-46 and 'p'-'z' are 47-57.
    int len = base58Digits.length();
    BigInteger result = BigInteger.ZERO;
    int digit = 0;
    for (int i = 0; i < len; i++) {
      char tmp = base58Digits.charAt(i);
      if ((tmp >= '0') && (tmp <= '9')) {
        digit = tmp - '0';
      } else if ((tmp >= 'A') && (tmp <= 'H')) {
        digit = tmp - 'A' + 10;
      } else if ((tmp >= 'J') && (tmp <= 'N')) {
        digit = tmp - 'J' + 10 + 8;
      } else if ((tmp >= 'P') && (tmp <= 'Z')) {
        digit = tmp - 'P' + 10 + 13;
      } else if ((tmp >= 'a') && (tmp <= 'k')) {
        digit = tmp - 'a' + 34;
      } else if ((tmp >= 'm') && (tmp <= 'n')) {
        digit = tmp - 'm' + 45;
      } else if ((tmp >= 'p') && (tmp <= 'z')) {
        digit = tmp - 'p' + 47;
      }

      result = result.multiply(altBaseBig).add(BigInteger.valueOf(digit));
    }
    return result;
  }


  /**
   * 截取或左补0至5位
   */
  private static String padLeft5(String src, int length) {
    // Longer strings keep their last five characters, and shorter ones are padded with '0' on the
    // left; for example "AB" becomes "000AB".
    String tmp = src;
    int len = tmp.length();
    if (len > 5) {
      tmp = tmp.substring(len - 5);
    } else if (len < 5) {
      tmp = StringUtil.repeat("0", 5 - len) + tmp;
    }

    return tmp;
  }


  /**
   * 将 hex 16进制分段转换成 base34 进制
   */
  public static String hexToBase34(String hex) {
    // Reads characters 0-5, 7-12, 14-19 and 21-26, skipping one separator character between the
    // groups, so the input needs at least 27 characters. Each group is at most 0xFFFFFF =
    // 16777215, below 34^5 = 45435424, so it always fits in five base-34 digits. A zero group
    // gives "" and is padded to five '0' characters.
    String hex1 = hex.substring(0, 6);
    int n1 = Integer.parseInt(hex1, 16);
    String b34 = padLeft5(toBase34Digits(n1), 5);

    String hex2 = hex.substring(7, 13);
    int n2 = Integer.parseInt(hex2, 16);
    b34 += padLeft5(toBase34Digits(n2), 5);

    String hex3 = hex.substring(14, 20);
    int n3 = Integer.parseInt(hex3, 16);
    b34 += padLeft5(toBase34Digits(n3), 5);

    String hex4 = hex.substring(21, 27);
    int n4 = Integer.parseInt(hex4, 16);
    b34 += padLeft5(toBase34Digits(n4), 5);

    return b34;
  }


  /**
   * 解析16进制字符串为 BigInteger
   */
  public static BigInteger parseHex(String hex) {
    return new BigInteger(hex, 16);
  }


  /**
   * 生成安全的 16进制数字
   */
  public static String securityHexHash(String src) {
    // The checked hashing and encoding exceptions are rethrown as the unchecked result of
    // BKException.dealEx.
    String hex = null;
    try {
      hex = ByteUtil.security2HexString(src);
    } catch (NoSuchAlgorithmException nse) {
      throw BKException.dealEx(nse);
    } catch (UnsupportedEncodingException use) {
      throw BKException.dealEx(use);
    }
    return hex;
  }


  /**
   * 10进制字符串还原成 UTF-8 字符串
   */
  public static String fromDecimalText(String decimal) {
    // A non-decimal input throws NumberFormatException from the BigInteger constructor, which is
    // wrapped by dealEx like any other failure.
    BigInteger bigInt = new BigInteger(decimal);
    try {
      return bigToUtf8(bigInt);
    } catch (Throwable e) {
      throw BKException.dealEx(e);
    }
  }


  /**
   * 字符串以 UTF-8 编码转成大数
   */
  public static BigInteger encodeUtf8Big(String src) throws UnsupportedEncodingException {
    // The leading '0' (byte 0x30) keeps the number positive and stops leading zero bytes of the
    // text from being lost. Example: "ab" becomes bytes 30 61 62.
    byte[] bytes = ("0" + src).getBytes("UTF-8");
    return new BigInteger(bytes);
  }


  /**
   * 大数转UTF-8
   */
  public static String bigToUtf8(BigInteger bigInt) {
    try {
      // substring(1) drops the '0' that encodeUtf8Big added; for example, bytes 30 61 62 decode to
      // "0ab" and return "ab".
      return new String(bigInt.toByteArray(), "UTF-8").substring(1);
    } catch (UnsupportedEncodingException ue) {
      throw BKException.dealEx(ue);
    }
  }
}
