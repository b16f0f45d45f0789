/*
 * Reads the data stored on a WibuKey device through WkJavaApi, decrypts it, and builds a serial
 * key text from a serial record. decryptData pages through the device's extended memory and then
 * decrypts the collected bytes in place. serialKey joins the mask and serial number, and
 * isAuthorized compares that text with a fixed value.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class LicenseKeyUtil5 {
   LicenseKeyUtil5() {
   }

   public static boolean isAuthorized(ObjectPair3 pair) {
      // True only when the serial key equals the fixed text, ignoring case; pair.second must be a
      // WKBSERIAL or the cast throws.
      return "00-00000000".equalsIgnoreCase(serialKey(pair))?true:false;
   }

   /**
    * Splits at each separator: "a,b,c" with "," gives [a, b, c], "a," gives [a, ""], and empty
    * text gives an empty Vector.
    */
   static Vector split(StringBuffer text, String separator) {
      int start = 0;
      Vector parts = new Vector();
      String value;
      if((value = text.toString()).length() > 0) {
         int end;
         if(value.indexOf(separator) == -1) {
            parts.add(value.toString());
         } else {
            end = value.indexOf(separator);

            while(value.lastIndexOf(separator) > start) {
               parts.add(value.substring(start, end));
               start = end + 1;
               end = value.indexOf(separator, start);
            }

            parts.add(value.substring(start, value.length()));
         }
      }

      return parts;
   }

   // reads the data stored on the dongle page by page (32 bytes each) and decrypts it
   public static byte[] decryptData(long handle, String deviceName, Object serial, boolean unused) {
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
      // Page 0 is read first; the int at the start of its data is the payload length, and the
      // payload follows from page 1 on.
      if(0L == WkJavaApi.WkbListBox2(1L, 0L, deviceName, (WKBSERIAL)serial, extMem)) {
         throw new BKError("读取加密狗时失败");
      } else {
         int length;
         byte[] data = new byte[length = ByteArrayUtil.readInt(extMem.abData, 0)];
         int remainder = length % 32;
         // Example: length 70 gives remainder 6 and 3 pages, 2 of them full; pages 1 and 2 copy 64
         // bytes and page 3 copies the last 6. Length 0 reads no further pages.
         int pageCount = length / 32;
         if(remainder > 0) {
            ++pageCount;
         }

         int offset = 0;
         int fullPages = pageCount;
         if(remainder > 0) {
            fullPages = pageCount - 1;
         }

         for(int page = 0; page < fullPages; ++page) {
            // The same extMem is reused, so iPage is advanced before each read; any zero return
            // from WkbListBox2 aborts with BKError.
            ++extMem.iPage;
            if(0L == WkJavaApi.WkbListBox2(1L, 0L, deviceName, (WKBSERIAL)serial, extMem)) {
               throw new BKError("读取加密狗时失败");
            }

            for(int index = 0; index < 32; ++index) {
               data[offset] = extMem.abData[index];
               ++offset;
            }
         }

         if(remainder > 0) {
            ++extMem.iPage;
            if(0L == WkJavaApi.WkbListBox2(1L, 0L, deviceName, (WKBSERIAL)serial, extMem)) {
               throw new BKError("读取加密狗时失败");
            }

            for(int index = 0; index < remainder; ++index) {
               data[offset] = extMem.abData[index];
               ++offset;
            }
         }

         byte[] result = new byte[length];

         for(int index = 0; index < length; ++index) {
            result[index] = data[index];
         }

         WKBAREA area;
         (area = new WKBAREA()).flCtrl = 257L;
         area.flSelCtrl = 256L;
         area.ulSelectCode = 1L;
         area.pvCtrl = null;
         // result is decrypted in place and returned only when WkbCrypt2 reports success; a zero
         // result throws BKError.
         if(WkJavaApi.WkbCrypt2(handle, 256L, result, area, new pInt()) == 0) {
            throw new BKError("解密加狗数据时失败");
         } else {
            return result;
         }
      }
   }

   public static String serialKey(ObjectPair3 pair) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(((WKBSERIAL)pair.second).usMask);
      buffer.append("-");
      buffer.append(((WKBSERIAL)pair.second).ulSerial);
      return buffer.toString();
   }
}
