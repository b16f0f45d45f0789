/*
 * Helpers around the WkJavaApi key API. They format a key's serial as text made of the mask, a
 * dash and the serial, and compare it with one fixed value. They also split delimited text, and
 * read a length-prefixed block from key memory page by page before decrypting it with the key.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class WibuKeyUtil3 {
   WibuKeyUtil3() {
   }

   /**
    * Compares the formatted serial with a fixed string, ignoring case.
    */
   public static boolean isTargetKey(ObjectPair9 key) {
      return "10-10431250".equalsIgnoreCase(toSerialString(key));
   }

   static Vector splitToList(StringBuffer buffer, String separator) {
      Vector result = new Vector();
      String text = buffer.toString();
      if (text.length() <= 0) {
         return result;
      } else {
         Vector list;
         if (text.indexOf(separator) == -1) {
            list = result;
            String single = text.toString();
            result.add(single);
            return list;
         } else {
            int start = 0;
            int index = text.indexOf(separator);

            // Scans separator positions up to the last one; start moves one character past each
            // match, so the separator is expected to be one character long. For "a;b;c" the loop
            // adds "a" and "b", and the tail "c" is added after it.
            for(int last = text.lastIndexOf(separator); last > start; index = text.indexOf(separator, start)) {
               result.add(text.substring(start, index));
               start = index + 1;
            }

            list = result;
            result.add(text.substring(start, text.length()));
            return list;
         }
      }
   }

   /**
    * Page 0 carries the length and the data starts at page 1, 32 bytes per page. For example,
    * length 70 has remainder 6 and 2 full pages, so pages 1 and 2 fill bytes 0 to 63 and page 3
    * gives bytes 64 to 69.
    */
   public static byte[] decryptData(long handle, String name, Object serial, boolean flag) {
      byte[] buffer;
      WKBEXTMEM extMem = new WKBEXTMEM();
      extMem.fsCtrl = 1;
      extMem.abSignature[0] = 0;
      extMem.abSignature[1] = 0;
      extMem.abSignature[2] = 0;
      extMem.abSignature[3] = 0;
      extMem.abSignature[4] = 0;
      extMem.abSignature[5] = 0;
      extMem.abSignature[6] = 0;
      extMem.abSignature[7] = 0;
      extMem.iPage = 0;
      long result = WkJavaApi.WkbListBox2(1L, 0L, name, (WKBSERIAL)serial, extMem);
      if (0L == result) {
         throw new BKError("读取加密狗时失败");
      } else {
         // the first page holds the total data length
         int length = ByteUtils5.readInt(extMem.abData, 0);
         // A negative length fails here with NegativeArraySizeException; a zero length reads no
         // further pages.
         buffer = new byte[length];
         byte pageSize = 32;
         int remainder = length % pageSize;
         int pageCount = length / pageSize;
         if (remainder > 0) {
            ++pageCount;
         }

         int offset = 0;
         int fullPages = pageCount;
         if (remainder > 0) {
            fullPages = pageCount - 1;
         }

         int i = 0;

         while(true) {
            if (i >= fullPages) {
               if (remainder > 0) {
                  int position = offset;
                  ++extMem.iPage;
                  result = WkJavaApi.WkbListBox2(1L, 0L, name, (WKBSERIAL)serial, extMem);
                  if (0L == result) {
                     throw new BKError("读取加密狗时失败");
                  }

                  // offset is reused as the index into the last page, then set back to the end of
                  // the copied data.
                  offset = 0;

                  while(true) {
                     if (offset >= remainder) {
                        offset = position;
                        break;
                     }

                     buffer[position] = extMem.abData[offset];
                     ++position;
                     ++offset;
                  }
               }

               // The copy is passed to WkbCrypt2 and then returned, so the call is expected to
               // change it in place while buffer keeps the raw bytes.
               byte[] decrypted = new byte[buffer.length];

               for(i = 0; i < buffer.length; ++i) {
                  decrypted[i] = buffer[i];
               }

               WKBAREA area = new WKBAREA();
               area.flCtrl = 257L;
               area.flSelCtrl = 256L;
               area.ulSelectCode = 1L;
               area.pvCtrl = null;

               if (WkJavaApi.WkbCrypt2(handle, 256L, decrypted, area, new pInt()) == 0) {
                  throw new BKError("解密加狗数据时失败");
               }

               return decrypted;
            }

            ++extMem.iPage;
            result = WkJavaApi.WkbListBox2(1L, 0L, name, (WKBSERIAL)serial, extMem);
            if (0L == result) {
               throw new BKError("读取加密狗时失败");
            }

            for(int j = 0; j < pageSize; ++j) {
               buffer[offset] = extMem.abData[j];
               ++offset;
            }

            ++i;
         }
      }
   }

   /**
    * key.second must be a WKBSERIAL; the result is the mask, a dash and the serial, both written
    * in decimal.
    */
   public static String toSerialString(ObjectPair9 key) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(((WKBSERIAL)key.second).usMask);
      buffer.append("-");
      buffer.append(((WKBSERIAL)key.second).ulSerial);
      return buffer.toString();
   }
}
