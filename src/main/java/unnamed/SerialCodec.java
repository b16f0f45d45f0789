package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class SerialCodec {
   /**
    * toBase34 looks up this table by digit value 0-33, so the decoded text must split into at
    * least 34 entries.
    */
   private static final String[] digits = decodeSecret("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");
   private static int radix;
   private static BigInteger radixValue;
   public static int secondRadix;
   private static BigInteger secondRadixValue;

   static {
      // decoded but the result is not used
      decodeSecret("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
      radix = 34;
      // BigInteger forms of the radixes are used by the multiplication in parseBigBase34 and
      // parseBigBase58.
      radixValue = new BigInteger(String.valueOf(radix));
      secondRadix = 58;
      secondRadixValue = new BigInteger(String.valueOf(secondRadix));
   }

   SerialCodec() {
   }

   /**
    * Takes the remainder modulo 34 over and over and prepends that digit. For 35, the remainder is
    * 1, leaving 1, then 1 again, so the result is digits[1]+digits[1]. A value of zero or below
    * gives an empty string.
    */
   private static String toBase34(int value) {
      String result = "";
      int digit;

      for(int rest = value; rest > 0; rest = (rest - digit) / 34) {
         digit = rest % 34;
         result = digits[digit] + result;
      }

      return result;
   }

   // digits are 0-9 and A-Z without I and O
   public static int parseBase34(String text) {
      // Each character shifts the total: result*34+digit, so "1A" gives 1*34+10 = 44. Letters
      // after a skipped one are moved down, so 'J' is 18 and 'P' is 23. 34^7 is above the int
      // range, so seven or more digits can wrap.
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

         result = result * 34 + digit;
      }

      return result;
   }

   public static BigInteger parseBigBase34(String text) {
      // Same digit mapping as parseBase34, but BigInteger arithmetic removes the int overflow
      // limit.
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

         result = result.multiply(radixValue).add(BigInteger.valueOf(digit));
      }

      return result;
   }

   // digits are 0-9, A-Z without I and O, a-z without l and o
   public static BigInteger parseBigBase58(String text) {
      // Lower-case letters continue after 'Z' (33): 'a' is 34, 'm' is 45 because l is skipped, and
      // 'p' is 47 because o is skipped. For example, "a1" gives 34*58+1 = 1973.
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

         result = result.multiply(secondRadixValue).add(BigInteger.valueOf(digit));
      }

      return result;
   }

   // keeps the last five characters or pads with leading zeros to five
   private static String padToFive(String value, int width) {
      // For example, "7K" becomes "0007K", and "1234567" becomes "34567".
      int length;
      if ((length = value.length()) > 5) {
         value = value.substring(length - 5);
      } else if (length < 5) {
         value = StringUtil.repeat("0", 5 - length) + value;
      }

      return value;
   }

   // converts four six-digit hex groups, separated by one character each, into base-34 groups of five
   public static String encodeHexGroups(String hex) {
      // Reads groups starting at offsets 0, 7, 14 and 21, so the input needs at least 27
      // characters. Six hex digits are at most 16777215, below 34^5 = 45435424, so each group fits
      // in five base-34 digits and padding never cuts digits. The result is always 20 characters.
      String result = padToFive(toBase34(Integer.parseInt(hex.substring(0, 6), 16)), 5);
      String group = toBase34(Integer.parseInt(hex.substring(7, 13), 16));
      result = result + padToFive(group, 5);
      group = toBase34(Integer.parseInt(hex.substring(14, 20), 16));
      result = result + padToFive(group, 5);
      group = toBase34(Integer.parseInt(hex.substring(21, 27), 16));
      result = result + padToFive(group, 5);
      return result;
   }

   public static BigInteger hexToBigInteger(String hex) {
      return new BigInteger(hex, 16);
   }

   public static String digestToHex(String text) {
      try {
         // Checked digest and encoding exceptions are wrapped through BKException.dealEx.
         return ByteUtil.security2HexString(text);
      } catch (NoSuchAlgorithmException e) {
         throw BKException.dealEx(e);
      } catch (UnsupportedEncodingException e) {
         throw BKException.dealEx(e);
      }
   }

   public static String decodeSecret(String encoded) {
      // Outside the try, so a string that is not a decimal number throws NumberFormatException
      // unwrapped.
      BigInteger value = new BigInteger(encoded);

      try {
         return bigIntegerToUtf8(value);
      } catch (Throwable e) {
         throw BKException.dealEx(e);
      }
   }

   public static BigInteger encodeUtf8(String text) throws UnsupportedEncodingException {
      // The leading "0" byte is nonzero with its high bit clear. That keeps the number positive
      // and keeps any leading zero bytes of the text, so toByteArray gives back exactly these
      // bytes.
      return new BigInteger(("0" + text).getBytes("UTF-8"));
   }

   public static String bigIntegerToUtf8(BigInteger value) {
      try {
         // drops the leading "0" added by encodeUtf8
         return new String(value.toByteArray(), "UTF-8").substring(1);
      } catch (Throwable e) {
         // Any failure, including an encoding error, is rethrown unchanged.
         throw sneakyThrow(e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
