/*
 * Reads an encrypted data block stored in pages of a dongle's extended memory through WkJavaApi
 * calls, then decrypts it with WkbCrypt2; a failed read or decrypt throws BKError. getSerialString
 * formats the serial held in the second element of an ObjectPair4 as mask, dash, number, and
 * isMatchingSerial compares that text with one fixed value. split breaks a buffer's text into
 * parts at a separator.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class DongleHelper2 {
   DongleHelper2() {
   }

   public static boolean isMatchingSerial(ObjectPair4 pair) {
      // The comparison ignores case; for mask 10 and serial 123 the compared text is 10-123.
      if ("10-10431250".equalsIgnoreCase(getSerialString(pair))) {
         return true;
      }
      return false;
   }

   /**
    * Moves one character past each match; "a,b,c" gives a, b and c, "a," gives a and an empty last
    * part, and empty text gives an empty Vector.
    */
   static Vector split(StringBuffer buffer, String separator) {
      Vector parts = new Vector();
      String text;
      if ((text = buffer.toString()).length() > 0) {
         if (text.indexOf(separator) == -1) {
            parts.add(text.toString());
         } else {
            int start = 0;

            for(int end = text.indexOf(separator); text.lastIndexOf(separator) > start; end = text.indexOf(separator, start)) {
               parts.add(text.substring(start, end));
               start = end + 1;
            }

            parts.add(text.substring(start, text.length()));
         }
      }

      return parts;
   }

   public static byte[] decryptFromDongle(long handle, String boxName, Object serial, boolean flag) {
      WkJavaApi.WKBEXTMEM memory;
      (memory = new WkJavaApi.WKBEXTMEM()).fsCtrl = 1;
      // Signature of the dongle memory area (set the real values here)
      memory.abSignature[0] = 0;
      memory.abSignature[1] = 0;
      memory.abSignature[2] = 0;
      memory.abSignature[3] = 0;
      memory.abSignature[4] = 0;
      memory.abSignature[5] = 0;
      memory.abSignature[6] = 0;
      memory.abSignature[7] = 0;
      memory.iPage = 0;
      // Each WkbListBox2 call fills memory.abData with the page named by iPage, so iPage is
      // advanced before every later read.
      if (0L == WkJavaApi.WkbListBox2(1L, 0L, boxName, (WkJavaApi.WKBSERIAL)serial, memory)) {
         throw new BKError("读取加密狗时失败");
      } else {
         // The first page holds the data length; the data follows in 32-byte pages
         int length = ByteUtils6.readInt(memory.abData, 0);
         byte[] buffer = new byte[length];
         int remainder = length % 32;
         int fullPages = length / 32;
         // The increment and the later decrement cancel, so fullPages ends as length / 32; for
         // length 70 the remainder is 6, pages 1 and 2 give 64 bytes and page 3 gives the last 6.
         if (remainder > 0) {
            ++fullPages;
         }

         int offset = 0;
         if (remainder > 0) {
            fullPages -= 1;
         }

         int page;
         for(page = 0; page < fullPages; ++page) {
            ++memory.iPage;
            if (0L == WkJavaApi.WkbListBox2(1L, 0L, boxName, (WkJavaApi.WKBSERIAL)serial, memory)) {
               throw new BKError("读取加密狗时失败");
            }

            for(int index = 0; index < 32; ++index) {
               buffer[offset] = memory.abData[index];
               ++offset;
            }
         }

         if (remainder > 0) {
            ++memory.iPage;
            if (0L == WkJavaApi.WkbListBox2(1L, 0L, boxName, (WkJavaApi.WKBSERIAL)serial, memory)) {
               throw new BKError("读取加密狗时失败");
            }

            for(int index = 0; index < remainder; ++index) {
               buffer[offset] = memory.abData[index];
               ++offset;
            }
         }

         byte[] result = new byte[length];

         for(int index = 0; index < length; ++index) {
            result[index] = buffer[index];
         }

         WkJavaApi.WKBAREA area;
         (area = new WkJavaApi.WKBAREA()).pvCtrl = null;
         area.flCtrl = 257L;
         area.flSelCtrl = 256L;
         area.ulSelectCode = 1L;
         // The same array passed to WkbCrypt2 is returned, so the caller gets whatever that call
         // leaves in it.
         if (0L == WkJavaApi.WkbCrypt2(handle, 256L, result, area, new WkJavaApi.pInt())) {
            throw new BKError("解密加狗数据时失败");
         } else {
            return result;
         }
      }
   }

   public static String getSerialString(ObjectPair4 pair) {
      StringBuffer buffer = new StringBuffer();
      // pair.second must hold a WKBSERIAL, or the cast throws ClassCastException.
      buffer.append(((WkJavaApi.WKBSERIAL)pair.second).usMask);
      buffer.append("-");
      buffer.append(((WkJavaApi.WKBSERIAL)pair.second).ulSerial);
      return buffer.toString();
   }
}
