/*
 * Talks to a network dongle through the WkJavaApi library. accessDongle returns the access handle
 * that listPorts and readProtectedData need, and openDongle returns a second handle used for
 * decryption; releaseDongle and closeDongle free each handle. listPorts pairs each port with the
 * serials of the boxes on it. readProtectedData reads a length-prefixed block from a box's
 * extended memory page by page and decrypts it in place. getServerName caches the first server
 * found, and failed API calls either raise BKError or, in the two handle methods, return -1.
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

public final class WibuLicenseDongle {

    /**
     * Holds the first server name once found; while it stays null, each call enumerates the
     * servers again.
     */
    private static String cachedServer = null;

    WibuLicenseDongle() {
    }

    public static Vector listPorts(long accessHandle) {
        final StringBuffer portBuffer = new StringBuffer();
        // All ports come back as one string in portBuffer, split on the vertical bar below.
        if (0 == WkJavaApi.WkbEnumPorts2(accessHandle, 256, portBuffer, 0)) {
            throw new BKError("\u8BF7\u8FDE\u63A5\u7F51\u7EDC\u52A0\u5BC6\u72D7");
        }

        final Vector devices = new Vector();
        new Vector();
        final Vector ports = WibuLicenseDongle.splitTokens(portBuffer, "|");
        int i;
        for (i = 0; i < ports.size(); ++i) {
            final WKBBOXLIST boxList = new WKBBOXLIST();
            // The first listing fills only slot 0; the box count it reports decides whether a
            // second, exactly sized listing is needed.
            boxList.awkbsr = new WKBSERIAL[10];
            boxList.awkbsr[0] = new WKBSERIAL();
            if (0 == WkJavaApi.WkbListPort2(accessHandle, 256, ports.elementAt(i).toString(), boxList, 0)) {
                throw new BKError("\u8BF7\u8FDE\u63A5\u7F51\u7EDC\u52A0\u5BC6\u72D7");
            }

            // Ports with no box are skipped.
            if (boxList.cBox <= 0) {
                continue;
            }

            if (boxList.cBox > 1) {
                // more boxes than the first call had room for: list the port again with a buffer of the right size
                final short boxCount = boxList.cBox;
                boxList.awkbsr = new WKBSERIAL[boxCount];
                int j = 0;
                while (j < boxCount) {
                    boxList.awkbsr[j] = new WKBSERIAL();
                    ++j;
                }

                if (0 == WkJavaApi.WkbListPort2(accessHandle, 256, ports.elementAt(i).toString(), boxList, 0)) {
                    throw new BKError("\u8BF7\u8FDE\u63A5\u7F51\u7EDC\u52A0\u5BC6\u72D7");
                }

                int k;
                for (k = 0; k < boxCount; ++k) {
                    final WKBSERIAL serial = boxList.awkbsr[k];
                    final ObjectPair7 pair = new ObjectPair7();
                    pair.first = ports.get(i);
                    pair.second = serial;
                    // Each pair holds the port name and the box serial; a box whose mask and
                    // serial match the fixed text is left out.
                    if (!WibuLicenseDongle.isDemoDevice(pair)) {
                        devices.add(pair);
                    }
                }
                continue;
            }

            final WKBSERIAL serial = boxList.awkbsr[0];
            final ObjectPair7 pair = new ObjectPair7();
            pair.first = ports.get(i);
            pair.second = serial;
            if (!WibuLicenseDongle.isDemoDevice(pair)) {
                devices.add(pair);
            }
        }

        return devices;
    }

    /**
     * Formats mask and serial as mask-serial and compares the result, ignoring case, with one
     * fixed value; true means the device is excluded.
     */
    private static boolean isDemoDevice(final ObjectPair7 device) {
        final StringBuffer serialText = new StringBuffer();
        serialText.append(WKBSERIAL.class.cast(device.second).usMask);
        serialText.append("-");
        serialText.append(WKBSERIAL.class.cast(device.second).ulSerial);
        return "10-10431250".equalsIgnoreCase(serialText.toString());
    }

    /**
     * The separator must be a single character, since each next search starts one past the last
     * match. For A|B|C the loop adds A and B and the final step adds C. A trailing separator, as
     * in A|, gives A and an empty token, and an empty text gives no tokens.
     */
    private static Vector splitTokens(final StringBuffer source, final String separator) {
        final Vector tokens = new Vector();
        final String text = source.toString();
        int start = 0;
        if (text.length() > 0) {
            if (text.indexOf(separator) == -1) {
                tokens.add(text.toString());
            } else {
                int end = text.indexOf(separator);
                while (text.lastIndexOf(separator) > start) {
                    tokens.add(text.substring(start, end));
                    start = end + 1;
                    end = text.indexOf(separator, start);
                }

                tokens.add(text.substring(start, text.length()));
            }
        }

        return tokens;
    }

    public static long openDongle(final long accessHandle) {
        // Passes the same firm code as accessDongle; a zero handle from the API is reported as -1.
        final long handle = WkJavaApi.WkbOpen2(accessHandle, 7, null, 251357, 0, null);
        if (0 == handle) {
            return -1;
        }

        return handle;
    }

    /**
     * accessHandle is used for reading and cryptHandle for decrypting; serial must be a WKBSERIAL,
     * such as the second item of a pair from listPorts.
     */
    public static byte[] readProtectedData(final long accessHandle, final long cryptHandle, final String port, final Object serial) {
        final WKBEXTMEM extMem = new WKBEXTMEM();
        extMem.fsCtrl = 1;
        extMem.abSignature[0] = ((byte) -25);
        extMem.abSignature[1] = ((byte) 113);
        extMem.abSignature[2] = ((byte) 200);
        extMem.abSignature[3] = ((byte) 25);
        extMem.abSignature[4] = ((byte) 226);
        extMem.abSignature[5] = ((byte) 12);
        extMem.abSignature[6] = ((byte) 130);
        extMem.abSignature[7] = ((byte) 47);
        extMem.iPage = 0;
        // Reading page 0 fills abData, whose first four bytes give the data length.
        if (0 == WkJavaApi.WkbListBox2(accessHandle, 0, port, WKBSERIAL.class.cast(serial), extMem)) {
            throw new BKError("\u8BFB\u53D6\u7F51\u7EDC\u52A0\u5BC6\u72D7\u65F6\u5931\u8D25");
        }

        // page 0 holds the data length; the data follows in pages of 32 bytes
        final int dataLength = WibuLicenseDongle.bytesToInt(extMem.abData);
        final byte[] buffer = new byte[dataLength];
        // A length of 70, for example, gives 2 full pages and a remainder of 6: pages 1 and 2 copy
        // 32 bytes each, and page 3 copies 6, filling offsets 0 to 69. A length with the top bit
        // set is negative, and the array allocation throws.
        final int remainder = dataLength % 32;
        final int fullPages = dataLength / 32;
        int pageCount = fullPages;
        if (remainder > 0) {
            ++pageCount;
        }

        int offset = 0;
        int fullPageCount = pageCount;
        if (remainder > 0) {
            fullPageCount = pageCount - 1;
        }

        int index;
        for (int page = 0; page < fullPageCount; ++page) {
            // iPage is incremented before each read, so data pages start at 1.
            ++extMem.iPage;
            if (0 == WkJavaApi.WkbListBox2(accessHandle, 0, port, WKBSERIAL.class.cast(serial), extMem)) {
                throw new BKError("\u8BFB\u53D6\u7F51\u7EDC\u52A0\u5BC6\u72D7\u65F6\u5931\u8D25");
            }

            int j;
            for (j = 0; j < 32; ++j) {
                buffer[offset] = extMem.abData[j];
                ++offset;
            }
        }

        if (remainder > 0) {
            ++extMem.iPage;
            if (0 == WkJavaApi.WkbListBox2(accessHandle, 0, port, WKBSERIAL.class.cast(serial), extMem)) {
                throw new BKError("\u8BFB\u53D6\u7F51\u7EDC\u52A0\u5BC6\u72D7\u65F6\u5931\u8D25");
            } else {
                index = 0;
                while (index < remainder) {
                    buffer[offset] = extMem.abData[index];
                    ++offset;
                    ++index;
                }
            }
        }

        final byte[] data = new byte[dataLength];
        index = 0;
        while (index < dataLength) {
            data[index] = buffer[index];
            ++index;
        }

        final WKBAREA area = new WKBAREA();
        area.flCtrl = 257;
        area.flSelCtrl = 256;
        area.ulSelectCode = 1;
        area.pvCtrl = null;
        // The decrypt call changes data in place with the handle from openDongle, and that same
        // array is returned.
        if (WkJavaApi.WkbCrypt2(cryptHandle, 256, data, area, new pInt()) == 0) {
            throw new BKError("\u89E3\u5BC6\u7F51\u7EDC\u52A0\u72D7\u6570\u636E\u65F6\u5931\u8D25");
        }

        return data;
    }

    /**
     * Reads the first four bytes big-endian; masking with 255 stops sign extension. Bytes 0, 0, 1,
     * 2 give 258, and a byte of -1 adds 255, not -1.
     */
    private static int bytesToInt(final byte[] bytes) {
        int value = 0;
        int i;
        for (i = 0; i < 4; ++i) {
            value = value << 8 | bytes[i] & 255;
        }

        return value;
    }

    /**
     * Frees a handle from openDongle; releaseDongle frees the access handle instead.
     */
    public static void closeDongle(final long handle) {
        WkJavaApi.WkbClose2(handle);
    }

    /**
     * Only a found name is cached; if no server comes back, null is returned and the next call
     * asks the API again.
     */
    public static String getServerName() {
        if (WibuLicenseDongle.cachedServer != null) {
            return WibuLicenseDongle.cachedServer;
        }

        final StringBuffer servers = new StringBuffer();
        if (0 == WkJavaApi.WkbEnumServers2(0, servers, 0)) {
            throw new BKError("\u8BF7\u8FDE\u63A5\u7F51\u7EDC\u52A0\u5BC6\u72D7");
        }

        final Vector serverList = WibuLicenseDongle.splitTokens(servers, "|");
        if (serverList != null && (!serverList.isEmpty())) {
            WibuLicenseDongle.cachedServer = serverList.get(0).toString();
        }

        return WibuLicenseDongle.cachedServer;
    }

    public static long accessDongle(final String appName) {
        new WkJavaApi();
        final WKBACCESS access = new WKBACCESS();
        access.flCtrl = 256;
        access.flStdCtrl = 256;
        access.lFirmCode = 251357;
        access.lUserCode = 0;
        access.idNetUser = 65535;
        access.pszAppName = new StringBuffer(appName);
        // Callers must test for -1, not 0, since a zero handle from the API is turned into -1.
        final long handle = WkJavaApi.WkbAccess2(258, access);
        if (0 == handle) {
            return -1;
        }

        return handle;
    }

    public static void releaseDongle(final long accessHandle) {
        WkJavaApi.WkbRelease2(accessHandle);
    }
}
