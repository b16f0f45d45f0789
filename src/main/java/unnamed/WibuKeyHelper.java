/*
 * Static helpers around the WkJavaApi dongle calls: finding the dongle server, opening, accessing,
 * closing and releasing handles, listing the boxes on each port, and reading and decrypting the
 * data in a box's extended memory. listPorts, readEncryptedData and getServerAddress turn a zero
 * API result into a BKError. openHandle and accessApp return -1 for a zero handle, and the close
 * and release calls ignore the API's result. The first server name found is kept in a static field
 * and reused.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

public final class WibuKeyHelper {
   private static String cachedServer = null;

   WibuKeyHelper() {
   }

   /**
    * Enumerates the port names as one separator-joined list, then lists the boxes on each port. It
    * returns ObjectPair3 entries whose first is the port name and whose second is a box's
    * WKBSERIAL, leaving out the dongle matchesDongle recognises. A port with no boxes adds
    * nothing.
    */
   public static Vector listPorts(long handle) {
      StringBuffer dList = new StringBuffer();
      if(0 == WkJavaApi.WkbEnumPorts2(handle, 256L, dList, 0)) {
         throw new BKError("请连接网络加密狗");
      } else {
         Vector portsList = new Vector();
         Vector serialNumList = new Vector();
         Vector portsName = splitList(dList, "|");

         for(int i = 0; i < portsName.size(); ++i) {
            WkJavaApi.WKBBOXLIST wkbSrList;
            wkbSrList = new WkJavaApi.WKBBOXLIST();

            wkbSrList.awkbsr = new WkJavaApi.WKBSERIAL[10];
            wkbSrList.awkbsr[0] = new WkJavaApi.WKBSERIAL();

            if(0 == WkJavaApi.WkbListPort2(handle, 256L, portsName.elementAt(i).toString(), wkbSrList, 0)) {
               throw new BKError("请连接网络加密狗");
            }

            int j;
            WkJavaApi.WKBSERIAL wkbserial2;
            ObjectPair3 portToSerialPair;
            // After the first listing, cBox gives the number of boxes on the port: one box is read
            // from slot 0, while more start a second listing.
            if(wkbSrList.cBox > 0) {
               if(wkbSrList.cBox > 1) {
                  // more than one box on the port: list again with room for all of them
                  short length = wkbSrList.cBox;
                  // Every slot is allocated before the second listing; with cBox 3 the port yields
                  // three pairs, or two if one is the excluded dongle.
                  wkbSrList.awkbsr = new WkJavaApi.WKBSERIAL[length];

                  for(j = 0; j < length; ++j) {
                     wkbSrList.awkbsr[j] = new WkJavaApi.WKBSERIAL();
                  }

                  if(0 == WkJavaApi.WkbListPort2(handle, 256L, portsName.elementAt(i).toString(), wkbSrList, 0)) {
                     throw new BKError("请连接网络加密狗");
                  }

                  for(j = 0; j < length; ++j) {
                     wkbserial2 = wkbSrList.awkbsr[j];
                     portToSerialPair = new ObjectPair3();
                     portToSerialPair.first = portsName.get(i);
                     portToSerialPair.second = wkbserial2;
                     if(!matchesDongle(portToSerialPair)) {
                        portsList.add(portToSerialPair);
                     }
                  }
               } else {
                  wkbserial2 = wkbSrList.awkbsr[0];
                  portToSerialPair = new ObjectPair3();
                  portToSerialPair.first = portsName.get(i);
                  portToSerialPair.second = wkbserial2;
                  if(!matchesDongle(portToSerialPair)) {
                     portsList.add(portToSerialPair);
                  }
               }
            }
         }

         return portsList;
      }
   }

   // true for the dongle with mask and serial 10-10431250, which is left out of the list
   private static boolean matchesDongle(ObjectPair3 currentPort) {
      // Only the serial's usMask and ulSerial are compared; the port name in first plays no part.
      StringBuffer dongle_buf = new StringBuffer();
      dongle_buf.append(((WkJavaApi.WKBSERIAL)currentPort.second).usMask);
      dongle_buf.append("-");
      dongle_buf.append(((WkJavaApi.WKBSERIAL)currentPort.second).ulSerial);
      if("10-10431250".equalsIgnoreCase(dongle_buf.toString())) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Splits on each separator and returns the pieces in order; an empty buffer gives an empty
    * list. Trace for "A|B|C": A is cut at index 1, B at 3, then no separator lies past index 4, so
    * the remainder C is added last.
    */
   private static Vector splitList(StringBuffer returnValue, String separator) {
      Vector list = new Vector();
      String tmpReturnValue;
      int beginIndex;
      int endIndex;
      if((tmpReturnValue = returnValue.toString()).length() > 0) {
         if(tmpReturnValue.indexOf(separator) == -1) {
            list.add(tmpReturnValue.toString());
         } else {
            beginIndex = 0;
            endIndex = tmpReturnValue.indexOf(separator);

            // The loop runs while a separator remains beyond beginIndex; the piece after the last
            // separator is added once the loop ends.
            while(tmpReturnValue.lastIndexOf(separator) > beginIndex) {
               list.add(tmpReturnValue.substring(beginIndex, endIndex));
               beginIndex = endIndex + 1;
               endIndex = tmpReturnValue.indexOf(separator, beginIndex);
            }

            list.add(tmpReturnValue.substring(beginIndex, tmpReturnValue.length()));
         }
      }

      return list;
   }

   public static long openHandle(long portNumber) {
      long handle = WkJavaApi.WkbOpen2(portNumber, 7L, (String)null, 251357L, 0L, (String)null);
      return 0L == handle?-1L:handle;
   }

   /**
    * Reads page 0 for the length, then raises iPage on the same WKBEXTMEM and calls WkbListBox2
    * again for each further page. The assembled bytes go through WkbCrypt2 with the crypt handle,
    * and the same array is returned.
    */
   public static byte[] readEncryptedData(long handle, long CRYPTHANDLE, String dongleName, Object dongleSerialNum) {
      WkJavaApi.WKBEXTMEM wkbExtMem = new WkJavaApi.WKBEXTMEM();
      wkbExtMem.fsCtrl = 1;
      wkbExtMem.abSignature[0] = -25;
      wkbExtMem.abSignature[1] = 113;
      wkbExtMem.abSignature[2] = -56;
      wkbExtMem.abSignature[3] = 25;
      wkbExtMem.abSignature[4] = -30;
      wkbExtMem.abSignature[5] = 12;
      wkbExtMem.abSignature[6] = -126;
      wkbExtMem.abSignature[7] = 47;
      wkbExtMem.iPage = 0;
      if(0L == WkJavaApi.WkbListBox2(handle, 0L, dongleName, (WkJavaApi.WKBSERIAL)dongleSerialNum, wkbExtMem)) {
         throw new BKError("读取网络加密狗时失败");
      } else {
         // page 0 starts with the data length; the data follows in 32-byte pages
         int length = readBigEndianInt(wkbExtMem.abData);
         byte[] temp = new byte[length];
         // Example: length 70 gives offSet 6 and readTimes 3. loop_times 2 copies pages 1 and 2
         // whole (64 bytes), and page 3 supplies the last 6. Length 64 reads two full pages and no
         // tail.
         int offSet = length % 32;
         int readTimes = length / 32;
         if(offSet > 0) {
            ++readTimes;
         }

         int temp_index = 0;
         int loop_times = readTimes;
         if(offSet > 0) {
            loop_times = readTimes - 1;
         }

         int page;
         for(page = 0; page < loop_times; ++page) {
            ++wkbExtMem.iPage;
            if(0L == WkJavaApi.WkbListBox2(handle, 0L, dongleName, (WkJavaApi.WKBSERIAL)dongleSerialNum, wkbExtMem)) {
               throw new BKError("读取网络加密狗时失败");
            }

            for(int i = 0; i < 32; ++i) {
               temp[temp_index] = wkbExtMem.abData[i];
               ++temp_index;
            }
         }

         if(offSet > 0) {
            ++wkbExtMem.iPage;
            if(0L == WkJavaApi.WkbListBox2(handle, 0L, dongleName, (WkJavaApi.WKBSERIAL)dongleSerialNum, wkbExtMem)) {
               throw new BKError("读取网络加密狗时失败");
            }

            for(page = 0; page < offSet; ++page) {
               temp[temp_index] = wkbExtMem.abData[page];
               ++temp_index;
            }
         }

         // data has the same length as temp, so the copy carries every byte read.
         byte[] data = new byte[length];
         System.arraycopy(temp, 0, data, 0, data.length);
         WkJavaApi.WKBAREA wkbarea = new WkJavaApi.WKBAREA();
         wkbarea.flCtrl = 257L;
         wkbarea.flSelCtrl = 256L;
         wkbarea.ulSelectCode = 1L;
         wkbarea.pvCtrl = null;
         if(0 == WkJavaApi.WkbCrypt2(CRYPTHANDLE, 256L, data, wkbarea, new WkJavaApi.pInt())) {
            throw new BKError("解密网络加狗数据时失败");
         } else {
            return data;
         }
      }
   }

   /**
    * Joins the first four bytes, most significant first, masking each with 255 so negative bytes
    * do not sign-extend; bytes 0, 0, 1, 2 give 258.
    */
   private static int readBigEndianInt(byte[] abdata) {
      int result = 0;

      for(int i = 0; i < 4; ++i) {
         result <<= 8;
         result |= abdata[i] & 255;
      }

      return result;
   }

   public static void closeHandle(long handle) {
      long handle2 = handle;
      WkJavaApi.WkbClose2(handle2);
   }

   /**
    * The name is cached only when the enumeration yields at least one server. With none it returns
    * null and enumerates again on the next call.
    */
   public static String getServerAddress() {
      if(cachedServer != null) {
         return cachedServer;
      } else {
         StringBuffer dLIst = new StringBuffer();
         if(0 == WkJavaApi.WkbEnumServers2(0L, dLIst, 0)) {
            throw new BKError("请连接网络加密狗");
         } else {
            Vector servers;
            if((servers = splitList(dLIst, "|")) != null && !servers.isEmpty()) {
               cachedServer = servers.get(0).toString();
            }

            return cachedServer;
         }
      }
   }

   /**
    * Builds a WKBACCESS that names the application by accessCode and requests an access handle.
    */
   public static long accessApp(String accessCode) {
      new WkJavaApi();
      WkJavaApi.WKBACCESS wkbAccess;
      (wkbAccess = new WkJavaApi.WKBACCESS()).flCtrl = 256L;
      wkbAccess.flStdCtrl = 256L;
      wkbAccess.lFirmCode = 251357L;
      wkbAccess.lUserCode = 0L;
      wkbAccess.idNetUser = '\uffff';
      wkbAccess.pszAppName = new StringBuffer(accessCode);
      long handle = WkJavaApi.WkbAccess2(258L, wkbAccess);
      return 0L == handle?-1L:handle;
   }

   public static void releaseHandle(long handleNum) {
      long handle = handleNum;
      WkJavaApi.WkbRelease2(handle);
   }
}
