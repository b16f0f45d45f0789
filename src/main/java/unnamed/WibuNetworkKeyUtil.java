/*
 * Wraps the WibuKey WkJavaApi calls used to reach a network key: login and openSession return a
 * handle or -1, getServerName finds and caches the first server, listPorts collects port/serial
 * pairs, and readEncryptedData reads a length-prefixed block page by page and decrypts it.
 * Sessions are ended with closeSession or releaseSession. Each failing library call is turned into
 * a BKError.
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

public final class WibuNetworkKeyUtil {

  /**
   * Set by the first getServerName call that finds at least one server and reused afterwards.
   */
  private static String cachedServerName = null;

  WibuNetworkKeyUtil() {
  }

  /**
   * Returns a Vector of ObjectPair15 entries, each pairing a port name with one key serial found
   * on it; ports with no keys add nothing.
   */
  public static Vector listPorts(long session) {
    StringBuffer portText = new StringBuffer();
    int rc = WkJavaApi.WkbEnumPorts2(session, 256L, portText, 0);
    if (0 == rc) {
      throw new BKError("\u8bf7\u8fde\u63a5\u7f51\u7edc\u52A0\u5BC6\u72D7");
    } else {
      Vector result = new Vector();
      Vector ports = new Vector();
      // The port list comes back as one '|'-separated string.
      ports = splitList(portText, "|");

      for (int i = 0; i < ports.size(); ++i) {
        WkJavaApi.WKBBOXLIST box = new WkJavaApi.WKBBOXLIST();
        // Only the first slot is allocated for the first listing; it is enough to learn cBox, the
        // number of keys on the port.
        box.awkbsr = new WkJavaApi.WKBSERIAL[10];
        box.awkbsr[0] = new WkJavaApi.WKBSERIAL();
        rc = WkJavaApi.WkbListPort2(session, 256L, ports.elementAt(i).toString(), box, 0);
        if (0 == rc) {
          throw new BKError("\u8bf7\u8fde\u63a5\u7f51\u7edc\u52A0\u5BC6\u72D7");
        }

        if (box.cBox > 0) {
          // With several keys the array is reallocated to exactly cBox elements and the port
          // listed again so every serial is filled in.
          if (box.cBox > 1) {
            int boxCount = box.cBox;
            box.awkbsr = new WkJavaApi.WKBSERIAL[boxCount];

            for (int j = 0; j < boxCount; ++j) {
              box.awkbsr[j] = new WkJavaApi.WKBSERIAL();
            }

            rc = WkJavaApi.WkbListPort2(session, 256L, ports.elementAt(i).toString(), box, 0);
            if (0 == rc) {
              throw new BKError("\u8bf7\u8fde\u63a5\u7f51\u7edc\u52A0\u5BC6\u72D7");
            }
            
            for (int j = 0; j < boxCount; ++j) {
              WkJavaApi.WKBSERIAL nkey = box.awkbsr[j];
              ObjectPair15 entry = new ObjectPair15();
              entry.first = ports.get(i);
              entry.second = nkey;
              // Entries matching the fixed excluded label are left out of the result.
              if (!isExcludedEntry(entry)) {
                result.add(entry);
              }
            }
          } else {
            WkJavaApi.WKBSERIAL nkey = box.awkbsr[0];
            ObjectPair15 entry = new ObjectPair15();
            entry.first = ports.get(i);
            entry.second = nkey;
            if (!isExcludedEntry(entry)) {
              result.add(entry);
            }
          }
        }
      }

      return result;
    }
  }

  /**
   * Builds a "mask-serial" label from the serial record and compares it case-insensitively with
   * one fixed label; e.g. usMask 10 and ulSerial 10431250 give "10-10431250", which is excluded.
   */
  private static boolean isExcludedEntry(ObjectPair15 entry) {
    WkJavaApi.WKBSERIAL nkey = (WkJavaApi.WKBSERIAL) entry.second;
    StringBuffer label = new StringBuffer();
    label.append(nkey.usMask);
    label.append("-");
    label.append(nkey.ulSerial);
    boolean excluded = "10-10431250".equalsIgnoreCase(label.toString());
    if (excluded) {
      return true;
    }
    return false;
  }

  /**
   * Splits on a one-character separator, e.g. "a|b|c": pieces "a" and "b" are taken while a
   * separator remains past startIndex, then "c" is the tail. Empty text gives an empty Vector,
   * text without the separator gives one element, and "a|" gives "a" and "".
   */
  private static Vector splitList(StringBuffer buffer, String sep) {
    Vector parts = new Vector();
    String text = buffer.toString();
    if (text.length() > 0) {
      if (text.indexOf(sep) == -1) {
        parts.add(text.toString());
      } else {
        int startIndex = 0;
        int endIndex = text.indexOf(sep);

        // Loops while a separator lies beyond startIndex, so the last piece is left for the code
        // after the loop.
        while (text.lastIndexOf(sep) > startIndex) {
          String section = text.substring(startIndex, endIndex);
          parts.add(section);
          startIndex = endIndex + 1;
          endIndex = text.indexOf(sep, startIndex);
        }

        String lastSection = text.substring(startIndex, text.length());
        parts.add(lastSection);
      }
    }

    return parts;
  }

  public static long openSession(long port) {
    long session = WkJavaApi.WkbOpen2(port, 7L, null, 251357L, 0L, null);
    // A zero handle from the library is reported as -1.
    return session == 0L ? -1L : session;
  }

  /**
   * Page 0 of the data carries the total length in its first four bytes; the data then follows in
   * 32-byte pages starting at page 1, and is passed to WkbCrypt2 with the port before the same
   * array is returned.
   */
  public static byte[] readEncryptedData(long session, long port, String server, Object key) {
    WkJavaApi.WKBEXTMEM header = new WkJavaApi.WKBEXTMEM();
    header.fsCtrl = 1;
    header.abSignature[0] = -25;
    header.abSignature[1] = 113;
    header.abSignature[2] = -56;
    header.abSignature[3] = 25;
    header.abSignature[4] = -30;
    header.abSignature[5] = 12;
    header.abSignature[6] = -126;
    header.abSignature[7] = 47;
    header.iPage = 0;
    if (0L == WkJavaApi.WkbListBox2(session, 0L, server, (WkJavaApi.WKBSERIAL) key, header)) {
      throw new BKError("\u8BFB\u53D6\u7F51\u7EDC\u52A0\u5BC6\u72D7\u65F6\u5931\u8D25");
    } else {
      // A length whose top bit is set reads as negative and the array allocation below throws.
      int totalLen = readBigEndianInt(header.abData);
      byte[] rawBuffer = new byte[totalLen];
      // Example: totalLen 70 gives remainder 6 and 3 pages; the loop copies pages 1 and 2 (64
      // bytes) and the tail step copies 6 bytes from page 3. With totalLen 64 there is no tail and
      // two full pages are read.
      int remainder = totalLen % 32;
      int fullPages = totalLen / 32;
      if (remainder > 0) {
        ++fullPages;
      }

      int offset = 0;
      int pageCount = fullPages;
      if (remainder > 0) {
        pageCount = fullPages - 1;
      }

      int i;
      for (i = 0; i < pageCount; ++i) {
        ++header.iPage;
        if (0L == WkJavaApi.WkbListBox2(session, 0L, server, (WkJavaApi.WKBSERIAL) key, header)) {
          throw new BKError("\u8BFB\u53D6\u7F51\u7EDC\u52A0\u5BC6\u72D7\u65F6\u5931\u8D25");
        }

        for (int j = 0; j < 32; ++j) {
          rawBuffer[offset] = header.abData[j];
          ++offset;
        }
      }

      if (remainder > 0) {
        ++header.iPage;
        if (0L == WkJavaApi.WkbListBox2(session, 0L, server, (WkJavaApi.WKBSERIAL) key, header)) {
          throw new BKError("\u8BFB\u53D6\u7F51\u7EDC\u52A0\u5BC6\u72D7\u65F6\u5931\u8D25");
        }

        for (i = 0; i < remainder; ++i) {
          rawBuffer[offset] = header.abData[i];
          ++offset;
        }
      }

      // Copies the buffer into an array of the same length, which is what gets decrypted and
      // returned.
      byte[] trimmed = new byte[totalLen];
      for (i = 0; i < totalLen; ++i) {
        trimmed[i] = rawBuffer[i];
      }

      WkJavaApi.WKBAREA ctrl = new WkJavaApi.WKBAREA();
      ctrl.flCtrl = 257L;
      ctrl.flSelCtrl = 256L;
      ctrl.ulSelectCode = 1L;
      ctrl.pvCtrl = null;
      int result = WkJavaApi.WkbCrypt2(port, 256L, trimmed, ctrl, new WkJavaApi.pInt());
      if (result == 0) {
        throw new BKError("\u89E3\u5BC6\u7F51\u7EDC\u52A0\u72D7\u6570\u636E\u65F6\u5931\u8D25");
      } else {
        return trimmed;
      }
    }
  }

  /**
   * Reads the first four bytes as a big-endian int; masking with 255 stops sign extension, e.g.
   * bytes 00 00 01 02 give 258.
   */
  private static int readBigEndianInt(byte[] buffer) {
    int value = 0;

    for (int i = 0; i < 4; ++i) {
      value <<= 8;
      value |= buffer[i] & 255;
    }

    return value;
  }

  public static void closeSession(long session) {
    WkJavaApi.WkbClose2(session);
  }

  public static String getServerName() {
    // A cached name skips the server enumeration entirely.
    if (cachedServerName != null) {
      return cachedServerName;
    } else {
      StringBuffer serverText = new StringBuffer();
      int rc = WkJavaApi.WkbEnumServers2(0L, serverText, 0);
      if (0 == rc) {
        throw new BKError("\u8BF7\u8FDE\u63A5\u7F51\u7EDC\u52A0\u5BC6\u72D7");
      } else {
        Vector servers = splitList(serverText, "|");
        // When no server is listed the cache stays null, null is returned, and the next call
        // enumerates again.
        if (servers != null && !servers.isEmpty()) {
          cachedServerName = servers.get(0).toString();
        }

        return cachedServerName;
      }
    }
  }

  public static long login(String appName) {
    new WkJavaApi();
    WkJavaApi.WKBACCESS access = new WkJavaApi.WKBACCESS();
    access.flCtrl = 256L;
    access.flStdCtrl = 256L;
    access.lFirmCode = 251357L;
    access.lUserCode = 0L;
    access.idNetUser = 65535;
    access.pszAppName = new StringBuffer(appName);
    long session = WkJavaApi.WkbAccess2(258L, access);
    // As with openSession, a zero handle is reported as -1.
    return session == 0L ? -1L : session;
  }

  public static void releaseSession(long session) {
    WkJavaApi.WkbRelease2(session);
  }
}
