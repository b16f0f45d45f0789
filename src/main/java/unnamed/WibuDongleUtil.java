/*
 * Static helpers around the Wibu WkJavaApi. authenticate yields an access handle, which
 * listDongles, openPort and readEncryptedData take. openPort yields the port that
 * readEncryptedData uses for decryption and that closePort takes, and releasePort gives the access
 * handle back. listDongles pairs each port name with each box serial found on it.
 * readEncryptedData reads a length-prefixed block page by page and then decrypts it. getServerName
 * caches the first server name. Most API calls that return zero raise BKError; openPort and
 * authenticate return -1 instead.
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

public final class WibuDongleUtil {
   /**
    * Shared by all callers in the JVM. It stays null when enumeration finds no server, so the next
    * call enumerates again.
    */
   private static String cachedServer = null;

   public static Vector listDongles(long handle) {
      StringBuffer ports;
      if (WkJavaApi.WkbEnumPorts2(handle, 256L, ports = new StringBuffer(), 0) == 0) {
         throw new BKError("请连接网络加密狗");
      } else {
         Vector dongles = new Vector();
         new Vector();
         Vector portList = splitList(ports, "|");
         int portIndex = 0;

         while(portIndex < portList.size()) {
            WkJavaApi.WKBBOXLIST boxList;
            (boxList = new WkJavaApi.WKBBOXLIST()).awkbsr = new WkJavaApi.WKBSERIAL[10];
            boxList.awkbsr[0] = new WkJavaApi.WKBSERIAL();
            if (WkJavaApi.WkbListPort2(handle, 256L, portList.elementAt(portIndex).toString(), boxList, 0) == 0) {
               throw new BKError("请连接网络加密狗");
            }

            if (boxList.cBox > 0) {
               ObjectPair17 entry;
               if (boxList.cBox > 1) {
                  short boxCount = boxList.cBox;
                  boxList.awkbsr = new WkJavaApi.WKBSERIAL[boxCount];

                  for(int i = 0; i < boxCount; ++i) {
                     boxList.awkbsr[i] = new WkJavaApi.WKBSERIAL();
                  }

                  if (WkJavaApi.WkbListPort2(handle, 256L, portList.elementAt(portIndex).toString(), boxList, 0) == 0) {
                     throw new BKError("请连接网络加密狗");
                  }

                  for(int i = 0; i < boxCount; ++i) {
                     WkJavaApi.WKBSERIAL serial = boxList.awkbsr[i];
                     Object port = portList.get(portIndex);
                     (entry = new ObjectPair17()).first = port;
                     entry.second = serial;
                     if (!isExcludedDongle(entry)) {
                        dongles.add(entry);
                     }
                  }
               } else {
                  WkJavaApi.WKBSERIAL serial = boxList.awkbsr[0];
                  Object port = portList.get(portIndex);
                  (entry = new ObjectPair17()).first = port;
                  entry.second = serial;
                  if (!isExcludedDongle(entry)) {
                     dongles.add(entry);
                  }
               }
            }

            ++portIndex;
         }

         return dongles;
      }
   }

   // Skips the dongle with this mask-serial pair.
   private static boolean isExcludedDongle(ObjectPair17 entry) {
      StringBuffer serial;
      (serial = new StringBuffer()).append(((WkJavaApi.WKBSERIAL)entry.second).usMask);
      serial.append("-");
      serial.append(((WkJavaApi.WKBSERIAL)entry.second).ulSerial);
      return "10-10431250".equalsIgnoreCase(serial.toString());
   }

   /**
    * Example: A|B|C gives [A, B, C], and A| gives [A, ""]. |A gives [|A], because the loop only
    * runs while a separator lies after start. An empty buffer gives an empty Vector.
    */
   private static Vector splitList(StringBuffer buffer, String separator) {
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

   public static long openPort(long handle) {
      long port;
      // A zero handle from WkbOpen2 becomes -1.
      return 0L == (port = WkJavaApi.WkbOpen2(handle, 7L, null, 251357L, 0L, null)) ? -1L : port;
   }

   // The first page holds the data length; the data follows in 32-byte pages.
   public static byte[] readEncryptedData(long handle, long port, String portName, Object serial) {
      WkJavaApi.WKBEXTMEM memory;
      (memory = new WkJavaApi.WKBEXTMEM()).fsCtrl = 1;
      memory.abSignature[0] = 0;
      memory.abSignature[1] = 0;
      memory.abSignature[2] = 0;
      memory.abSignature[3] = 0;
      memory.abSignature[4] = 0;
      memory.abSignature[5] = 0;
      memory.abSignature[6] = 0;
      memory.abSignature[7] = 0;
      // Page 0 is read first; iPage is then advanced before each further read.
      memory.iPage = 0;
      if (0L == WkJavaApi.WkbListBox2(handle, 0L, portName, (WkJavaApi.WKBSERIAL)serial, memory)) {
         throw new BKError("读取网络加密狗时失败");
      } else {
         int length;
         // Example: a length of 70 gives remainder 6, so pages 1 and 2 copy 64 bytes and page 3
         // copies the last 6.
         byte[] buffer = new byte[length = bytesToInt(memory.abData)];
         int remainder = length % 32;
         int pageCount = length / 32;
         if (remainder > 0) {
            pageCount++;
         }

         int offset = 0;
         int fullPages = pageCount;
         if (remainder > 0) {
            fullPages = pageCount - 1;
         }

         for(int page = 0; page < fullPages; ++page) {
            ++memory.iPage;
            if (0L == WkJavaApi.WkbListBox2(handle, 0L, portName, (WkJavaApi.WKBSERIAL)serial, memory)) {
               throw new BKError("读取网络加密狗时失败");
            }

            for(int i = 0; i < 32; ++i) {
               buffer[offset] = memory.abData[i];
               offset++;
            }
         }

         if (remainder > 0) {
            ++memory.iPage;
            if (0L == WkJavaApi.WkbListBox2(handle, 0L, portName, (WkJavaApi.WKBSERIAL)serial, memory)) {
               throw new BKError("读取网络加密狗时失败");
            }

            for(int i = 0; i < remainder; ++i) {
               buffer[offset] = memory.abData[i];
               offset++;
            }
         }

         // data is what WkbCrypt2 receives and what is returned.
         byte[] data = new byte[length];

         for(int i = 0; i < length; ++i) {
            data[i] = buffer[i];
         }

         WkJavaApi.pInt result = new WkJavaApi.pInt();
         WkJavaApi.WKBAREA area;
         (area = new WkJavaApi.WKBAREA()).flCtrl = 257L;
         area.flSelCtrl = 256L;
         area.ulSelectCode = 1L;
         area.pvCtrl = null;
         // A zero result from WkbCrypt2 throws BKError; otherwise data is returned after the call.
         if (WkJavaApi.WkbCrypt2(port, 256L, data, area, result) == 0) {
            throw new BKError("解密网络加狗数据时失败");
         } else {
            return data;
         }
      }
   }

   /**
    * Reads the first four bytes big-endian. The & 255 drops sign extension, so bytes 0, 0, 1, 0xFF
    * give 511.
    */
   private static int bytesToInt(byte[] bytes) {
      int value = 0;

      for(int i = 0; i < 4; ++i) {
         int current = '\uffff' & (int)bytes[i];
         value = value << 8 | current & 255;
      }

      return value;
   }

   /**
    * Takes the port from openPort, not the access handle.
    */
   public static void closePort(long port) {
      WkJavaApi.WkbClose2(port);
   }

   public static String getServerName() {
      if (cachedServer != null) {
         return cachedServer;
      } else {
         StringBuffer servers;
         if (WkJavaApi.WkbEnumServers2(0L, servers = new StringBuffer(), 0) == 0) {
            throw new BKError("请连接网络加密狗");
         } else {
            Vector serverList;
            // Only the first listed server is kept.
            if ((serverList = splitList(servers, "|")) != null && !serverList.isEmpty()) {
               cachedServer = serverList.get(0).toString();
            }

            return cachedServer;
         }
      }
   }

   public static long authenticate(String appName) {
      new WkJavaApi();
      WkJavaApi.WKBACCESS access;
      (access = new WkJavaApi.WKBACCESS()).flCtrl = 256L;
      access.flStdCtrl = 256L;
      access.lFirmCode = 251357L;
      access.lUserCode = 0L;
      access.idNetUser = 65535;
      access.pszAppName = new StringBuffer(appName);
      long handle;
      return 0L == (handle = WkJavaApi.WkbAccess2(258L, access)) ? -1L : handle;
   }

   /**
    * Takes the handle from authenticate.
    */
   public static void releasePort(long handle) {
      WkJavaApi.WkbRelease2(handle);
   }
}
