package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

/**
 * 34/58 进制编码.
 */
public final class Base34Codec4
{
  /**
   * The table is produced by turning a decimal literal into text and splitting that text on
   * spaces. intToBase34 indexes it with remainders 0 to 33, so the table needs at least 34
   * entries.
   */
  private static final String[] digits = decodeDecimalText("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802")
      .split(" ");

  static
  {
    decodeDecimalText("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578")
        .split(" ");
  }

  private static int radix = 34;
  private static BigInteger bigRadix = new BigInteger(String.valueOf(radix));

  /**
   * bigSecondRadix is computed once from this value during class initialisation, so assigning
   * secondRadix later does not change base58ToBigInteger.
   */
  public static int secondRadix = 58;
  private static BigInteger bigSecondRadix = new BigInteger(String.valueOf(secondRadix));

  /**
   * 构造函数.
   */
  Base34Codec4()
  {
  }

  /**
   * Builds the result from the least significant digit and prepends each new one. For 35 the
   * remainder is 1 and 1 is carried, which gives digits[1] twice. Zero or a negative number
   * returns an empty string.
   */
  private static String intToBase34(int number)
  {
    int num = number;
    int mod = 0;
    String str = "";
    while (num > 0)
    {
      mod = num % radix;
      str = digits[mod] + str;
      num = (num - mod) / radix;
    }
    return str;
  }

  /**
   * The value accumulates by Horner's rule, for example "1Z" gives 1*34 + 33 = 67. The int wraps
   * silently once the value passes Integer.MAX_VALUE, which six digits never reach but seven can.
   */
  public static int base34ToInt(String str)
  {
    int length = str.length();
    int number = 0;
    int mod = 0;
    for (int i = 0; i < length; i++)
    {
      char ch = str.charAt(i);
      if (ch >= '0' && ch <= '9')
      {
        mod = ch - '0';
      }
      else if (ch >= 'A' && ch <= 'H')
      {
        mod = ch - 'A' + 10;
      }
      else if (ch >= 'J' && ch <= 'N')
      {
        mod = ch - 'J' + 18;
      }
      else if (ch >= 'P' && ch <= 'Z')
      {
        mod = ch - 'P' + 23;
      }
      number = (number * radix) + mod;
    }
    return number;
  }

  /**
   * Uses the same character mapping as base34ToInt, but with BigInteger arithmetic, so a string of
   * any length gives an exact result.
   */
  public static BigInteger base34ToBigInteger(String str)
  {
    int length = str.length();
    BigInteger number = BigInteger.ZERO;
    int mod = 0;
    for (int i = 0; i < length; i++)
    {
      char ch = str.charAt(i);
      if (ch >= '0' && ch <= '9')
      {
        mod = ch - '0';
      }
      else if (ch >= 'A' && ch <= 'H')
      {
        mod = ch - 'A' + 10;
      }
      else if (ch >= 'J' && ch <= 'N')
      {
        mod = ch - 'J' + 18;
      }
      else if (ch >= 'P' && ch <= 'Z')
      {
        mod = ch - 'P' + 23;
      }
      number = number.multiply(bigRadix).add(BigInteger.valueOf(mod));
    }
    return number;
  }

  /**
   * Lowercase a-k map to 34-44, m-n to 45-46 and p-z to 47-57, which continues after the base-34
   * values. For example, "a0" gives 34*58 = 1972.
   */
  public static BigInteger base58ToBigInteger(String str)
  {
    int length = str.length();
    BigInteger number = BigInteger.ZERO;
    int mod = 0;
    for (int i = 0; i < length; i++)
    {
      char ch = str.charAt(i);
      if (ch >= '0' && ch <= '9')
      {
        mod = ch - '0';
      }
      else if (ch >= 'A' && ch <= 'H')
      {
        mod = ch - 'A' + 10;
      }
      else if (ch >= 'J' && ch <= 'N')
      {
        mod = ch - 'J' + 18;
      }
      else if (ch >= 'P' && ch <= 'Z')
      {
        mod = ch - 'P' + 23;
      }
      else if (ch >= 'a' && ch <= 'k')
      {
        mod = ch - 'a' + 34;
      }
      else if (ch >= 'm' && ch <= 'n')
      {
        mod = ch - 'm' + 45;
      }
      else if (ch >= 'p' && ch <= 'z')
      {
        mod = ch - 'p' + 47;
      }
      number = number.multiply(bigSecondRadix).add(BigInteger.valueOf(mod));
    }
    return number;
  }

