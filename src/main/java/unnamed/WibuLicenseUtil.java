/*
 * Wraps the WkJavaApi calls used to find network dongles and read encrypted data from them.
 * listPorts pairs each port with the serials found on it, and getServerName picks the first
 * enumerated server and caches it. openHandle and accessLicense return native handles, or -1 on
 * failure, which closeHandle and releaseHandle give back. readEncryptedData reads a
 * length-prefixed block page by page from one box and decrypts it with a crypt handle. Other
 * failed native calls throw BKError.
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

public final class WibuLicenseUtil {
  /**
   * Stays null until an enumeration returns at least one name, so a later call tries again.
   */
  private static String cachedServerName = null;

  WibuLicenseUtil() {}

  /**
   * Each pair holds the port name as first and a WKBSERIAL as second. A port reporting no boxes
   * adds nothing.
   */
  public static Vector listPorts(long firmCode) {
    StringBuffer portNamesBuffer = new StringBuffer();
    if (0 == WkJavaApi.WkbEnumPorts2(firmCode, 256L, portNamesBuffer, 0))
      throw new BKError("请连接网络加密狗");
    Vector portVector = new Vector();
    new Vector();
    Vector portList = splitTokens(portNamesBuffer, "|");
    for (int idx = 0; idx < portList.size(); idx++) {
      WkJavaApi.WKBBOXLIST wkbboxlist = new WkJavaApi.WKBBOXLIST();
      // The first listing uses a ten-slot array with only slot 0 filled, which is enough to learn
      // the box count cBox.
      wkbboxlist.awkbsr = new WkJavaApi.WKBSERIAL[10];
      wkbboxlist.awkbsr[0] = new WkJavaApi.WKBSERIAL();
      if (0 == WkJavaApi.WkbListPort2(firmCode, 256L, portList.elementAt(idx).toString(), wkbboxlist, 0))
        throw new BKError("请连接网络加密狗");
      // With exactly one box, the serial from the first listing is used as it is.
      if (wkbboxlist.cBox > 0)
        if (wkbboxlist.cBox > 1) {
          // list again with room for every box on this port
          int size = wkbboxlist.cBox;
          wkbboxlist.awkbsr = new WkJavaApi.WKBSERIAL[size];
          for (int i = 0; i < size; i++)
            wkbboxlist.awkbsr[i] = new WkJavaApi.WKBSERIAL();
          if (0 == WkJavaApi.WkbListPort2(firmCode, 256L, portList.elementAt(idx).toString(), wkbboxlist, 0))
            throw new BKError("请连接网络加密狗");
          for (int i = 0; i < size; i++) {
            ObjectPair21 portSeriel = new ObjectPair21();
            portSeriel.first = portList.get(idx);
            portSeriel.second = wkbboxlist.awkbsr[i];
            // Serials matched by isExcludedSerial are left out of the result.
            if (!isExcludedSerial(portSeriel))
              portVector.add(portSeriel);
          }
        } else {
          ObjectPair21 portSeriel = new ObjectPair21();
          portSeriel.first = portList.get(idx);
          portSeriel.second = wkbboxlist.awkbsr[0];
          if (!isExcludedSerial(portSeriel))
            portVector.add(portSeriel);
        } 
    } 
    return portVector;
  }

  /**
   * Formats the serial as mask, a dash, then serial number, and compares it case-insensitively
   * with one fixed value.
   */
  private static boolean isExcludedSerial(ObjectPair21 portSeriel) {
    StringBuffer buffer = new StringBuffer();
    buffer.append((((WkJavaApi.WKBSERIAL)portSeriel.second).usMask));
    buffer.append("-");
    buffer.append((((WkJavaApi.WKBSERIAL)portSeriel.second).ulSerial));
    String serial = buffer.toString();
    if ("10-10431250".equalsIgnoreCase(serial))
      return true; 
    return false;
  }

  /**
   * An empty buffer gives an empty vector, and text with no separator gives one element. The loop
   * stops once start passes the last separator. Example: "A|B|C" yields A, B, C, and "A|" yields A
   * and an empty string.
   */
  private static Vector splitTokens(StringBuffer strList, String token) {
    Vector newStrList = new Vector();
    String newtoken = strList.toString();
    if (newtoken.length() > 0)
      if (newtoken.indexOf(token) == -1) {
        newStrList.add(newtoken.toString());
      } else {
        int start = 0;
        int end = newtoken.indexOf(token);
        while (newtoken.lastIndexOf(token) > start) {
          newStrList.add(newtoken.substring(start, end));
          start = end + 1;
          end = newtoken.indexOf(token, start);
        } 
        newStrList.add(newtoken.substring(start, newtoken.length()));
      }  
    return newStrList;
  }

  public static long openHandle(long firmCode) {
    long hFdb = WkJavaApi.WkbOpen2(firmCode, 7L, null, 251357L, 0L, null);
    if (0L == hFdb)
      return -1L; 
    return hFdb;
  }

  /**
   * serialNumber must be a WKBSERIAL, such as the second element of a pair from listPorts, and
   * serverName a name such as getServerName returns. cryptHandle is used only by the final
   * WkbCrypt2 call.
   */
  public static byte[] readEncryptedData(long firmCode, long cryptHandle, String serverName, Object serialNumber) {
    WkJavaApi.WKBEXTMEM stData = new WkJavaApi.WKBEXTMEM();
    // The control flag and the eight zeroed signature bytes are set once; only iPage changes
    // between the reads below.
    stData.fsCtrl = 1;
    stData.abSignature[0] = 0;
    stData.abSignature[1] = 0;
    stData.abSignature[2] = 0;
    stData.abSignature[3] = 0;
    stData.abSignature[4] = 0;
    stData.abSignature[5] = 0;
    stData.abSignature[6] = 0;
    stData.abSignature[7] = 0;
    stData.iPage = 0;
    if (0L == WkJavaApi.WkbListBox2(firmCode, 0L, serverName, (WkJavaApi.WKBSERIAL)serialNumber, stData))
      throw new BKError("读取网络加密狗时失败");
    // page 0 holds the data length, the data follows in pages of 32 bytes
    int cardata = readInt(stData.abData);
    byte[] pibuf = new byte[cardata];
    // Example: a length of 70 gives remainder 6 and pagecount 3, so pages 1 and 2 are copied whole
    // and page 3 gives its first 6 bytes. A length of 64 reads exactly pages 1 and 2, and a length
    // of 0 reads nothing.
    int remainder = cardata % 32;
    int pagecount = cardata / 32;
    if (remainder > 0)
      pagecount++; 
    int curcard = 0;
    int fullPages = pagecount;
    if (remainder > 0)
      fullPages--; 
    for (int i = 0; i < fullPages; i++) {
      // Each read reuses stData with the page number advanced, overwriting abData from the
      // previous page.
      stData.iPage++;
      if (0L == WkJavaApi.WkbListBox2(firmCode, 0L, serverName, (WkJavaApi.WKBSERIAL)serialNumber, stData))
        throw new BKError("读取网络加密狗时失败"); 
      for (int j = 0; j < 32; j++) {
        pibuf[curcard] = stData.abData[j];
        curcard++;
      } 
    } 
    if (remainder > 0) {
      stData.iPage++;
      if (0L == WkJavaApi.WkbListBox2(firmCode, 0L, serverName, (WkJavaApi.WKBSERIAL)serialNumber, stData))
        throw new BKError("读取网络加密狗时失败"); 
      for (int j = 0; j < remainder; j++) {
        pibuf[curcard] = stData.abData[j];
        curcard++;
      } 
    } 
    // WkbCrypt2 works on plaindat itself, and that same array is returned.
    byte[] plaindat = new byte[cardata];
    for (int c = 0; c < cardata; c++)
      plaindat[c] = pibuf[c]; 
    WkJavaApi.WKBAREA stArea = new WkJavaApi.WKBAREA();
    stArea.flCtrl = 257L;
    stArea.flSelCtrl = 256L;
    stArea.ulSelectCode = 1L;
    stArea.pvCtrl = null;
    if (0 == WkJavaApi.WkbCrypt2(cryptHandle, 256L, plaindat, stArea, new WkJavaApi.pInt()))
      throw new BKError("解密网络加狗数据时失败"); 
    return plaindat;
  }

  /**
   * Builds an int from the first four bytes, most significant first, so bytes 00 00 01 2C give
   * 300. Masking with 0xFF stops bytes above 127 from being sign-extended.
   */
  private static int readInt(byte[] abData) {
    int cardata = 0;
    int curcard = 0;
    for (int i = 0; i < 4; i++)
      cardata = cardata << 8 | abData[curcard++] & 0xFF; 
    return cardata;
  }

  public static void closeHandle(long handle) {
    WkJavaApi.WkbClose2(handle);
  }

  /**
   * Only the first enumerated server is used. An empty enumeration returns null rather than
   * throwing.
   */
  public static String getServerName() {
    if (cachedServerName != null)
      return cachedServerName; 
    StringBuffer serverNamesBuffer = new StringBuffer();
    if (0 == WkJavaApi.WkbEnumServers2(0L, serverNamesBuffer, 0))
      throw new BKError("请连接网络加密狗"); 
    Vector serverList = splitTokens(serverNamesBuffer, "|");
    if (serverList != null && !serverList.isEmpty())
      cachedServerName = serverList.get(0).toString(); 
    return cachedServerName;
  }

  /**
   * Returns -1 instead of throwing when access is refused, so callers must check for -1 before
   * passing the handle to releaseHandle.
   */
  public static long accessLicense(String applicationName) {
    WkJavaApi wkj = new WkJavaApi();
    WkJavaApi.WKBACCESS wkb = new WkJavaApi.WKBACCESS();
    wkb.flCtrl = 256L;
    wkb.flStdCtrl = 256L;
    wkb.lFirmCode = 251357L;
    wkb.lUserCode = 0L;
    wkb.idNetUser = 65535;
    wkb.pszAppName = new StringBuffer(applicationName);
    long sessionHandle = WkJavaApi.WkbAccess2(258L, wkb);
    if (0L == sessionHandle)
      return -1L; 
    return sessionHandle;
  }

  public static void releaseHandle(long sessionHandle) {
    WkJavaApi.WkbRelease2(sessionHandle);
  }
}
