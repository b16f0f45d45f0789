/*
 * Helpers around a hardware key. They format its serial as mask-dash-serial text and check it
 * against one fixed serial. They read a length-prefixed blob from the key's extended memory page
 * by page and decrypt it through the key's API, and they split a buffer on a separator. Read and
 * decrypt failures are thrown as BKError.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class LicenseUtil {
   LicenseUtil() {
   }

   /**
    * Compares case-insensitively against the text built by serialString.
    */
   public static boolean isTargetLicense(ObjectPair23 pair) {
      return "10-10431250".equalsIgnoreCase(serialString(pair));
   }

   /**
    * Empty input gives an empty Vector, and text without the separator gives one element. With a
    * comma, a,b,c gives a, b, c, and a,b, gives a, b and an empty last piece.
    */
   static Vector splitToVector(StringBuffer buffer, String separator) {
      Vector result = new Vector();
      String text;
      if ((text = buffer.toString()).length() > 0) {
         if (text.indexOf(separator) == -1) {
            result.add(text.toString());
         } else {
            int start = 0;
            int index = text.indexOf(separator);

            while(text.lastIndexOf(separator) > start) {
               result.add(text.substring(start, index));
               start = index + 1;
               index = text.indexOf(separator, start);
            }

            result.add(text.substring(start, text.length()));
         }
      }

      return result;
   }

   // reads the dongle's extended memory in 32-byte pages, then decrypts it
   public static byte[] readEncryptedBlob(long handle, String site, Object serial, boolean flag) {
      WkJavaApi.WKBEXTMEM extMem;
      (extMem = new WkJavaApi.WKBEXTMEM()).fsCtrl = 1;
      extMem.abSignature[0] = -25;
      extMem.abSignature[1] = 113;
      extMem.abSignature[2] = -56;
      extMem.abSignature[3] = 25;
      extMem.abSignature[4] = -30;
      extMem.abSignature[5] = 12;
      extMem.abSignature[6] = -126;
      extMem.abSignature[7] = 47;
      extMem.iPage = 0;
      if (0L == WkJavaApi.WkbListBox2(1L, 0L, site, (WkJavaApi.WKBSERIAL)serial, extMem)) {
         throw new BKError("读取加密狗时失败");
      } else {
         int length = IntByteCodec.readIntBigEndian(extMem.abData, 0);
         byte[] buffer = new byte[length];
         // Page count rounds up. For example, length 70 gives 2 full pages of 32 and a 6-byte
         // remainder, so pages 1 to 3 are read, the last one partly.
         int remainder = length % 32;
         int pageCount = length / 32;
         if (remainder > 0) {
            ++pageCount;
         }

         int position = 0;
         int fullPages = pageCount;
         if (remainder > 0) {
            fullPages = pageCount - 1;
         }

         for(int page = 0; page < fullPages; ++page) {
            extMem.iPage++;
            if (0L == WkJavaApi.WkbListBox2(1L, 0L, site, (WkJavaApi.WKBSERIAL)serial, extMem)) {
               throw new BKError("读取加密狗时失败");
            }

            for(int i = 0; i < 32; ++i) {
               buffer[position] = extMem.abData[i];
               ++position;
            }
         }

         if (remainder > 0) {
            extMem.iPage++;
            if (0L == WkJavaApi.WkbListBox2(1L, 0L, site, (WkJavaApi.WKBSERIAL)serial, extMem)) {
               throw new BKError("读取加密狗时失败");
            }

            for(int i = 0; i < remainder; ++i) {
               buffer[position] = extMem.abData[i];
               ++position;
            }
         }

         // data is an exact copy of buffer, and only the copy is decrypted and returned.
         byte[] data = new byte[length];

         for(int i = 0; i < length; ++i) {
            data[i] = buffer[i];
         }

         WkJavaApi.WKBAREA area;
         (area = new WkJavaApi.WKBAREA()).flCtrl = 257L;
         area.flSelCtrl = 256L;
         area.ulSelectCode = 1L;
         area.pvCtrl = null;
         if (WkJavaApi.WkbCrypt2(handle, 256L, data, area, new WkJavaApi.pInt()) == 0) {
            throw new BKError("解密加狗数据时失败");
         } else {
            return data;
         }
      }
   }

   /**
    * Formats pair.second, which must be a WKBSERIAL, as mask, dash, serial; for example, mask 3
    * and serial 42 give 3-42.
    */
   public static String serialString(ObjectPair23 pair) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(((WkJavaApi.WKBSERIAL)pair.second).usMask);
      buffer.append("-");
      buffer.append(((WkJavaApi.WKBSERIAL)pair.second).ulSerial);
      return buffer.toString();
   }
}
