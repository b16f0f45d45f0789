/*
 * Helpers around a hardware-key API. It builds a text identifier from a key's serial structure and
 * compares it with one fixed value. It reads a length-prefixed block from the key's extended
 * memory page by page, then passes it to the API's crypt call. It also splits a string buffer on a
 * separator. Every failed API call becomes a BKError.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class WibuKeyUtil {
   WibuKeyUtil() {
   }

   public static boolean isExpectedKey(Pair4 key) {
      // Compares the "mask-serial" text from keyIdentifier with the fixed value, ignoring case.
      return "10-10431250".equalsIgnoreCase(keyIdentifier(key));
   }

   static Vector splitToVector(StringBuffer buffer, String separator) {
      Vector parts = new Vector();
      String text;
      if ((text = buffer.toString()).length() > 0) {
         if (text.indexOf(separator) == -1) {
            parts.add(text.toString());
         } else {
            int start = 0;

            // start moves one character past each match, so the separator is treated as one
            // character long. For "a,b,c" with ",", this gives a, b, then c after the loop. "a,"
            // gives "a" and "". An empty buffer gives an empty Vector.
            for(int end = text.indexOf(separator); text.lastIndexOf(separator) > start; end = text.indexOf(separator, start)) {
               parts.add(text.substring(start, end));
               start = end + 1;
            }

            parts.add(text.substring(start, text.length()));
         }
      }

      return parts;
   }

   // reads the length-prefixed data from the dongle's extended memory in 32-byte pages and decrypts it
   public static byte[] readProtectedBlock(long handle, String site, Object serial, boolean reserved) {
      WkJavaApi.WKBEXTMEM memory = new WkJavaApi.WKBEXTMEM();
      memory.fsCtrl = 1;
      // placeholder values for the extended-memory signature
      memory.abSignature[0] = 0;
      memory.abSignature[1] = 0;
      memory.abSignature[2] = 0;
      memory.abSignature[3] = 0;
      memory.abSignature[4] = 0;
      memory.abSignature[5] = 0;
      memory.abSignature[6] = 0;
      memory.abSignature[7] = 0;
      memory.iPage = 0;
      // Page 0 is read first; a zero return from the API means failure. Its first four bytes hold
      // the data length, big-endian.
      if (0L == WkJavaApi.WkbListBox2(1L, 0L, site, (WkJavaApi.WKBSERIAL)serial, memory)) {
         throw new BKError("读取加密狗时失败");
      } else {
         int position = 0;
         int length = ByteUtil6.readBigEndianInt(memory.abData, 0);
         byte[] buffer = new byte[length];
         // Data pages start at 1. For a length of 70: remainder 6, pageCount 3, fullPages 2, so
         // pages 1 and 2 copy 64 bytes and page 3 copies the last 6. A length of 0 reads no more
         // pages.
         int remainder = length % 32;
         int pageCount = length / 32;
         if (remainder > 0) {
            ++pageCount;
         }

         int fullPages = 0;
         if (remainder > 0) {
            fullPages = pageCount - 1;
         } else {
            fullPages = pageCount;
         }

         int index;
         for(index = 0; index < fullPages; ++index) {
            ++memory.iPage;
            if (0L == WkJavaApi.WkbListBox2(1L, 0L, site, (WkJavaApi.WKBSERIAL)serial, memory)) {
               throw new BKError("读取加密狗时失败");
            }

            for(int offset = 0; offset < 32; ++offset) {
               buffer[position] = memory.abData[offset];
               ++position;
            }
         }

         if (remainder > 0) {
            ++memory.iPage;
            if (0L == WkJavaApi.WkbListBox2(1L, 0L, site, (WkJavaApi.WKBSERIAL)serial, memory)) {
               throw new BKError("读取加密狗时失败");
            }

            for(index = 0; index < remainder; ++index) {
               buffer[position] = memory.abData[index];
               ++position;
            }
         }

         byte[] result = new byte[length];

         for(index = 0; index < length; ++index) {
            result[index] = buffer[index];
         }

         WkJavaApi.WKBAREA area;
         (area = new WkJavaApi.WKBAREA()).flCtrl = 257L;
         area.flSelCtrl = 256L;
         area.ulSelectCode = 1L;
         area.pvCtrl = null;
         if (WkJavaApi.WkbCrypt2(handle, 256L, result, area, new WkJavaApi.pInt()) == 0) {
            throw new BKError("解密加狗数据时失败");
         }

         return result;
      }
   }

   public static String keyIdentifier(Pair4 key) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(((WkJavaApi.WKBSERIAL)key.second).usMask);
      buffer.append("-");
      buffer.append(((WkJavaApi.WKBSERIAL)key.second).ulSerial);
      return buffer.toString();
   }
}
