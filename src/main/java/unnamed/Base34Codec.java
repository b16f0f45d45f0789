package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class Base34Codec {
   /**
    * Split on spaces and indexed by digit value in encodeDigits, so it needs an entry for every
    * index from 0 to 33.
    */
   private static final String[] digitAlphabet = decodeText(
         "10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802"
      )
      .split(" ");

   static {
      // Decoded but not kept.
      decodeText(
         "427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578"
      )
      .split(" ");
   }

   private static int base = 34;
   private static BigInteger baseBig = new BigInteger(String.valueOf(base));
   public static int extendedBase = 58;
   private static BigInteger extendedBaseBig = new BigInteger(String.valueOf(extendedBase));

   Base34Codec() {
   }

   /**
    * Takes the lowest digit first and prepends it, so the result reads most significant first;
    * zero gives an empty string. Example: 35 yields digit 1, then (35 - 1) / 34 = 1 yields digit 1
    * again, giving digitAlphabet[1] twice.
    */
   private static String encodeDigits(int value) {
      String result = "";
      int digit;

      for(int remaining = value; remaining > 0; remaining = (remaining - digit) / base) {
         digit = remaining % base;
         result = digitAlphabet[digit] + result;
      }

      return result;
   }

   /**
    * '0'-'9' map to 0-9, 'A'-'H' to 10-17, 'J'-'N' to 18-22 and 'P'-'Z' to 23-33, so "1A" gives 1
    * * 34 + 10 = 44. Six characters always fit, since 34^6 = 1,544,804,416, but a seventh can push
    * the result past Integer.MAX_VALUE, where it wraps.
    */
   public static int decodeToInt(String text) {
      int length = text.length();
      int result = 0;
      int digit = 0;

      for(int i = 0; i < length; ++i) {
         char ch;
         if ((ch = text.charAt(i)) >= '0' && ch <= '9') {
            digit = ch - 48;
         } else if (ch >= 'A' && ch <= 'H') {
            digit = ch - 65 + 10;
         } else if (ch >= 'J' && ch <= 'N') {
            digit = ch - 74 + 18;
         } else if (ch >= 'P' && ch <= 'Z') {
            digit = ch - 80 + 23;
         }

         result = result * base + digit;
      }

      return result;
   }

   public static BigInteger decodeToBigInteger(String text) {
      int length = text.length();
      BigInteger result = BigInteger.ZERO;
      int digit = 0;

      for(int i = 0; i < length; ++i) {
         char ch;
         if ((ch = text.charAt(i)) >= '0' && ch <= '9') {
            digit = ch - 48;
         } else if (ch >= 'A' && ch <= 'H') {
            digit = ch - 65 + 10;
         } else if (ch >= 'J' && ch <= 'N') {
            digit = ch - 74 + 18;
         } else if (ch >= 'P' && ch <= 'Z') {
            digit = ch - 80 + 23;
         }

         result = result.multiply(baseBig).add(BigInteger.valueOf((long)digit));
      }

      return result;
   }

   /**
    * Adds 'a'-'k' as 34-44, 'm'-'n' as 45-46 and 'p'-'z' as 47-57 in radix 58, accumulated in a
    * BigInteger so length is unbounded; "1a" gives 1 * 58 + 34 = 92.
    */
   public static BigInteger decodeExtendedToBigInteger(String text) {
      int length = text.length();
      BigInteger result = BigInteger.ZERO;
      int digit = 0;

      for(int i = 0; i < length; ++i) {
         char ch;
         if ((ch = text.charAt(i)) >= '0' && ch <= '9') {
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

         result = result.multiply(extendedBaseBig).add(BigInteger.valueOf((long)digit));
      }

      return result;
   }

   // Keeps the last five characters or left-pads with zeros to five; the width argument is not used.
   private static String padLeft5(String text, int width) {
      int length;
      if ((length = text.length()) > 5) {
         text = text.substring(length - 5);
      } else if (length < 5) {
         text = StringUtil.repeat("0", 5 - length) + text;
      }

      return text;
   }

   // Encodes four six-digit hex groups, separated by single characters, as four five-character groups.
   public static String encodeHexGroups(String hex) {
      // Needs at least 27 characters, and offsets 6, 13 and 20 are never read. A group is at most
      // 0xFFFFFF = 16,777,215, below 34^5 = 45,435,424, so it needs at most five base-34 digits. A
      // zero group encodes as an empty string and pads to "00000".
      String group = hex.substring(0, 6);
      String result = padLeft5(encodeDigits(Integer.parseInt(group, 16)), 5);
      group = hex.substring(7, 13);
      result = result + padLeft5(encodeDigits(Integer.parseInt(group, 16)), 5);
      group = hex.substring(14, 20);
      result = result + padLeft5(encodeDigits(Integer.parseInt(group, 16)), 5);
      group = hex.substring(21, 27);
      return result + padLeft5(encodeDigits(Integer.parseInt(group, 16)), 5);
   }

   public static BigInteger parseHex(String hex) {
      return new BigInteger(hex, 16);
   }

   public static String hashToHex(String text) {
      try {
         return ByteUtil.security2HexString(text);
      } catch (NoSuchAlgorithmException e) {
         throw BKException.dealEx(e);
      } catch (UnsupportedEncodingException e) {
         throw BKException.dealEx(e);
      }
   }

   public static String decodeText(String number) {
      BigInteger value = new BigInteger(number);

      try {
         return bigIntegerToText(value);
      } catch (Throwable e) {
         throw BKException.dealEx(e);
      }
   }

   /**
    * The "0" prefix makes the first byte 0x30, which is non-zero with its top bit clear, so the
    * number is positive and toByteArray gives back the same bytes for bigIntegerToText to decode.
    */
   public static BigInteger encodeUtf8(String text) throws UnsupportedEncodingException {
      return new BigInteger(("0" + text).getBytes("UTF-8"));
   }

   // Reads the bytes as UTF-8 and drops the leading marker character.
   public static String bigIntegerToText(BigInteger value) {
      try {
         return new String(value.toByteArray(), "UTF-8").substring(1);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The cast to T is erased, so any Throwable, checked ones included, is rethrown unwrapped; the
    * RuntimeException return type only lets callers write throw.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