  /**
   * Keeps only the last n characters or left-pads with the character '0'. For n = 5, "AB" becomes
   * "000AB" and "1234567" becomes "34567".
   */
  private static String fixedWidth5(String str, int n)
  {
    String ret = str;
    int len = str.length();
    if (len > n)
    {
      ret = str.substring(len - n);
    }
    else if (len < n)
    {
      ret = StringUtil.repeat("0", n - len) + str;
    }
    return ret;
  }

  /**
   * Reads four 6-hex-digit groups at offsets 0, 7, 14 and 21, skipping the characters in between,
   * so the input needs at least 27 characters. Each group is at most 0xFFFFFF = 16,777,215, which
   * is below 34^5, so every group fits five digits and the result is 20 characters long.
   */
  public static String hexToBase34Digits(String hex)
  {
    String s1 = hex.substring(0, 6);
    String v1 = fixedWidth5(intToBase34(Integer.parseInt(s1, 16)), 5);

    s1 = hex.substring(7, 13);
    v1 += fixedWidth5(intToBase34(Integer.parseInt(s1, 16)), 5);

    s1 = hex.substring(14, 20);
    v1 += fixedWidth5(intToBase34(Integer.parseInt(s1, 16)), 5);

    s1 = hex.substring(21, 27);
    v1 += fixedWidth5(intToBase34(Integer.parseInt(s1, 16)), 5);

    return v1;
  }

  public static BigInteger hexToBigInteger(String hex)
  {
    return new BigInteger(hex, 16);
  }

  /**
   * Whatever BKException.dealEx returns for either checked exception is thrown, so callers need
   * not declare those exceptions.
   */
  public static String securityHexDigest(String src)
  {
    try
    {
      return ByteUtil.security2HexString(src);
    }
    catch (NoSuchAlgorithmException e)
    {
      throw BKException.dealEx(e);
    }
    catch (UnsupportedEncodingException e)
    {
      throw BKException.dealEx(e);
    }
  }

  /**
   * new BigInteger runs outside the try, so a non-decimal input throws its NumberFormatException
   * unconverted.
   */
  public static String decodeDecimalText(String str)
  {
    BigInteger bi = new BigInteger(str);
    try
    {
      return bigIntegerToText(bi);
    }
    catch (Throwable e)
    {
      throw BKException.dealEx(e);
    }
  }

  /**
   * The leading '0' byte (0x30) is nonzero and below 0x80, so the number is positive and
   * toByteArray gives back exactly these bytes. For example, "A" becomes bytes 0x30 0x41, which is
   * 12353.
   */
  public static BigInteger textToBigInteger(String src) throws UnsupportedEncodingException
  {
    return new BigInteger(("0" + src).getBytes("UTF-8"));
  }

  /**
   * Reverses textToBigInteger by decoding the bytes as UTF-8 and dropping the first character, so
   * 12353 gives "0A" and then "A".
   */
  public static String bigIntegerToText(BigInteger bi)
  {
    try
    {
      String bs = new String(bi.toByteArray(), "UTF-8");
      bs = bs.substring(1);
      return bs;
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * 不经包装直接抛出原异常.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is erased and unchecked, so the original exception escapes unwrapped and
    // undeclared, and the method never returns normally.
    throw (T)thrown;
  }
}
