package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

import lombok.SneakyThrows;

public final class Base34Codec13 {
   /**
    * Symbols indexed by digit value, built by decoding a decimal literal and splitting it on
    * spaces; this runs before the static block, so both are done before any method can run.
    */
   private static final String[] digits = decodeString("10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");
   private static int base;
   private static BigInteger baseInteger;
   public static int secondBase;
   private static BigInteger secondBaseInteger;
   static {
      // decoded and split, the result is not kept
      decodeString("427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
      base = 34;
      baseInteger = new BigInteger(String.valueOf(base));
      secondBase = 58;
      secondBaseInteger = new BigInteger(String.valueOf(secondBase));
   }

   Base34Codec13() {
   }

   /**
    * Builds the digits least significant first by prepending them: 35 gives digits[1], then ret
    * becomes (35-1)/34 = 1 and the result is digits[1]+digits[1]. Zero or a negative input skips
    * the loop and returns an empty string.
    */
   private static String encodeBase34(int num) {
      String s = "";

      int div;
      for(int ret = num; ret > 0; ret = (ret - div) / base) {
         div = ret % base;
         s = digits[div] + s;
      }

      return s;
   }

   /**
    * Accumulates num = num*34 + digit, so "10" gives 34. The int wraps silently once the value
    * passes Integer.MAX_VALUE, which seven digits can already reach; decodeBase34BigInteger has no
    * such limit.
    */
   public static int decodeBase34Int(String str) {
      int n = str.length();
      int num = 0;
      // an unknown character repeats the previous digit
      int digit = 0;

      for(int i = 0; i < n; ++i) {
         char c;
         if ((c = str.charAt(i)) >= '0' && c <= '9') {
            digit = c - 48;
         } else if (c >= 'A' && c <= 'H') {
            digit = c - 65 + 10;
         } else if (c >= 'J' && c <= 'N') {
            digit = c - 74 + 18;
         } else if (c >= 'P' && c <= 'Z') {
            digit = c - 80 + 23;
         }

         num = num * base + digit;
      }

      return num;
   }

   public static BigInteger decodeBase34BigInteger(String str) {
      int n = str.length();
      BigInteger num = BigInteger.ZERO;
      int digit = 0;

      for(int i = 0; i < n; ++i) {
         char c;
         if ((c = str.charAt(i)) >= '0' && c <= '9') {
            digit = c - 48;
         } else if (c >= 'A' && c <= 'H') {
            digit = c - 65 + 10;
         } else if (c >= 'J' && c <= 'N') {
            digit = c - 74 + 18;
         } else if (c >= 'P' && c <= 'Z') {
            digit = c - 80 + 23;
         }

         num = num.multiply(baseInteger).add(BigInteger.valueOf((long)digit));
      }

      return num;
   }

   /**
    * Adds a..k as 34..44, m..n as 45..46 and p..z as 47..57 to the base-34 mapping and multiplies
    * by 58, so "a" gives 34 and "10" gives 58.
    */
   public static BigInteger decodeBase58BigInteger(String str) {
      int n = str.length();
      BigInteger num = BigInteger.ZERO;
      int digit = 0;

      for(int i = 0; i < n; ++i) {
         char c;
         if ((c = str.charAt(i)) >= '0' && c <= '9') {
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

         num = num.multiply(secondBaseInteger).add(BigInteger.valueOf((long)digit));
      }

      return num;
   }

   /**
    * Keeps only the last five characters of a longer string and left-pads a shorter one with "0",
    * so "AB" becomes "000AB".
    */
   private static String padToFiveChars(String str, int digitcount) {
      String str0 = str;
      int size = str.length();
      if (size > 5) {
         str0 = str.substring(size - 5);
      } else if (size < 5) {
         str0 = StringUtil.repeat("0", 5 - size) + str;
      }

      return str0;
   }

   /**
    * Takes six hex digits at each of the offsets 0, 7, 14 and 21, skipping one character between
    * groups, and makes five symbols from each group, 20 in all. The largest group, 0xFFFFFF =
    * 16777215, is below 34^5 = 45435424, so padding never cuts digits, and a zero group becomes
    * "00000". Input shorter than 27 characters throws StringIndexOutOfBoundsException.
    */
   public static String compactHexToBase34(String hex) {
      String str = "";
      String s = hex.substring(0, 6);
      int compressInt = Integer.parseInt(s, 16);
      String encInt = encodeBase34(compressInt);
      str = padToFiveChars(encInt, 5);
      s = hex.substring(7, 13);
      compressInt = Integer.parseInt(s, 16);
      encInt = encodeBase34(compressInt);
      str = str + padToFiveChars(encInt, 5);
      s = hex.substring(14, 20);
      compressInt = Integer.parseInt(s, 16);
      encInt = encodeBase34(compressInt);
      str = str + padToFiveChars(encInt, 5);
      s = hex.substring(21, 27);
      compressInt = Integer.parseInt(s, 16);
      encInt = encodeBase34(compressInt);
      str = str + padToFiveChars(encInt, 5);
      return str;
   }

   public static BigInteger parseHexBigInteger(String hex) {
      return new BigInteger(hex, 16);
   }

   public static String toSecurityHex(String str) {
      try {
         return ByteUtil.security2HexString(str);
      } catch (NoSuchAlgorithmException e) {
         throw BKException.dealEx(e);
      } catch (UnsupportedEncodingException e) {
         throw BKException.dealEx(e);
      }
   }

   public static String decodeString(String str) {
      BigInteger num = new BigInteger(str);

      try {
         return bigIntegerToString(num);
      } catch (Throwable e) {
         throw BKException.dealEx(e);
      }
   }

   /**
    * The "0" prefix makes the first byte 0x30, which is positive and not zero, so BigInteger keeps
    * every later byte, leading zero bytes included, and adds no sign byte.
    */
   public static BigInteger encodeString(String str) throws UnsupportedEncodingException {
      return new BigInteger(("0" + str).getBytes("UTF-8"));
   }

   /**
    * toByteArray returns the minimal two's-complement bytes, which for a value from encodeString
    * are exactly the encoded bytes; substring(1) then drops the prefix character.
    */
   @SneakyThrows
   public static String bigIntegerToString(BigInteger value) {
      String decoded = new String(value.toByteArray(), "UTF-8");
      return decoded.substring(1);
   }
}
