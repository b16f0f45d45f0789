/*
 * Converts between integers and digit strings in base 34 and base 58, whose decoders give no digit
 * to 'I' and 'O' (nor, in base 58, to 'l' and 'o'), and between text and BigInteger through UTF-8
 * bytes. encodeHexBlocks chains these steps, and the digits table is built at class load by
 * decodeDecimalText, which relies on toUtf8String undoing toBigIntegerBytes.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class NumberCodec2
{
   private static final String[] digits = decodeDecimalText("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");

   static {
      // Decoded but never stored
      decodeDecimalText("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
   }
   
   private static int base34 = 34;
   private static BigInteger base34Value = new BigInteger(String.valueOf(base34));
   public static int base58 = 58;
   private static BigInteger base58Value = new BigInteger(String.valueOf(base58));

   NumberCodec2() {
   }

   /**
    * Takes value mod 34 as an index into digits and prepends that symbol, so the most significant
    * digit ends up first; zero or negative input gives "". Example: 35 gives remainder 1, then 1,
    * so digits[1] + digits[1].
    */
   private static String encodeBase34(int value) { String str1 = "";
      int i = value;
      while (i > 0) {
         int j = i % 34;
         str1 = digits[j] + str1;
         i = (i - j) / 34;
      }
      return str1;
   }

   /**
    * Horner evaluation: '0'-'9' are 0-9, 'A'-'H' 10-17, 'J'-'N' 18-22, 'P'-'Z' 23-33, so "10"
    * gives 1*34+0 = 34. Seven or more symbols can overflow int, since 34^6 = 1,544,804,416 is the
    * largest power that fits.
    */
   public static int decodeBase34(String text)
   {
      int i = text.length();
      int j = 0;
      int k = 0;
      for (int m = 0; m < i; m++) {
         char c;
         if (((c = text.charAt(m)) >= '0') && (c <= '9'))
            j = c - '0';
         else if ((c >= 'A') && (c <= 'H'))
            j = 10 + (c - 'A');
         else if ((c >= 'J') && (c <= 'N'))
            j = 18 + (c - 'J');
         else if ((c >= 'P') && (c <= 'Z')) {
            j = 23 + (c - 'P');
         }
         k = k * 34 + j;
      }
      return k;
   }

   /**
    * Same symbol mapping as decodeBase34, but accumulated in a BigInteger, so long input cannot
    * overflow.
    */
   public static BigInteger decodeBase34Big(String text)
   {
      int i = text.length();
      BigInteger result = BigInteger.ZERO;

      int k = 0;
      for (int m = 0; m < i; m++) {
         char c;
         if (((c = text.charAt(m)) >= '0') && (c <= '9'))
            k = c - '0';
         else if ((c >= 'A') && (c <= 'H'))
            k = 10 + (c - 'A');
         else if ((c >= 'J') && (c <= 'N'))
            k = 18 + (c - 'J');
         else if ((c >= 'P') && (c <= 'Z'))
            k = 23 + (c - 'P');
         result = result.multiply(base34Value).add(BigInteger.valueOf(k));
      }
      return result;
   }

   /**
    * Adds lowercase to the base-34 ranges: 'a'-'k' are 34-44, 'm'-'n' 45-46, 'p'-'z' 47-57.
    * Example: "z1" gives 57*58+1 = 3307.
    */
   public static BigInteger decodeBase58Big(String text)
   {
      int i = text.length();
      BigInteger result = BigInteger.ZERO;

      int k = 0;
      for (int m = 0; m < i; m++) {
         char c;
         if (((c = text.charAt(m)) >= '0') && (c <= '9'))
            k = c - '0';
         else if ((c >= 'A') && (c <= 'H'))
            k = 10 + (c - 'A');
         else if ((c >= 'J') && (c <= 'N'))
            k = 18 + (c - 'J');
         else if ((c >= 'P') && (c <= 'Z'))
            k = 23 + (c - 'P');
         else if ((c >= 'a') && (c <= 'k'))
            k = 34 + (c - 'a');
         else if ((c >= 'm') && (c <= 'n'))
            k = 45 + (c - 'm');
         else if ((c >= 'p') && (c <= 'z'))
            k = 47 + (c - 'p');
         result = result.multiply(base58Value).add(BigInteger.valueOf(k));
      }
      return result;
   }

   /**
    * The length argument is replaced by the text's length. Longer text keeps its last five
    * characters ("1234567" becomes "34567"), and shorter text gets StringUtil.repeat("0", 5 -
    * length) in front.
    */
   private static String padToFiveChars(String text, int length)
   {
      if ((length = text.length()) > 5) {
         text = text.substring(length - 5);
      } else if (length < 5) {
         text = StringUtil.repeat("0", 5 - length) + text;
      }
      return text;
   }

   /**
    * Needs at least 27 characters: it parses six-hex-digit blocks at 0-5, 7-12, 14-19 and 21-26
    * and skips the characters at 6, 13 and 20. Each block is at most 0xFFFFFF = 16,777,215, which
    * is below 34^5, so it yields at most five base-34 digits.
    */
   public static String encodeHexBlocks(String hex)
   {
      String block = hex.substring(0, 6);
      String str = padToFiveChars(encodeBase34(Integer.parseInt(block, 16)), 5);

      block = hex.substring(7, 13);
      str = str + padToFiveChars(encodeBase34(Integer.parseInt(block, 16)), 5);

      block = hex.substring(14, 20);
      str = str + padToFiveChars(encodeBase34(Integer.parseInt(block, 16)), 5);

      block = hex.substring(21, 27);
      return str + padToFiveChars(encodeBase34(Integer.parseInt(block, 16)), 5);
   }

   public static BigInteger hexToBigInteger(String hex)
   {
      return new BigInteger(hex, 16);
   }

   /**
    * BKException.dealEx wraps both checked exceptions, and its result is thrown, so callers handle
    * no checked exception.
    */
   public static String toSecureHexHash(String text)
   {
      try
      {
         return ByteUtil.security2HexString(text);
      } catch (NoSuchAlgorithmException e) {
         throw BKException.dealEx(e);
      } catch (UnsupportedEncodingException e) {
         throw BKException.dealEx(e);
      }
   }

   /**
    * Non-numeric text throws NumberFormatException here, before the try.
    */
   public static String decodeDecimalText(String text)
   {
      BigInteger value = new BigInteger(text);
      try
      {
         return toUtf8String(value);
      } catch (Throwable e) {
         throw BKException.dealEx(e);
      }
   }

   /**
    * The leading "0" (byte 0x30) keeps the first byte's high bit clear, so the value stays
    * positive and no leading byte is lost; toUtf8String drops it again. Example: "A" gives bytes
    * 0x30 0x41, which is 12353.
    */
   public static BigInteger toBigIntegerBytes(String text)
      throws UnsupportedEncodingException
   {
      return new BigInteger(("0" + text).getBytes("UTF-8"));
   }

   public static String toUtf8String(BigInteger value)
   {
      try {
         return new String(value.toByteArray(), "UTF-8").substring(1);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * The cast to T is erased, so any Throwable leaves undeclared; the return type only lets
    * callers write throw sneakyThrow(e).
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
      throws T
   {
      throw (T) thrown;
   }
}
