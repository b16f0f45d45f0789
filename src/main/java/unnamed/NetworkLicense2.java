/*
 * Static wrappers around WkJavaApi network-key calls, with each failure reported as a BKError.
 * listDevices lists the ports the library reports, then the key serials on each port, pairing each
 * port with its serial. readCryptData reads a length-prefixed block from a key in 32-byte pages
 * and passes it to WkbCrypt2. accessApp and openHandle return -1 where the library returns 0.
 * closeHandle and releaseHandle hand a handle back to the library. The first server name found is
 * cached in a static field.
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

public final class NetworkLicense2 {
   /**
    * Cached by getServerAddress after the first successful lookup and shared by all callers.
    */
   private static String serverName = null;

   NetworkLicense2() {
   }

   /**
    * Returns ObjectPair23 items with first set to the port string and second set to its WKBSERIAL.
    * Serials matched by isFilteredSerial are left out. Any zero result from the library throws
    * BKError.
    */
   public static Vector listDevices(long handle) {
      StringBuffer portList = new StringBuffer();
      int n = WkJavaApi.WkbEnumPorts2(handle, 256L, portList, 0);
      if (0 == n) {
         throw new BKError("请连接网络加密狗");
      } else {
         Vector devices = new Vector();
         // This Vector is created and not used.
         new Vector();
         Vector ports = splitList(portList, "|");

         for(int i = 0; i < ports.size(); ++i) {
            WkJavaApi.WKBBOXLIST boxList;
            (boxList = new WkJavaApi.WKBBOXLIST()).awkbsr = new WkJavaApi.WKBSERIAL[10];
            boxList.awkbsr[0] = new WkJavaApi.WKBSERIAL();
            n = WkJavaApi.WkbListPort2(handle, 256L, ports.elementAt(i).toString(), boxList, 0);
            if (0 == n) {
               throw new BKError("请连接网络加密狗");
            }

            if (boxList.cBox > 0) {
               // With more than one key on a port, the array is rebuilt to exactly cBox entries
               // and the port is listed again so every slot gets filled.
               if (boxList.cBox > 1) {
                  short boxCount = boxList.cBox;
                  boxList.awkbsr = new WkJavaApi.WKBSERIAL[boxCount];

                  for(n = 0; n < boxCount; ++n) {
                     boxList.awkbsr[n] = new WkJavaApi.WKBSERIAL();
                  }

                  n = WkJavaApi.WkbListPort2(handle, 256L, ports.elementAt(i).toString(), boxList, 0);
                  if (0 == n) {
                     throw new BKError("请连接网络加密狗");
                  }

                  for(n = 0; n < boxCount; ++n) {
                     WkJavaApi.WKBSERIAL serial = boxList.awkbsr[n];
                     Object port = ports.get(i);
                     ObjectPair23 pair;
                     (pair = new ObjectPair23()).first = port;
                     pair.second = serial;
                     if (!isFilteredSerial(pair)) {
                        devices.add(pair);
                     }
                  }
               } else {
                  WkJavaApi.WKBSERIAL serial = boxList.awkbsr[0];
                  Object port = ports.get(i);
                  ObjectPair23 pair;
                  (pair = new ObjectPair23()).first = port;
                  pair.second = serial;
                  if (!isFilteredSerial(pair)) {
                     devices.add(pair);
                  }
               }
            }
         }

         return devices;
      }
   }

   /**
    * Builds "usMask-ulSerial" and matches it, ignoring case, against one fixed string. A match
    * makes listDevices skip that serial.
    */
   private static boolean isFilteredSerial(ObjectPair23 pair) {
      StringBuffer text;
      (text = new StringBuffer()).append(((WkJavaApi.WKBSERIAL)pair.second).usMask);
      text.append("-");
      text.append(((WkJavaApi.WKBSERIAL)pair.second).ulSerial);
      return "10-10431250".equalsIgnoreCase(text.toString()) ? true : false;
   }

   /**
    * Splits on a one-character separator. "A|B|C" gives [A, B, C]: start moves 0→2→4 while the
    * last separator (index 3) lies beyond start, then "C" is added. Text without a separator gives
    * one element, an empty buffer gives an empty Vector, and "A|" gives [A, ""].
    */
   private static Vector splitList(StringBuffer buffer, String separator) {
      Vector parts = new Vector();
      String text;
      if ((text = buffer.toString()).length() > 0) {
         if (text.indexOf(separator) == -1) {
            parts.add(text.toString());
            return parts;
         }

         int start = 0;

         int end;
         for(end = text.indexOf(separator); text.lastIndexOf(separator) > start; end = text.indexOf(separator, start)) {
            String part = text.substring(start, end);
            parts.add(part);
            start = end + 1;
         }

         String last = text.substring(start, text.length());
         parts.add(last);
      }

      return parts;
   }

   /**
    * Returns -1 instead of 0 on failure so callers can test for a negative value.
    */
   public static long openHandle(long handle) {
      long opened;
      return 0L == (opened = WkJavaApi.WkbOpen2(handle, 7L, null, 251357L, 0L, null)) ? -1L : opened;
   }

   /**
    * Page 0 holds the big-endian data length in its first four bytes, and later pages hold 32 data
    * bytes each. For length 70, remainder is 6 and pageCount is 3, so pages 1 and 2 are copied
    * whole (64 bytes) and page 3 gives 6 bytes. extMem is reused and only iPage changes between
    * reads.
    */
   public static byte[] readCryptData(long handle, long cryptHandle, String port, Object serial) {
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
      if (0L == WkJavaApi.WkbListBox2(handle, 0L, port, (WkJavaApi.WKBSERIAL)serial, extMem)) {
         throw new BKError("读取网络加密狗时失败");
      } else {
         // page 0 holds the data length, the data follows in 32-byte pages
         int length = bytesToInt(extMem.abData);
         byte[] buffer = new byte[length];
         int remainder = length % 32;
         int pageCount;
         if (0 < remainder) {
            pageCount = length / 32 + 1;
         } else {
            pageCount = length / 32;
         }

         // Full pages are copied 32 bytes at a time. A partial last page is handled separately so
         // only remainder bytes are taken from it.
         int fullPages = pageCount;
         if (remainder > 0) {
            fullPages = pageCount - 1;
         }

         int offset = 0;

         int i;
         for(i = 0; i < fullPages; ++i) {
            ++extMem.iPage;
            if (0L == WkJavaApi.WkbListBox2(handle, 0L, port, (WkJavaApi.WKBSERIAL)serial, extMem)) {
               throw new BKError("读取网络加密狗时失败");
            }

            int j;
            for(j = 0; j < 32; ++j) {
               buffer[offset] = extMem.abData[j];
               ++offset;
            }
         }

         if (remainder > 0) {
            ++extMem.iPage;
            if (0L == WkJavaApi.WkbListBox2(handle, 0L, port, (WkJavaApi.WKBSERIAL)serial, extMem)) {
               throw new BKError("读取网络加密狗时失败");
            }

            for(i = 0; i < remainder; ++i) {
               buffer[offset] = extMem.abData[i];
               ++offset;
            }
         }

         // data is a same-length copy of buffer. It is passed to WkbCrypt2 and returned once that
         // call reports success.
         byte[] data = new byte[length];

         for(i = 0; i < length; ++i) {
            data[i] = buffer[i];
         }

         WkJavaApi.WKBAREA area;
         (area = new WkJavaApi.WKBAREA()).flCtrl = 257L;
         area.flSelCtrl = 256L;
         area.ulSelectCode = 1L;
         area.pvCtrl = null;
         WkJavaApi.pInt result = new WkJavaApi.pInt();
         int status = WkJavaApi.WkbCrypt2(cryptHandle, 256L, data, area, result);
         if (0 == status) {
            throw new BKError("解密网络加狗数据时失败");
         } else {
            return data;
         }
      }
   }

   /**
    * Packs the first four bytes big-endian: {0, 0, 1, 2} gives 258. Masking with 255 stops sign
    * extension, so byte -1 adds 255.
    */
   private static int bytesToInt(byte[] bytes) {
      int value = 0;

      for(int i = 0; i < 4; ++i) {
         value <<= 8;
         value |= bytes[i] & 255;
      }

      return value;
   }

   public static void closeHandle(long handle) {
      WkJavaApi.WkbClose2(handle);
   }

   /**
    * Only the first server from the '|'-separated list is kept. If the list comes back empty,
    * serverName stays null and null is returned, and the next call tries again.
    */
   public static String getServerAddress() {
      if (serverName != null) {
         return serverName;
      } else {
         StringBuffer serverList = new StringBuffer();
         int status = WkJavaApi.WkbEnumServers2(0L, serverList, 0);
         if (0 == status) {
            throw new BKError("请连接网络加密狗");
         } else {
            Vector servers;
            if ((servers = splitList(serverList, "|")) != null && !servers.isEmpty()) {
               serverName = servers.get(0).toString();
            }

            return serverName;
         }
      }
   }

   /**
    * Requests access for appName and returns -1 instead of a zero handle.
    */
   public static long accessApp(String appName) {
      new WkJavaApi();
      WkJavaApi.WKBACCESS access;
      (access = new WkJavaApi.WKBACCESS()).flCtrl = 256L;
      access.flStdCtrl = 256L;
      access.lFirmCode = 251357L;
      access.lUserCode = 0L;
      access.idNetUser = 65535;
      access.pszAppName = new StringBuffer(appName);
      long handle = WkJavaApi.WkbAccess2(258L, access);
      return 0L == handle ? -1L : handle;
   }

   public static void releaseHandle(long handle) {
      WkJavaApi.WkbRelease2(handle);
   }
}
