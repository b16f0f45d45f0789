/*
 * Converts between numbers and text in base 34 and base 58, and packs hex blocks into fixed-width
 * base-34 text. Parsing maps characters straight to digit values, while formatting looks up
 * symbols in the digits table. String constants are kept as decimal numbers whose bytes are UTF-8
 * text; decodeText turns them back into text and textToBigInteger makes such numbers.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class Base34Codec9 {
   /**
    * Indexed by digit value in toBase34; built at class load by splitting decoded text on spaces.
    */
   private static final String[] digits = decodeText("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");
   private static int radix;
   private static BigInteger radixBig;
   public static int alphabetLength;
   private static BigInteger radixBigAlt;

   static {
      decodeText("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
      radix = 34;
      radixBig = new BigInteger(String.valueOf(radix));
      alphabetLength = 58;
      radixBigAlt = new BigInteger(String.valueOf(alphabetLength));
   }

   Base34Codec9() {
   }

   /**
    * Prepends digits[rest % 34] until rest reaches 0. For 35 the first digit is 1, then rest 1
    * gives digit 1, so the result is digits[1] twice. Zero or negative input gives an empty
    * string.
    */
   private static String toBase34(int value) {
      String text = "";

      int digit;
      for (int rest = value; rest > 0; rest = (rest - digit) / 34) {
         digit = rest % 34;
         text = digits[digit] + text;
      }

      return text;
   }

   /**
    * Reads the most significant digit first, multiplying by 34 at each step, so "1Z" is 1*34 + 33
    * = 67. Seven or more digits can pass the int range (34^7 exceeds 2^31) and wrap.
    */
   public static int parseBase34(String text) {
      int length = text.length();
      int result = 0;
      int digit = 0;

      // the letters I and O are not used as digits
      for (int i = 0; i < length; ++i) {
         char c;
         if ((c = text.charAt(i)) >= '0' && c <= '9') {
            digit = c - 48;
         } else if (c >= 'A' && c <= 'H') {
            digit = c - 65 + 10;
         } else if (c >= 'J' && c <= 'N') {
            digit = c - 74 + 18;
         } else if (c >= 'P' && c <= 'Z') {
            digit = c - 80 + 23;
         }

         result = result * 34 + digit;
      }

      return result;
   }

   public static BigInteger parseBase34Big(String text) {
      int length = text.length();
      BigInteger result = BigInteger.ZERO;
      int digit = 0;

      for (int i = 0; i < length; ++i) {
         char c;
         if ((c = text.charAt(i)) >= '0' && c <= '9') {
            digit = c - 48;
         } else if (c >= 'A' && c <= 'H') {
            digit = c - 65 + 10;
         } else if (c >= 'J' && c <= 'N') {
            digit = c - 74 + 18;
         } else if (c >= 'P' && c <= 'Z') {
            digit = c - 80 + 23;
         }

         result = result.multiply(radixBig).add(BigInteger.valueOf((long) digit));
      }

      return result;
   }

   /**
    * Base 58: uppercase characters count as in parseBase34, then a-k are 34-44, m-n are 45-46 and
    * p-z are 47-57, skipping l and o. For example "z1" is 57*58 + 1 = 3307.
    */
   public static BigInteger parseBase34BigAlt(String text) {
      int length = text.length();
      BigInteger result = BigInteger.ZERO;
      int digit = 0;

      for (int i = 0; i < length; ++i) {
         char c;
         if ((c = text.charAt(i)) >= '0' && c <= '9') {
            digit = c - 48;
         } else if (c >= 'A' && c <= 'H') {
            digit = c - 65 + 10;
         } else if (c >= 'J' && c <= 'N') {
            digit = c - 74 + 18;
         } else if (c >= 'P' && c <= 'Z') {
            digit = c - 80 + 23;
         } else if (c >= 'a' && c <= 'k') {
            digit = c - 97 + 34;
         } else if (c >= 'm' && c <= 'n') {
            digit = c - 109 + 45;
         } else if (c >= 'p' && c <= 'z') {
            digit = c - 112 + 47;
         }

         result = result.multiply(radixBigAlt).add(BigInteger.valueOf((long) digit));
      }

      return result;
   }

   /**
    * Keeps the last five characters of longer text and left-pads shorter text with '0', so "AB"
    * becomes "000AB".
    */
   private static String padTo5(String text, int width) {
      int length;
      if ((length = text.length()) > 5) {
         text = text.substring(length - 5);
      } else if (length < 5) {
         text = StringUtil.repeat("0", 5 - length) + text;
      }

      return text;
   }

   /**
    * Reads six-hex-digit blocks at offsets 0, 7, 14 and 21 and skips the single characters between
    * them, so the input needs at least 27 characters and the output is 20. FFFFFF = 16777215 is
    * below 34^5 = 45435424, so padTo5 only pads here.
    */
   public static String hexBlocksToBase34(String hex) {
      String block = hex.substring(0, 0 + 6);
      String result = padTo5(toBase34(Integer.parseInt(block, 16)), 5);
      block = hex.substring(6 + 1, 6 + 1 + 6);
      result = result + padTo5(toBase34(Integer.parseInt(block, 16)), 5);
      block = hex.substring(14, 14 + 6);
      result = result + padTo5(toBase34(Integer.parseInt(block, 16)), 5);
      block = hex.substring(21, 21 + 6);
      return result + padTo5(toBase34(Integer.parseInt(block, 16)), 5);
   }

   public static BigInteger hexToBigInteger(String hex) {
      return new BigInteger(hex, 16);
   }

   public static String securityHex(String text) {
      try {
         return ByteUtil.security2HexString(text);
      } catch (NoSuchAlgorithmException e) {
         throw BKException.dealEx(e);
      } catch (UnsupportedEncodingException e) {
         throw BKException.dealEx(e);
      }
   }

   /**
    * A malformed number throws from the BigInteger constructor outside the try; only byte-to-text
    * failures pass through BKException.dealEx.
    */
   public static String decodeText(String number) {
      BigInteger value = new BigInteger(number);

      try {
         return bigIntegerToText(value);
      } catch (Throwable e) {
         throw BKException.dealEx(e);
      }
   }

   /**
    * The leading "0" makes the first byte 0x30. That byte is nonzero, so no leading byte is lost,
    * and below 0x80, so the number is positive and toByteArray returns the same bytes.
    */
   public static BigInteger textToBigInteger(String text) throws UnsupportedEncodingException {
      return new BigInteger(("0" + text).getBytes("UTF-8"));
   }

   /**
    * Drops the '0' added by textToBigInteger; the checked encoding exception is rethrown
    * undeclared through sneakyThrow.
    */
   public static String bigIntegerToText(BigInteger value) {
      try {
         return new String(value.toByteArray(), "UTF-8").substring(1);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
