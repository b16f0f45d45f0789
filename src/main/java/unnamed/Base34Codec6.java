package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public final class Base34Codec6 {
   /**
    * toBase34Digits indexes this array by a remainder from 0 to 33, so the decoded space-separated
    * list must hold an entry for each of those remainders.
    */
   private static final String[] digitTable = decodeBigIntegerString("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");
   private static int radix = 34;
   private static BigInteger radixBig;
   public static int altRadix;
   private static BigInteger altRadixBig;

   Base34Codec6() {
   }

   /**
    * Prepends one table entry per remainder, so the most significant digit ends up first; zero or
    * a negative number gives an empty string. For 35: 35 % 34 = 1, then (35 - 1) / 34 = 1 and 1 %
    * 34 = 1, giving digitTable[1] twice.
    */
   private static String toBase34Digits(int num) {
      String result = "";
      int r;
      for(int temp = num; temp > 0; temp = (temp - r) / radix) {
         r = temp % radix;
         result = digitTable[r] + result;
      }

      return result;
   }

   // digits 0-9 and A-Z without I and O
   public static int parseBase34(String base34Na) {
      String text = base34Na;
      int nas = base34Na.length();
      int n = 0;
      int i = 0;

      // Horner accumulation: the update n = n * 34 + r runs after each character is read. For "1A"
      // the steps are 0*34+1 = 1, then 1*34+10 = 44. A character outside the four ranges (I, O,
      // lower case, symbols) reuses r from the previous character. Seven or more digits can
      // overflow int, since 34^7 exceeds 2^31.
      for(int r = 0; i < nas; n = n * radix + r) {
         char endChar;
         if ((endChar = text.charAt(i++)) >= '0' && endChar <= '9') {
            r = endChar - 48;
         } else if (endChar >= 'A' && endChar <= 'H') {
            r = endChar - 65 + 10;
         } else if (endChar >= 'J' && endChar <= 'N') {
            r = endChar - 74 + 18;
         } else if (endChar >= 'P' && endChar <= 'Z') {
            r = endChar - 80 + 23;
         }
      }

      return n;
   }

   public static BigInteger parseBase34Big(String base34Na) {
      String text = base34Na;
      int n = base34Na.length();
      BigInteger bigN = BigInteger.ZERO;
      int i = 0;

      // Same character mapping and Horner loop as parseBase34, but on BigInteger, so long inputs
      // do not overflow.
      for(int r = 0; i < n; bigN = bigN.multiply(radixBig).add(BigInteger.valueOf((long)r))) {
         char endChar;
         if ((endChar = text.charAt(i++)) >= '0' && endChar <= '9') {
            r = endChar - 48;
         } else if (endChar >= 'A' && endChar <= 'H') {
            r = endChar - 65 + 10;
         } else if (endChar >= 'J' && endChar <= 'N') {
            r = endChar - 74 + 18;
         } else if (endChar >= 'P' && endChar <= 'Z') {
            r = endChar - 80 + 23;
         }
      }

      return bigN;
   }

   // base 34 digits plus lower-case letters without l and o
   public static BigInteger parseBase58Big(String base58Na) {
      String text = base58Na;
      int n = base58Na.length();
      BigInteger bigN = BigInteger.ZERO;
      int i = 0;

      // Upper-case letters and digits map as in base 34, then a-k give 34-44, m-n give 45-46 and
      // p-z give 47-57. For "a0" the result is 34*58+0 = 1972.
      for(int r = 0; i < n; bigN = bigN.multiply(altRadixBig).add(BigInteger.valueOf((long)r))) {
         char endChar;
         if ((endChar = text.charAt(i++)) >= '0' && endChar <= '9') {
            r = endChar - 48;
         } else if (endChar >= 'A' && endChar <= 'H') {
            r = endChar - 65 + 10;
         } else if (endChar >= 'J' && endChar <= 'N') {
            r = endChar - 74 + 18;
         } else if (endChar >= 'P' && endChar <= 'Z') {
            r = endChar - 80 + 23;
         } else if (endChar >= 'a' && endChar <= 'k') {
            r = endChar - 97 + 34;
         } else if (endChar >= 'm' && endChar <= 'n') {
            r = endChar - 109 + 45;
         } else if (endChar >= 'p' && endChar <= 'z') {
            r = endChar - 112 + 47;
         }
      }

      return bigN;
   }

   /**
    * Keeps only the last five characters, or left-pads with '0' characters to five. For example,
    * "AB" becomes "000AB" and "1234567" becomes "34567".
    */
   private static String padTo5(String str, int len) {
      String original = str;
      int len1 = str.length();
      if (len1 > 5) {
         str = original.substring(len1 - 5);
      } else if (len1 < 5) {
         String zeroStr = StringUtil.repeat("0", 5 - len1);
         str = zeroStr + original;
      }

      return str;
   }

   /**
    * Reads four six-hex-digit groups at offsets 0, 7, 14 and 21, so the character after each group
    * is skipped; the input needs at least 27 characters. Each group is at most 0xFFFFFF =
    * 16,777,215, which is below 34^5, so it never needs more than five base-34 digits and padTo5
    * only pads. The result is 20 characters long.
    */
   public static String hexToBase34Chunks(String hashHex) {
      String chunk1 = toBase34Digits(Integer.parseInt(hashHex.substring(0, 6), 16));
      chunk1 = padTo5(chunk1, 5);
      String chunk2 = toBase34Digits(Integer.parseInt(hashHex.substring(7, 13), 16));
      chunk1 = chunk1 + padTo5(chunk2, 5);
      chunk2 = toBase34Digits(Integer.parseInt(hashHex.substring(14, 20), 16));
      chunk1 = chunk1 + padTo5(chunk2, 5);
      chunk2 = toBase34Digits(Integer.parseInt(hashHex.substring(21, 27), 16));
      return chunk1 + padTo5(chunk2, 5);
   }

   public static BigInteger hexToBigInteger(String hex) {
      return new BigInteger(hex, 16);
   }

   public static String hashToHex(String text) {
      try {
         return ByteUtil.security2HexString(text);
      } catch (NoSuchAlgorithmException e) {
         throw BKException.dealEx(e);
      } catch (UnsupportedEncodingException e2) {
         throw BKException.dealEx(e2);
      }
   }

   public static String decodeBigIntegerString(String bigStr) {
      // Parses decimal text; a non-decimal input throws NumberFormatException before the try block
      // is reached.
      BigInteger bigInt = new BigInteger(bigStr);

      try {
         return bigIntegerToString(bigInt);
      } catch (Throwable e) {
         throw BKException.dealEx(e);
      }
   }

   public static BigInteger stringToBigInteger(String str) throws UnsupportedEncodingException {
      // The leading "0" becomes byte 0x30, which is below 0x80, so the number is positive and any
      // leading bytes of str survive. bigIntegerToString removes that extra character again.
      return new BigInteger(("0" + str).getBytes("UTF-8"));
   }

   public static String bigIntegerToString(BigInteger bi) {
      try {
         String str = new String(bi.toByteArray(), "UTF-8");
         // Drops the '0' that stringToBigInteger put in front.
         return str.substring(1);
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
      throw (T) x;
   }

   static {
      decodeBigIntegerString("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
      // The radix BigIntegers are built only once. Assigning altRadix later does not change
      // altRadixBig, and parseBase58Big reads altRadixBig.
      radixBig = new BigInteger(String.valueOf(radix));
      altRadix = 58;
      altRadixBig = new BigInteger(String.valueOf(altRadix));
   }
}
