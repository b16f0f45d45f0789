/*
 * Talks to a network protection box through static WkJavaApi calls. It finds the first server,
 * lists the boxes reachable on each port, opens access and session handles, and reads a
 * length-prefixed block of paged memory from a chosen box before passing it through WkbCrypt2.
 * Every member is static, and the only shared state is the cached server name. Enumeration and
 * read failures throw BKError, whereas login and openSession report failure by returning -1 in
 * place of a zero handle, so callers must test for -1.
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

public final class WkPortCrypto {
    /**
     * Holds the first server name once found; while the enumeration returns no names it stays null
     * and the lookup runs again on the next call.
     */
    private static String cachedServer = null;

    WkPortCrypto() {
    }

    /**
     * Returns pairs whose first element is a port name from WkbEnumPorts2 and whose second is a
     * WKBSERIAL for one box on that port. Ports with no boxes add nothing, and boxes matched by
     * isExcluded are dropped.
     */
    public static Vector listPorts(long handle) {
        StringBuffer buffer = new StringBuffer();
        if (0 == WkJavaApi.WkbEnumPorts2(handle, 256L, buffer, 0)) {
            throw new BKError("\u8bf7\u8fde\u63a5\u7f51\u7edc\u52a0\u5bc6\u72d7");
        }
        Vector ports = new Vector();
        new Vector();
        Vector tokens = splitTokens(buffer, "|");
        for (int i = 0; i < tokens.size(); ++i) {
            WKBBOXLIST boxList = new WKBBOXLIST();
            // Only element 0 is created for the first listing, which is enough to learn cBox and
            // to hold the serial when the port has a single box.
            boxList.awkbsr = new WKBSERIAL[10];
            boxList.awkbsr[0] = new WKBSERIAL();
            if (0 == WkJavaApi.WkbListPort2(handle, 256L, tokens.elementAt(i).toString(), boxList, 0)) {
                throw new BKError("\u8bf7\u8fde\u63a5\u7f51\u7edc\u52a0\u5bc6\u72d7");
            }
            if (boxList.cBox <= 0) continue;
            if (boxList.cBox > 1) {
                // list again with room for every box on this port
                int n = boxList.cBox;
                boxList.awkbsr = new WKBSERIAL[n];
                for (int j = 0; j < n; ++j) {
                    boxList.awkbsr[j] = new WKBSERIAL();
                }
                if (0 == WkJavaApi.WkbListPort2(handle, 256L, tokens.elementAt(i).toString(), boxList, 0)) {
                    throw new BKError("\u8bf7\u8fde\u63a5\u7f51\u7edc\u52a0\u5bc6\u72d7");
                }
                for (int j = 0; j < n; ++j) {
                    ObjectPair2 pair = new ObjectPair2();
                    pair.first = tokens.get(i);
                    pair.second = boxList.awkbsr[j];
                    if (WkPortCrypto.isExcluded(pair)) continue;
                    ports.add(pair);
                }
                continue;
            }
            ObjectPair2 pair = new ObjectPair2();
            pair.first = tokens.get(i);
            pair.second = boxList.awkbsr[0];
            if (WkPortCrypto.isExcluded(pair)) continue;
            ports.add(pair);
        }
        return ports;
    }

    // true for the box whose "mask-serial" matches the skipped one
    private static boolean isExcluded(ObjectPair2 pair) {
        StringBuffer key = new StringBuffer();
        key.append(((WKBSERIAL)pair.second).usMask);
        key.append("-");
        key.append(((WKBSERIAL)pair.second).ulSerial);
        boolean inList = false;
        if ("10-10431250".equalsIgnoreCase(key.toString())) {
            inList = true;
        }
        return inList;
    }

    /**
     * Steps one character past each match, so it expects a single-character delimiter. For "a|b|c"
     * the loop adds "a" and "b" while the last delimiter lies beyond first, then the tail "c" is
     * added. Text without the delimiter becomes one token, empty text yields an empty vector, and
     * a trailing delimiter as in "a|" yields an empty last token.
     */
    private static Vector splitTokens(StringBuffer buffer, String delimiter) {
        Vector<String> tokens = new Vector<String>();
        String text = buffer.toString();
        if (text.length() > 0) {
            if (text.indexOf(delimiter) == -1) {
                tokens.add(text.toString());
            } else {
                int first = 0;
                int pos = text.indexOf(delimiter);
                while (text.lastIndexOf(delimiter) > first) {
                    tokens.add(text.substring(first, pos));
                    first = pos + 1;
                    pos = text.indexOf(delimiter, first);
                }
                tokens.add(text.substring(first, text.length()));
            }
        }
        return tokens;
    }

    public static long openSession(long handle) {
        long session = WkJavaApi.WkbOpen2(handle, 7L, null, 251357L, 0L, null);
        if (0L == session) {
            return -1L;
        }
        return session;
    }

    /**
     * Reads page 0 to get the length, then fetches each later page by incrementing iPage and
     * calling WkbListBox2 again. extMem must therefore keep its control and signature fields
     * unchanged across all the calls.
     */
    public static byte[] readEncryptedData(long sessionHandle, long cryptHandle, String serverName, Object serial) {
        WKBEXTMEM extMem = new WKBEXTMEM();
        extMem.fsCtrl = 1;
        extMem.abSignature[0] = -25;
        extMem.abSignature[1] = 113;
        extMem.abSignature[2] = -56;
        extMem.abSignature[3] = 25;
        extMem.abSignature[4] = -30;
        extMem.abSignature[5] = 12;
        extMem.abSignature[6] = -126;
        extMem.abSignature[7] = 47;
        extMem.iPage = 0;
        if (0L == WkJavaApi.WkbListBox2(sessionHandle, 0L, serverName, (WKBSERIAL)serial, extMem)) {
            throw new BKError("\u8bfb\u53d6\u7f51\u7edc\u52a0\u5bc6\u72d7\u65f6\u5931\u8d25");
        }
        // page 0 holds the data length; the data follows in 32-byte pages
        int size = WkPortCrypto.bytesToInt(extMem.abData);
        byte[] buffer = new byte[size];
        int pos = 0;
        // Example: a length of 69 gives rem 5 and pages 3, so subPages is 2. Pages 1 and 2 fill 64
        // bytes and page 3 supplies the last 5. A length of 0 reads no further pages.
        int rem = size % 32;
        int pages = size / 32;
        if (rem > 0) {
            ++pages;
        }
        int subPages = pages;
        if (rem > 0) {
            subPages = pages - 1;
        }
        for (int i = 0; i < subPages; ++i) {
            ++extMem.iPage;
            if (0L == WkJavaApi.WkbListBox2(sessionHandle, 0L, serverName, (WKBSERIAL)serial, extMem)) {
                throw new BKError("\u8bfb\u53d6\u7f51\u7edc\u52a0\u5bc6\u72d7\u65f6\u5931\u8d25");
            }
            for (int j = 0; j < 32; ++j) {
                buffer[pos] = extMem.abData[j];
                ++pos;
            }
        }
        if (rem > 0) {
            ++extMem.iPage;
            if (0L == WkJavaApi.WkbListBox2(sessionHandle, 0L, serverName, (WKBSERIAL)serial, extMem)) {
                throw new BKError("\u8bfb\u53d6\u7f51\u7edc\u52a0\u5bc6\u72d7\u65f6\u5931\u8d25");
            }
            for (int k = 0; k < rem; ++k) {
                buffer[pos] = extMem.abData[k];
                ++pos;
            }
        }
        // The array handed to WkbCrypt2 is the one returned, so the result is whatever that call
        // leaves in content; a zero return throws BKError.
        byte[] content = new byte[size];
        for (int i = 0; i < size; ++i) {
            content[i] = buffer[i];
        }
        WKBAREA area = new WKBAREA();
        area.flCtrl = 257L;
        area.flSelCtrl = 256L;
        area.ulSelectCode = 1L;
        area.pvCtrl = null;
        if (WkJavaApi.WkbCrypt2(cryptHandle, 256L, content, area, new pInt()) == 0) {
            throw new BKError("\u89e3\u5bc6\u7f51\u7edc\u52a0\u72d7\u6570\u636e\u65f6\u5931\u8d25");
        }
        return content;
    }

    /**
     * Reads the first four bytes big-endian, masking each to 0..255: bytes 00 00 01 02 give 258.
     */
    private static int bytesToInt(byte[] buffer) {
        int value = 0;
        for (int i = 0; i < 4; ++i) {
            value = value << 8 | buffer[i] & 0xFF;
        }
        return value;
    }

    public static void closeSession(long sessionHandle) {
        WkJavaApi.WkbClose2(sessionHandle);
    }

    /**
     * Only the first name in the enumeration is kept.
     */
    public static String findServerName() {
        if (cachedServer != null) {
            return cachedServer;
        }
        StringBuffer buffer = new StringBuffer();
        if (0 == WkJavaApi.WkbEnumServers2(0L, buffer, 0)) {
            throw new BKError("\u8bf7\u8fde\u63a5\u7f51\u7edc\u52a0\u5bc6\u72d7");
        }
        Vector servers = WkPortCrypto.splitTokens(buffer, "|");
        if (!(servers == null || servers.isEmpty())) {
            cachedServer = servers.get(0).toString();
        }
        return cachedServer;
    }

    /**
     * The userName goes into pszAppName of the access request; a zero handle from WkbAccess2
     * becomes -1.
     */
    public static long login(String userName) {
        new WkJavaApi();
        WKBACCESS access = new WKBACCESS();
        access.flCtrl = 256L;
        access.flStdCtrl = 256L;
        access.lFirmCode = 251357L;
        access.lUserCode = 0L;
        access.idNetUser = 0xFFFF;
        access.pszAppName = new StringBuffer(userName);
        long session = WkJavaApi.WkbAccess2(258L, access);
        if (0L == session) {
            return -1L;
        }
        return session;
    }

    public static void releaseSession(long sessionHandle) {
        WkJavaApi.WkbRelease2(sessionHandle);
    }
}
