package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class CodeEncoder {
   /**
    * The literal is turned into text by decodeAlphabet and split on spaces. toBaseString indexes
    * the result by digit values 0 to 33, so it needs at least base entries.
    */
   private static final String[] alphabet = decodeAlphabet("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");
   private static int base = 34;
   private static BigInteger baseBig;
   public static int secondBase;
   private static BigInteger secondBaseBig;

   CodeEncoder() {
   }

   /**
    * Builds the digits from the least significant end by prepending alphabet[remaining % base].
    * Example: 35 gives digit 1, leaving 1, which gives digit 1 again, so two alphabet[1] entries.
    * A value of 0 or less returns "".
    */
   private static String toBaseString(int value) {
      String str = "";
      int digit;

      for(int remaining = value; remaining > 0; remaining = (remaining - digit) / base) {
         digit = remaining % base;
         str = alphabet[digit] + str;
      }

      return str;
   }

   /**
    * Digit values: '0'-'9' map to 0-9, 'A'-'H' to 10-17, 'J'-'N' to 18-22 and 'P'-'Z' to 23-33. A
    * character outside these ranges reuses the previous digit value, which is 0 before the first
    * match. A large input overflows int silently.
    */
   public static int parseBase34(String str) {
      int len = str.length();
      int digit = 0;
      int result = 0;

      for(int c = 0; c < len; ++c) {
         char the_char;
         if ((the_char = str.charAt(c)) >= '0' && the_char <= '9') {
            digit = the_char - 48;
         } else if (the_char >= 'A' && the_char <= 'H') {
            digit = the_char + 10 - 65;
         } else if (the_char >= 'J' && the_char <= 'N') {
            digit = the_char + 18 - 74;
         } else if (the_char >= 'P' && the_char <= 'Z') {
            digit = the_char + 23 - 80;
         }

         result = result * base + digit;
      }

      return result;
   }

   public static BigInteger parseBigBase34(String str) {
      int len = str.length();
      BigInteger result = BigInteger.ZERO;
      int digit = 0;

      for(int c = 0; c < len; ++c) {
         char the_char = str.charAt(c);
         if (the_char >= '0' && the_char <= '9') {
            digit = the_char - 48;
         } else if (the_char >= 'A' && the_char <= 'H') {
            digit = the_char + 10 - 65;
         } else if (the_char >= 'J' && the_char <= 'N') {
            digit = the_char + 18 - 74;
         } else if (the_char >= 'P' && the_char <= 'Z') {
            digit = the_char + 23 - 80;
         }

         result = result.multiply(baseBig).add(BigInteger.valueOf((long)digit));
      }

      return result;
   }

   /**
    * Same digits as base 34, plus 'a'-'k' for 34-44, 'm'-'n' for 45-46 and 'p'-'z' for 47-57,
    * giving 58 values.
    */
   public static BigInteger parseBigBase58(String str) {
      int len = str.length();
      BigInteger result = BigInteger.ZERO;
      int digit = 0;

      for(int c = 0; c < len; ++c) {
         char the_char;
         if ((the_char = str.charAt(c)) >= '0' && the_char <= '9') {
            digit = the_char - 48;
         } else if (the_char >= 'A' && the_char <= 'H') {
            digit = the_char + 10 - 65;
         } else if (the_char >= 'J' && the_char <= 'N') {
            digit = the_char + 18 - 74;
         } else if (the_char >= 'P' && the_char <= 'Z') {
            digit = the_char + 23 - 80;
         } else if (the_char >= 'a' && the_char <= 'k') {
            digit = the_char + 34 - 97;
         } else if (the_char >= 'm' && the_char <= 'n') {
            digit = the_char + 45 - 109;
         } else if (the_char >= 'p' && the_char <= 'z') {
            digit = the_char + 47 - 112;
         }

         result = result.multiply(secondBaseBig).add(BigInteger.valueOf((long)digit));
      }

      return result;
   }

   /**
    * Always yields exactly five characters, whatever reqLen is. A longer string keeps its last
    * five; for example, a two-character string gets three "0" prepended.
    */
   private static String padOrTrim(String src, int reqLen) {
      int srcLen;
      if ((srcLen = src.length()) > 5) {
         src = src.substring(srcLen - 5);
      } else if (srcLen < 5) {
         src = StringUtil.repeat("0", 5 - srcLen) + src;
      }

      return src;
   }

   /**
    * Reads six hex digits at each of the offsets 0, 7, 14 and 21, skipping the characters at 6, 13
    * and 20, so the input needs at least 27 characters. Each group is at most 16777215, below 34^5
    * = 45435424, so it fits in five digits and the output is 20 characters.
    */
   public static String compressHex(String hex) {
      int p1 = Integer.parseInt(hex.substring(0, 6), 16);
      String newHash = padOrTrim(toBaseString(p1), 5);
      int p2 = Integer.parseInt(hex.substring(7, 13), 16);
      newHash = newHash + padOrTrim(toBaseString(p2), 5);
      int p3 = Integer.parseInt(hex.substring(14, 20), 16);
      newHash = newHash + padOrTrim(toBaseString(p3), 5);
      int p4 = Integer.parseInt(hex.substring(21, 27), 16);
      newHash = newHash + padOrTrim(toBaseString(p4), 5);
      return newHash;
   }

   public static BigInteger hexToBigInteger(String hex) {
      return new BigInteger(hex, 16);
   }

   /**
    * Both checked exceptions are rethrown as whatever BKException.dealEx returns.
    */
   public static String securityHash(String s) {
      try {
         return ByteUtil.security2HexString(s);
      } catch (NoSuchAlgorithmException e) {
         throw BKException.dealEx(e);
      } catch (UnsupportedEncodingException e) {
         throw BKException.dealEx(e);
      }
   }

   public static String decodeAlphabet(String encoded) {
      BigInteger value = new BigInteger(encoded);
      try {
         return bigIntegerToString(value);
      } catch (Throwable e) {
         throw BKException.dealEx(e);
      }
   }

   /**
    * Prefixing "0" makes the first byte nonzero and positive, so the byte array keeps its exact
    * length and a positive sign.
    */
   public static BigInteger stringToBigInteger(String u) throws UnsupportedEncodingException {
      return new BigInteger(("0" + u).getBytes("UTF-8"));
   }

   public static String bigIntegerToString(BigInteger bi) {
      try {
         // Reverses stringToBigInteger: the first character, the added "0", is dropped.
         return (new String(bi.toByteArray(), "UTF-8")).substring(1);
      } catch (Throwable e) {
         // T is inferred as an unchecked type, so the original Throwable propagates unchanged
         // without being declared.
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // decoded but not kept
      decodeAlphabet("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
      // These run after the alphabet field initializer, which comes first in textual order.
      // Reassigning the public secondBase later does not update secondBaseBig.
      baseBig = new BigInteger(String.valueOf(base));
      secondBase = 58;
      secondBaseBig = new BigInteger(String.valueOf(secondBase));
   }
}
