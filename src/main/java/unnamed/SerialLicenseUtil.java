/*
 * Static helpers around a dongle reached through WkJavaApi. One formats a dongle serial as
 * mask-serial text and compares it with a fixed value. One reads data paged out of the dongle's
 * extended memory and decrypts it. One splits text on a separator into a Vector.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

public final class SerialLicenseUtil {
   SerialLicenseUtil() {
   }

   /**
    * Case-insensitive match of the formatted serial against a fixed string; pair.second must be a
    * WKBSERIAL.
    */
   public static boolean isValidLicense(ObjectPair26 pair) {
      return "10-10431250".equalsIgnoreCase(getSerialString(pair));
   }

   /**
    * Splits on each occurrence and keeps empty parts. With ",", "a,,b" gives [a, "", b], "a,"
    * gives [a, ""], and an empty buffer gives an empty Vector.
    */
   static Vector splitToVector(StringBuffer buffer, String separator) {
      Vector parts = new Vector();
      String text = buffer.toString();
      if (text.length() > 0) {
         if (text.indexOf(separator) == -1) {
            parts.add(text.toString());
         } else {
            int start = 0;
            int index = text.indexOf(separator);

            while(index != -1) {
               String part = text.substring(start, index);
               parts.add(part);
               // The next search starts one character after the match.
               start = index + 1;
               index = text.indexOf(separator, start);
            }

            parts.add(text.substring(start, text.length()));
         }
      }

      return parts;
   }

   /**
    * Reads page 0 to learn the data length, reads that many bytes from the following pages and has
    * the dongle API decrypt them. Any failed read or decrypt throws BKError.
    */
   public static byte[] decryptDongleData(long handle, String device, Object serial) {
      WkJavaApi.WKBEXTMEM mem = new WkJavaApi.WKBEXTMEM();
      mem.fsCtrl = 1;
      // extended memory signature
      mem.abSignature[0] = 0;
      mem.abSignature[1] = 0;
      mem.abSignature[2] = 0;
      mem.abSignature[3] = 0;
      mem.abSignature[4] = 0;
      mem.abSignature[5] = 0;
      mem.abSignature[6] = 0;
      mem.abSignature[7] = 0;
      mem.iPage = 0;
      if (0L == WkJavaApi.WkbListBox2(1L, 0L, device, (WkJavaApi.WKBSERIAL)serial, mem)) {
         throw new BKError("读取加密狗时失败");
      } else {
         // the first page holds the data length, the data follows in pages of 32 bytes
         int length = ByteUtil7.readInt(mem.abData, 0);
         byte[] raw = new byte[length];
         int remainder = length % 32;
         int pageCount = length / 32;
         int offset = 0;
         if (remainder > 0) {
            ++pageCount;
         }

         int fullPages = pageCount;
         if (remainder > 0) {
            --fullPages;
         }

         int j;
         for(int page = 0; page < fullPages; ++page) {
            ++mem.iPage;
            if (0L == WkJavaApi.WkbListBox2(1L, 0L, device, (WkJavaApi.WKBSERIAL)serial, mem)) {
               throw new BKError("读取加密狗时失败");
            }

            for(j = 0; j < 32; ++j) {
               raw[offset] = mem.abData[j];
               ++offset;
            }
         }

         if (remainder > 0) {
            ++mem.iPage;
            if (0L == WkJavaApi.WkbListBox2(1L, 0L, device, (WkJavaApi.WKBSERIAL)serial, mem)) {
               throw new BKError("读取加密狗时失败");
            }

            for(j = 0; j < remainder; ++j) {
               raw[offset] = mem.abData[j];
               ++offset;
            }
         }

         // data is the buffer handed to WkbCrypt2 and returned once the call reports success with
         // a nonzero result.
         byte[] data = new byte[length];

         for(j = 0; j < length; ++j) {
            data[j] = raw[j];
         }

         WkJavaApi.WKBAREA area = new WkJavaApi.WKBAREA();
         area.flCtrl = 257L;
         area.flSelCtrl = 256L;
         area.ulSelectCode = 1L;
         area.pvCtrl = null;
         WkJavaApi.pInt result = new WkJavaApi.pInt();
         if (WkJavaApi.WkbCrypt2(handle, 256L, data, area, result) == 0) {
            throw new BKError("解密加狗数据时失败");
         } else {
            return data;
         }
      }
   }

   /**
    * Formats the serial as usMask, a dash and ulSerial; isValidLicense compares against this form.
    */
   public static String getSerialString(ObjectPair26 pair) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(((WkJavaApi.WKBSERIAL)pair.second).usMask);
      buffer.append("-");
      buffer.append(((WkJavaApi.WKBSERIAL)pair.second).ulSerial);
      return buffer.toString();
   }
}
