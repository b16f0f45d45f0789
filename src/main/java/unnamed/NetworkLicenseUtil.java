/*
 * Static helpers over the WkJavaApi network license calls: finding boxes on ports, opening,
 * accessing and closing sessions, and reading and decrypting a data block stored in a box.
 * listLicenses yields port/serial pairs, and readLicenseBlock takes one such port name and serial
 * and reads the box memory page by page, then decrypts it with a second handle. Enumeration,
 * listing, read and decryption failures throw BKError, while openLicenseSession and
 * accessApplication return -1 when the API returns 0. The first server name found is cached in a
 * static field.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBACCESS;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBBOXLIST;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class NetworkLicenseUtil {
   /**
    * Stays null until a server enumeration returns at least one entry, so each call before then
    * queries the API again.
    */
   private static String serverName = null;

   /**
    * Returns a Vector of ObjectPair16, with first holding the port name and second the box's
    * WKBSERIAL, leaving out excluded boxes. Throws BKError if port enumeration or any port listing
    * fails.
    */
   public static Vector listLicenses(long handle) {
      StringBuffer ports = new StringBuffer();
      if(0 == WkJavaApi.WkbEnumPorts2(handle, 256L, ports, 0)) {
         throw new BKError("请连接网络加密狗");
      } else {
         Vector licenses = new Vector();
         Vector portList = new Vector();
         portList = splitList(ports, "|");

         for(int port = 0; port < portList.size(); ++port) {
            WKBBOXLIST boxList;
            (boxList = new WKBBOXLIST()).awkbsr = new WKBSERIAL[10];
            boxList.awkbsr[0] = new WKBSERIAL();
            if(0 == WkJavaApi.WkbListPort2(handle, 256L, portList.elementAt(port).toString(), boxList, 0)) {
               throw new BKError("请连接网络加密狗");
            }

            if(boxList.cBox > 0) {
               int box;
               WKBSERIAL serial;
               // With more than one box, the port is listed again into an array of exactly cBox
               // pre-filled slots. For example, cBox 3 gives three WKBSERIAL entries, and each
               // becomes its own pair.
               if(boxList.cBox > 1) {
                  // list again with room for every box on the port
                  short boxCount = boxList.cBox;
                  boxList.awkbsr = new WKBSERIAL[boxCount];

                  for(box = 0; box < boxCount; ++box) {
                     boxList.awkbsr[box] = new WKBSERIAL();
                  }

                  if(0 == WkJavaApi.WkbListPort2(handle, 256L, portList.elementAt(port).toString(), boxList, 0)) {
                     throw new BKError("请连接网络加密狗");
                  }

                  for(box = 0; box < boxCount; ++box) {
                     WKBSERIAL boxSerial = boxList.awkbsr[box];
                     ObjectPair16 pair;
                     (pair = new ObjectPair16()).first = portList.get(port);
                     pair.second = boxSerial;
                     if(!isExcludedLicense(pair)) {
                        licenses.add(pair);
                     }
                  }
               } else {
                  // A single box needs no second listing, because slot 0 from the first call
                  // already holds its serial.
                  serial = boxList.awkbsr[0];
                  ObjectPair16 pair;
                  (pair = new ObjectPair16()).first = portList.get(port);
                  pair.second = serial;
                  if(!isExcludedLicense(pair)) {
                     licenses.add(pair);
                  }
               }
            }
         }

         return licenses;
      }
   }

   /**
    * Builds "usMask-ulSerial" from the pair's serial and compares it, ignoring case, with one
    * fixed key; only a box matching that exact key is dropped.
    */
   private static boolean isExcludedLicense(ObjectPair16 license) {
      ObjectPair16 pair = license;
      StringBuffer key;
      key = new StringBuffer();
      key.append(((WKBSERIAL)pair.second).usMask);
      key.append("-").append(((WKBSERIAL)pair.second).ulSerial);
      if("10-10431250".equalsIgnoreCase(key.toString())) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Splits text on separator; empty text gives an empty Vector, and text without the separator
    * gives one element. Example: "A|B|C" adds "A", then "B" while the last separator still lies
    * past start, and then the tail "C".
    */
   private static Vector splitList(StringBuffer text, String separator) {
      Vector parts = new Vector();
      String value;
      if((value = text.toString()).length() > 0) {
         if(value.indexOf(separator) == -1) {
            parts.add(value.toString());
         } else {
            int start = 0;
            int end = value.indexOf(separator);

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

   /**
    * Returns the API's non-zero session handle, or -1 when the API returns 0, so callers must test
    * for -1 rather than 0.
    */
   public static long openLicenseSession(long handle) {
      long session = WkJavaApi.WkbOpen2(handle, 7L, null, 251357L, 0L, null);
      if(0L == session) {
         return -1L;
      } else {
         return session;
      }
   }

   /**
    * handle is used to list the box and cryptHandle to decrypt. serial must be a WKBSERIAL, such
    * as the second of a pair from listLicenses, or the cast fails.
    */
   public static byte[] readLicenseBlock(long handle, long cryptHandle, String portName, Object serial) {
      WKBEXTMEM extMem;
      (extMem = new WKBEXTMEM()).fsCtrl = 1;
      // signature of the box memory area (placeholder values)
      extMem.abSignature[0] = 0;
      extMem.abSignature[1] = 0;
      extMem.abSignature[2] = 0;
      extMem.abSignature[3] = 0;
      extMem.abSignature[4] = 0;
      extMem.abSignature[5] = 0;
      extMem.abSignature[6] = 0;
      extMem.abSignature[7] = 0;
      extMem.iPage = 0;
      // Page 0 is read first; readBigEndianInt takes the data length from its first four bytes.
      if(0L == WkJavaApi.WkbListBox2(handle, 0L, portName, (WKBSERIAL)serial, extMem)) {
         throw new BKError("读取网络加密狗时失败");
      } else {
         // the first page starts with the data length, the data follows in 32-byte pages
         int length;
         byte[] buffer = new byte[length = readBigEndianInt(extMem.abData)];
         // Example: a length of 70 gives remainder 6 and pageCount 3, of which 2 are full pages.
         // Pages 1 and 2 fill bytes 0 to 63, and page 3 supplies the last 6 bytes.
         int remainder = length % 32;
         int pageCount = length / 32;
         if(remainder > 0) {
            ++pageCount;
         }

         int fullPages = pageCount;
         if(remainder > 0) {
            fullPages = pageCount - 1;
         }

         int offset = 0;

         int page;
         for(page = 0; page < fullPages; ++page) {
            // iPage is raised before each read, so data pages start at 1, right after the length
            // page.
            ++extMem.iPage;
            if(0L == WkJavaApi.WkbListBox2(handle, 0L, portName, (WKBSERIAL)serial, extMem)) {
               throw new BKError("读取网络加密狗时失败");
            }

            // offset keeps running across pages, so each page's 32 bytes land directly after the
            // previous page's.
            for(int pos = 0; pos < 32; ++offset) {
               buffer[offset] = extMem.abData[pos];
               ++pos;
            }
         }

         if(remainder > 0) {
            ++extMem.iPage;
            if(0L == WkJavaApi.WkbListBox2(handle, 0L, portName, (WKBSERIAL)serial, extMem)) {
               throw new BKError("读取网络加密狗时失败");
            }

            for(page = 0; page < remainder; ++offset) {
               buffer[offset] = extMem.abData[page];
               ++page;
            }
         }

         // result is a same-length copy that WkbCrypt2 decrypts in place and that is then
         // returned.
         byte[] result = new byte[length];

         for(int pos = 0; pos < length; ++pos) {
            result[pos] = buffer[pos];
         }

         WKBAREA area;
         (area = new WKBAREA()).flCtrl = 257L;
         area.flSelCtrl = 256L;
         area.ulSelectCode = 1L;
         area.pvCtrl = null;
         if(WkJavaApi.WkbCrypt2(cryptHandle, 256L, result, area, new pInt()) == 0) {
            throw new BKError("解密网络加狗数据时失败");
         } else {
            return result;
         }
      }
   }

   /**
    * Reads the first four bytes as a big-endian int, masking each byte with 255 so negative byte
    * values don't smear sign bits. For example, bytes 0,0,1,2 give 258. The array must hold at
    * least four bytes.
    */
   private static int readBigEndianInt(byte[] bytes) {
      int value = 0;
      int pos = 0;

      for(pos = 0; pos < 4; ++pos) {
         value = value << 8 | bytes[pos] & 255;
      }

      return value;
   }

   public static void closeLicenseSession(long handle) {
      WkJavaApi.WkbClose2(handle);
   }

   /**
    * Returns the cached name if there is one; otherwise it enumerates servers and caches the first
    * entry. An empty list returns null and caches nothing, and a failed call throws BKError.
    */
   public static String getServerName() {
      if(serverName != null) {
         return serverName;
      } else {
         StringBuffer servers = new StringBuffer();
         if(0 == WkJavaApi.WkbEnumServers2(0L, servers, 0)) {
            throw new BKError("请连接网络加密狗");
         } else {
            Vector serverList;
            if((serverList = splitList(servers, "|")) != null && !serverList.isEmpty()) {
               serverName = serverList.get(0).toString();
               return serverName;
            } else {
               return serverName;
            }
         }
      }
   }

   /**
    * Requests access for the named application with fixed control flags, firm code and user code.
    * Returns the API handle, or -1 when the API returns 0.
    */
   public static long accessApplication(String appName) {
      new WkJavaApi();
      WKBACCESS access;
      (access = new WKBACCESS()).flCtrl = 256L;
      access.flStdCtrl = 256L;
      access.lFirmCode = 251357L;
      access.lUserCode = 0L;
      access.idNetUser = 65535;
      access.pszAppName = new StringBuffer(appName);
      long session = WkJavaApi.WkbAccess2(258L, access);
      if(0L == session) {
         return -1L;
      } else {
         return session;
      }
   }

   public static void releaseLicenseSession(long handle) {
      WkJavaApi.WkbRelease2(handle);
   }

   NetworkLicenseUtil() {
   }
}
