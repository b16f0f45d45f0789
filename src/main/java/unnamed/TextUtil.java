/*
 * Static string helpers for byte length in the platform's default charset, truncation to a byte
 * limit, case conversion and removal of listed characters. A null text gives 0 from byteLength and
 * null from the other helpers.
 */
package unnamed;

import com.vellelia.myerp.common.EnumTextCase;

public final class TextUtil {
   public static int byteLength(String text) {
      if(text == null) {
         return 0;
      } else {
         // getBytes uses the default charset, so multibyte characters count as more than one byte
         // and results vary by platform.
         byte[] bytes = text.getBytes();
         return bytes.length;
      }
   }

   public static String truncateToBytes(String text, int maxBytes) {
      int byteCount = byteLength(text);
      return cutToBytes(text, maxBytes, byteCount);
   }

   public static String cutToBytes(String text, int maxBytes, int byteCount) {
      if(text == null) {
         return null;
      } else {
         // Text already within the limit is returned unchanged.
         if(byteCount > maxBytes) {
            int length = text.length();
            String original = text;

            // drop trailing characters until the byte length fits
            for(text = original; byteLength(text) > maxBytes; text = original.substring(0, length)) {
               length = length - 1;
            }

            // A result of zero characters becomes null: for "ab" with maxBytes 0, the loop
            // shortens the text to "" and length ends at 0.
            if(length > 0) {
               text = text.substring(0, length);
            } else {
               text = null;
            }
         }

         return text;
      }
   }

   public static String convertCase(String text, EnumTextCase textCase) {
      String converted = null;
      if(text != null) {
         // -1 gives lower case, 1 gives upper case, and any other value leaves the text as it is.
         int mode = textCase.get();
         converted = text;
         switch(mode) {
         case -1:
            converted = text.toLowerCase();
            break;
         case 1:
            converted = text.toUpperCase();
         }

         text = converted;
      }

      return text;
   }

   public static String removeChars(String text, String chars) {
      if(text == null) {
         chars = null;
      } else if(chars != null) {
         String result = "";

         // Every character found anywhere in chars is dropped, so "a-b-c" with "-" gives "abc"; a
         // null chars returns the text unchanged.
         for(int i = 0; i < text.length(); ++i) {
            if(chars.indexOf(text.charAt(i)) < 0) {
               result = result + text.charAt(i);
            }
         }

         chars = result;
      } else {
         chars = text;
      }

      return chars;
   }
}
