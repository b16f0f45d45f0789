/*
 * Finds networked license boxes and reads and decrypts a data block stored in one of them, by
 * wrapping calls to WkJavaApi. acquireAccess and openSession each return a nonzero id from the
 * library, or -1 when the call returns 0. The listing, reading and closing methods take such ids
 * but never check them for -1. getServerName keeps the first server it finds in a static field.
 * Most library calls that return 0 are turned into a BKError.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

public final class NetworkDongle {
    /**
     * Cached result of getServerName; it stays null while no server has been found, so the next
     * call enumerates again.
     */
    private static String serverName  = null;
    NetworkDongle() {
    }

    /**
     * Returns Pair7 entries whose first is the port text and whose second is the WKBSERIAL found
     * on that port, skipping any serial that isExcludedSerial matches. An enumeration or listing
     * call that returns 0 throws BKError.
     */
    public static Vector listLicenseBoxes(long sessionId) {
        StringBuffer ports = new StringBuffer();

        if (0 == WkJavaApi.WkbEnumPorts2(sessionId, 256L, ports, 0)) {
            throw new BKError("请连接网络加密狗");
        }

        Vector result = new Vector();
        Vector portList = new Vector();
        // The library fills ports as one '|'-separated string, which is split into separate port
        // names here.
        portList = splitTokens(ports, "|");

        for (int i = 0; i < portList.size(); i++) {
            WkJavaApi.WKBBOXLIST boxes;
            (boxes = new WkJavaApi.WKBBOXLIST()).awkbsr = new WkJavaApi.WKBSERIAL[10];
            boxes.awkbsr[0] = new WkJavaApi.WKBSERIAL();

            if (0 == WkJavaApi.WkbListPort2(sessionId, 256L, portList.elementAt(i).toString(), boxes, 0)) {
                throw new BKError("请连接网络加密狗");
            }

            // Ports reporting zero boxes add nothing to the result.
            if (boxes.cBox > 0) {
                if (boxes.cBox > 1) {
                    // more than one box on this port: list again with room for all of them
                    int boxCount;
                    boxes.awkbsr = new WkJavaApi.WKBSERIAL[boxCount = (int)boxes.cBox];

                    for (int j = 0; j < boxCount; j++) {
                        boxes.awkbsr[j] = new WkJavaApi.WKBSERIAL();
                    }

                    if (0 == WkJavaApi.WkbListPort2(sessionId, 256L, portList.elementAt(i).toString(), boxes, 0)) {
                        throw new BKError("请连接网络加密狗");
                    }

                    for (int j = 0; j < boxCount; j++) {
                        WkJavaApi.WKBSERIAL serial = boxes.awkbsr[j];
                        Object host = portList.get(i);

                        Pair7 pair = new Pair7();
                        pair.first = host;
                        pair.second = serial;

                        if (!isExcludedSerial(pair)) {
                            result.add(pair);
                        }
                    }
                } else {
                    WkJavaApi.WKBSERIAL serial = boxes.awkbsr[0];
                    Object host = portList.get(i);

                    Pair7 pair = new Pair7();
                    pair.first = host;
                    pair.second = serial;

                    if (!isExcludedSerial(pair)) {
                        result.add(pair);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds the text "usMask-ulSerial" and compares it case-insensitively with one fixed value; a
     * match keeps that box out of the list.
     */
    private static boolean isExcludedSerial(Pair7 pair) {
        StringBuffer buffer = new StringBuffer();
        Pair7 serialPair = pair;
        buffer.append(((WkJavaApi.WKBSERIAL)serialPair.second).usMask);
        buffer.append("-");
        buffer.append(((WkJavaApi.WKBSERIAL)serialPair.second).ulSerial);

        return "10-10431250".equalsIgnoreCase(buffer.toString());
    }

    /**
     * Splits on every delimiter and returns an empty Vector for empty input. For example, "a|b|c"
     * adds "a", then "b" in the loop, and then "c" after it, because the last '|' at index 3 is no
     * longer past startIndex 4.
     */
    private static Vector splitTokens(StringBuffer source, String delimiter) {
        Vector result = new Vector();
        String content;

        if ((content = source.toString()).length() > 0) {
            if (content.indexOf(delimiter) == -1) {
                result.add(content.toString());
            } else {
                int startIndex = 0;
                int delimiterIndex = content.indexOf(delimiter);
                while (content.lastIndexOf(delimiter) > startIndex) {
                    result.add(content.substring(startIndex, delimiterIndex));
                    startIndex = delimiterIndex + 1;
                    delimiterIndex = content.indexOf(delimiter, startIndex);
                }

                result.add(content.substring(startIndex, content.length()));
            }
        }

        return result;
    }

    /**
     * Returns the nonzero id from WkbOpen2, or -1 when it returns 0.
     */
    public static long openSession(long serverHandle) {
        long came = WkJavaApi.WkbOpen2(serverHandle, 7L, null, 251357L, 0L, null);
        if (0L == came) {
            return -1L;
        }

        return came;
    }

    /**
     * Reads bytes 0 to 3 as a big-endian int, most significant byte first; bytes 00 00 00 46 give
     * 70.
     */
    private static int readBigEndianInt(byte[] data) {
        int value = 0;
        int result = 0;

        for (int index = 0; index < value + 4; index++) {
            result = result << 8 | (data[index] & 255);
        }

        return result;
    }

    /**
     * Page 0 holds the length, and pages 1 onward hold 32 bytes of data each. iPage is advanced
     * before each read, so the pages must be read in order on the same memoryBuffer. Every failed
     * read throws BKError.
     */
    public static byte[] readDecryptedData(long serverHandle, long sessionId, String alias, Object serial) {
        WkJavaApi.WKBEXTMEM memoryBuffer;
        (memoryBuffer = new WkJavaApi.WKBEXTMEM()).fsCtrl = 1;
        // placeholder signature for the extended memory access
        memoryBuffer.abSignature[0] = 0;
        memoryBuffer.abSignature[1] = 0;
        memoryBuffer.abSignature[2] = 0;
        memoryBuffer.abSignature[3] = 0;
        memoryBuffer.abSignature[4] = 0;
        memoryBuffer.abSignature[5] = 0;
        memoryBuffer.abSignature[6] = 0;
        memoryBuffer.abSignature[7] = 0;
        memoryBuffer.iPage = 0;
        if (0L == WkJavaApi.WkbListBox2(serverHandle, 0L, alias, 
                (WkJavaApi.WKBSERIAL)serial, memoryBuffer)) {
            throw new BKError("读取网络加密狗时失败");
        }

        // page 0 holds the data length, the data follows in pages of 32 bytes
        byte[] byteBuffer = new byte[readBigEndianInt(memoryBuffer.abData)];
        // For a length of 70, remainingBytes is 6 and pageCounter is 3. readablePages is therefore
        // 2, giving 64 bytes from full pages, and a last read supplies the remaining 6.
        int remainingBytes = byteBuffer.length % (int)32;
        int pageCounter = byteBuffer.length / (int)32;
        if (remainingBytes > 0) {
            pageCounter++;
        }

        int bufferIndex = 0;
        int readablePages = pageCounter;
        if (remainingBytes > 0) {
            readablePages = pageCounter - 1;
        }

        int counter;
        // The copy index bufferIndex keeps running across both loops, so the tail bytes land right
        // after the full pages.
        for(counter = 0; counter < readablePages; ++counter) {
            memoryBuffer.iPage++;
            if (0L == WkJavaApi.WkbListBox2(serverHandle, 0L, alias, 
                    (WkJavaApi.WKBSERIAL)serial, memoryBuffer)) {
                throw new BKError("读取网络加密狗时失败");
            }

            for(int offset = 0; offset < 32; ++offset) {
                byteBuffer[bufferIndex] = memoryBuffer.abData[offset];
                ++bufferIndex;
            }
        }

        if (remainingBytes > 0) {
            memoryBuffer.iPage++;
            if (0L == WkJavaApi.WkbListBox2(serverHandle, 0L, alias, 
                    (WkJavaApi.WKBSERIAL)serial, memoryBuffer)) {
                throw new BKError("读取网络加密狗时失败");
            }

            for(counter = 0; counter < remainingBytes; ++counter) {
                byteBuffer[bufferIndex] = memoryBuffer.abData[counter];
                ++bufferIndex;
            }
        }
        
        // The assembled bytes are copied into a separate array, and that array is passed to
        // WkbCrypt2 and then returned.
        byte[] decryptedData = new byte[byteBuffer.length];
        for(counter = 0; counter < decryptedData.length; ++counter) {
            decryptedData[counter] = byteBuffer[counter];
        }

        WkJavaApi.WKBAREA area;
        (area = new WkJavaApi.WKBAREA()).flCtrl = 257L;
        area.flSelCtrl = 256L;
        area.ulSelectCode = 1L;
        area.pvCtrl = null;

        // A return of 0 from WkbCrypt2 throws; any other value returns decryptedData.
        if(WkJavaApi.WkbCrypt2(sessionId, 256L, decryptedData, area, new WkJavaApi.pInt()) == 0) 
            throw new BKError("解密网络加狗数据时失败");

        return decryptedData;
    }


    public static void closeSession(long sessionId) {
        WkJavaApi.WkbClose2(sessionId);
    }

    /**
     * Returns the cached name when there is one. Otherwise it enumerates servers and keeps the
     * first token of the '|'-separated list. It returns null when the list is empty, and throws
     * BKError when enumeration returns 0.
     */
    public static String getServerName() {
        if (serverName != null) {
            return serverName;
        }
        
        StringBuffer buffer = new StringBuffer();
        if (0 == WkJavaApi.WkbEnumServers2(0L, buffer, 0)) {
            throw new BKError("请连接网络加密狗");
        }
        
        Vector list;
        if (((list = splitTokens(buffer, "|")) != null) && list.isEmpty() == false) {
            serverName = list.get(0).toString();
        }

        return serverName;
    }

    /**
     * Fills a WKBACCESS with the fixed control flags, the firm code and the given application
     * name, then returns WkbAccess2's id, or -1 when it returns 0.
     */
    public static long acquireAccess(String appName) {
        new WkJavaApi();
        WkJavaApi.WKBACCESS wkbaccess;
        (wkbaccess = new WkJavaApi.WKBACCESS()).flCtrl = 256L;
        wkbaccess.flStdCtrl = 256L;
        wkbaccess.lFirmCode = 251357L;
        wkbaccess.lUserCode = 0L;
        wkbaccess.idNetUser = 65535;
        wkbaccess.pszAppName = new StringBuffer(appName);

        long accessId = WkJavaApi.WkbAccess2(258L, wkbaccess);

        if (0L == accessId) {
            return -1L;
        }

        return accessId;
    }

    /**
     * Releases an id such as the one acquireAccess returns; closeSession does the same for ids
     * from openSession.
     */
    public static void releaseSession(long accessId) {
        WkJavaApi.WkbRelease2(accessId);
    }
}
