/*
 * Wraps WkJavaApi network-dongle calls: it enumerates ports, boxes and servers, opens and closes
 * sessions and access handles, and reads a length-prefixed data block from a box and decrypts it.
 * listDongles returns Pairs of port name and WKBSERIAL, which readEncryptedData then takes as its
 * port and ser arguments. Failed enumeration, reading or decryption throws BKError, while the open
 * methods instead turn a zero handle into -1. cachedServer is static state that holds the first
 * server found for as long as the class is loaded.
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

public final class DongleUtil3 {
   private static String cachedServer = null;

   DongleUtil3() {
   }

   public static Vector listDongles(long firmCode) {
      StringBuffer portListBuf = new StringBuffer();
      // WkbEnumPorts2 fills portListBuf with '|'-separated port names; a zero return is treated as
      // failure.
      if (0 == WkJavaApi.WkbEnumPorts2(firmCode, 256L, portListBuf, 0)) {
         throw new BKError("请连接网络加密狗");
      } else {
         Vector dongleInfos = new Vector();
         Vector dongleFirms = new Vector();
         Vector portNames = splitList(portListBuf, "|");

         for(int i = 0; i < portNames.size(); ++i) {
            WkJavaApi.WKBBOXLIST boxList = new WkJavaApi.WKBBOXLIST();
            // Only slot 0 is allocated, which is enough for a port with one box; cBox then decides
            // whether the port must be listed a second time.
            boxList.awkbsr = new WkJavaApi.WKBSERIAL[10];
            boxList.awkbsr[0] = new WkJavaApi.WKBSERIAL();
            if (0 == WkJavaApi.WkbListPort2(firmCode, 256L, portNames.elementAt(i).toString(), boxList, 0)) {
               throw new BKError("请连接网络加密狗");
            }

            if (boxList.cBox > 0) {
               if (boxList.cBox > 1) {
                  // more than one box on the port: list again with room for all of them
                  short boxCount = boxList.cBox;
                  boxList.awkbsr = new WkJavaApi.WKBSERIAL[boxCount];

                  for(int j = 0; j < boxCount; ++j) {
                     boxList.awkbsr[j] = new WkJavaApi.WKBSERIAL();
                  }

                  if (0 == WkJavaApi.WkbListPort2(firmCode, 256L, portNames.elementAt(i).toString(), boxList, 0)) {
                     throw new BKError("请连接网络加密狗");
                  }

                  for(int j = 0; j < boxCount; ++j) {
                     WkJavaApi.WKBSERIAL ser = boxList.awkbsr[j];
                     Pair dp = new Pair();
                     dp.first = portNames.get(i);
                     dp.second = ser;
                     if (!isExcludedSerial(dp)) {
                        dongleInfos.add(dp);
                     }
                  }
               } else {
                  WkJavaApi.WKBSERIAL ser = boxList.awkbsr[0];
                  Pair dp = new Pair();
                  dp.first = portNames.get(i);
                  dp.second = ser;
                  if (!isExcludedSerial(dp)) {
                     dongleInfos.add(dp);
                  }
               }
            }
         }

         return dongleInfos;
      }
   }

   // true for the one box serial ("mask-serial") that is skipped
   private static boolean isExcludedSerial(Pair dp) {
      Pair dongle = dp;
      StringBuffer buf = new StringBuffer();
      buf.append(((WkJavaApi.WKBSERIAL)dongle.second).usMask);
      buf.append("-");
      buf.append(((WkJavaApi.WKBSERIAL)dongle.second).ulSerial);
      return "10-10431250".equalsIgnoreCase(buf.toString());
   }

   /**
    * Splits on the separator and moves past it by one character, so the separator is taken as one
    * character long. For "a|b|c" the loop adds "a" and "b", and the final add takes "c". An empty
    * buffer gives an empty Vector, and a trailing separator, as in "a|", adds an empty last entry.
    */
   private static Vector splitList(StringBuffer portListBuf, String separator) {
      Vector ports = new Vector();
      String paraList = portListBuf.toString();
      if (paraList.length() > 0) {
         if (paraList.indexOf(separator) == -1) {
            ports.add(paraList.toString());
         } else {
            int i = 0;

            for(int p = paraList.indexOf(separator); paraList.lastIndexOf(separator) > i; p = paraList.indexOf(separator, i)) {
               ports.add(paraList.substring(i, p));
               i = p + 1;
            }

            ports.add(paraList.substring(i, paraList.length()));
         }
      }

      return ports;
   }

   public static long openSession(long opSession) {
      // A zero handle from WkbOpen2 comes back as -1, so callers must test for -1, not 0.
      opSession = WkJavaApi.WkbOpen2(opSession, 7L, null, 251357L, 0L, null);
      if (0L == opSession) {
         opSession = -1L;
      }

      return opSession;
   }

   /**
    * Reads page 0 first, whose first four bytes give the data length, then reads the data in
    * 32-byte pages on later pages. For a length of 70 this gives pages = 3 and remain = 6: pages 1
    * and 2 copy 64 bytes and page 3 copies 6. The copy is then decrypted in place with firmCrypt.
    * ser must be a WKBSERIAL, since it is cast on each call. A length whose top bit is set comes
    * out negative and makes the array allocation throw.
    */
   public static byte[] readEncryptedData(long firmCode, long firmCrypt, String port, Object ser) {
      WkJavaApi.WKBEXTMEM wmem = new WkJavaApi.WKBEXTMEM();
      wmem.fsCtrl = 1;
      wmem.abSignature[0] = -25;
      wmem.abSignature[1] = 113;
      wmem.abSignature[2] = -56;
      wmem.abSignature[3] = 25;
      wmem.abSignature[4] = -30;
      wmem.abSignature[5] = 12;
      wmem.abSignature[6] = -126;
      wmem.abSignature[7] = 47;
      // The same wmem struct is reused for every WkbListBox2 call; iPage is incremented before
      // each later read, so the calls walk pages 1, 2 and so on.
      wmem.iPage = 0;
      if (0L == WkJavaApi.WkbListBox2(firmCode, 0L, port, (WkJavaApi.WKBSERIAL)ser, wmem)) {
         throw new BKError("读取网络加密狗时失败");
      } else {
         // page 0 holds the data length; the data follows in 32-byte pages
         byte[] data = new byte[bytesToInt(wmem.abData)];
         int remain = data.length % 32;
         int pages = data.length / 32;
         if (remain > 0) {
            ++pages;
         }

         int dataPos = 0;
         int temppages = pages;
         if (remain > 0) {
            temppages = pages - 1;
         }

         int i;
         for(i = 0; i < temppages; ++i) {
            ++wmem.iPage;
            if (0L == WkJavaApi.WkbListBox2(firmCode, 0L, port, (WkJavaApi.WKBSERIAL)ser, wmem)) {
               throw new BKError("读取网络加密狗时失败");
            }

            for(int j = 0; j < 32; ++j) {
               data[dataPos] = wmem.abData[j];
               ++dataPos;
            }
         }

         if (remain > 0) {
            ++wmem.iPage;
            if (0L == WkJavaApi.WkbListBox2(firmCode, 0L, port, (WkJavaApi.WKBSERIAL)ser, wmem)) {
               throw new BKError("读取网络加密狗时失败");
            }

            for(i = 0; i < remain; ++i) {
               data[dataPos] = wmem.abData[i];
               ++dataPos;
            }
         }

         byte[] piData = new byte[data.length];

         for(i = 0; i < piData.length; ++i) {
            piData[i] = data[i];
         }

         WkJavaApi.WKBAREA wmemArea = new WkJavaApi.WKBAREA();
         wmemArea.flCtrl = 257L;
         wmemArea.flSelCtrl = 256L;
         wmemArea.ulSelectCode = 1L;
         wmemArea.pvCtrl = null;
         // WkbCrypt2 overwrites piData with the decrypted bytes; a zero return raises BKError, so
         // the method returns nothing on failure.
         if (WkJavaApi.WkbCrypt2(firmCrypt, 256L, piData, wmemArea, new WkJavaApi.pInt()) == 0) {
            throw new BKError("解密网络加狗数据时失败");
         } else {
            return piData;
         }
      }
   }

   // big-endian int from the first four bytes
   private static int bytesToInt(byte[] bb) {
      int i = 0;
      int value = 0;

      for(int j = 0; j < 4; ++j) {
         // bb must have at least four bytes. For example, {0, 0, 1, 2} gives 1*256 + 2 = 258.
         value = value << 8 | (bb[j] & 255);
      }

      return value;
   }

   public static void closeSession(long sessionId) {
      WkJavaApi.WkbClose2(sessionId);
   }

   /**
    * Enumerates servers only while nothing is cached. If no server is found it returns null, and
    * the next call enumerates again.
    */
   public static String findServerName() {
      if (null != cachedServer) {
         return cachedServer;
      } else {
         StringBuffer portListBuf = new StringBuffer();
         if (0 == WkJavaApi.WkbEnumServers2(0L, portListBuf, 0)) {
            throw new BKError("请连接网络加密狗");
         } else {
            Vector servers = splitList(portListBuf, "|");
            if (servers != null && !servers.isEmpty()) {
               cachedServer = servers.get(0).toString();
            }

            return cachedServer;
         }
      }
   }

   public static long openAccess(String upPath) {
      WkJavaApi wkHandle = new WkJavaApi();
      WkJavaApi.WKBACCESS wmemAccess = new WkJavaApi.WKBACCESS();
      wmemAccess.flCtrl = 256L;
      wmemAccess.flStdCtrl = 256L;
      wmemAccess.lFirmCode = 251357L;
      wmemAccess.lUserCode = 0L;
      wmemAccess.idNetUser = 65535;
      wmemAccess.pszAppName = new StringBuffer(upPath);
      // A zero index from WkbAccess2 is returned as -1, the same convention openSession uses.
      long deviceIndex = WkJavaApi.WkbAccess2(258L, wmemAccess);
      if (0L == deviceIndex) {
         deviceIndex = -1L;
      }

      return deviceIndex;
   }

   public static void releaseSession(long sessionId) {
      WkJavaApi.WkbRelease2(sessionId);
   }
}
