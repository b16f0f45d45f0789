/*
 * Wraps the WkJavaApi calls that find network dongles and read a data block from one. loginApp
 * gives an access handle and openSession opens a session on it. listDevices returns port and
 * serial pairs, and readEncrypted takes one pair plus both handles. closeSession and
 * releaseSession free the two handles. Handle failures come back as -1, while device and read
 * failures throw BKError. The first server name found is cached in a static field shared by all
 * callers.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

public final class DongleLicenseHelper2 {
    /**
     * Set by getServerAddress on the first non-empty enumeration; it stays null otherwise, so
     * later calls enumerate again.
     */
    private static String cachedServer = null;

    DongleLicenseHelper2() {
    }

    /**
     * Returns a Vector of ObjectPair19 entries, each holding a port name as first and its
     * WKBSERIAL as second; any API call returning 0 throws BKError.
     */
    public static Vector listDevices(long accessHandle) {
        StringBuffer ports = new StringBuffer();
        if (0 == WkJavaApi.WkbEnumPorts2(accessHandle, 256L, ports, 0)) {
            throw new BKError("请连接网络加密狗");
        } else {
            Vector devices = new Vector();
            Vector portList = splitList(ports, "|");

            for (int portIndex = 0; portIndex < portList.size(); ++portIndex) {
                WkJavaApi.WKBBOXLIST boxList;
                (boxList = new WkJavaApi.WKBBOXLIST()).awkbsr = new WkJavaApi.WKBSERIAL[10];
                boxList.awkbsr[0] = new WkJavaApi.WKBSERIAL();
                if (0 == WkJavaApi.WkbListPort2(accessHandle, 256L, portList.elementAt(portIndex).toString(), boxList, 0)) {
                    throw new BKError("请连接网络加密狗");
                }

                if (boxList.cBox > 0) {
                    if (boxList.cBox > 1) {
                        // More than one box on this port: list again with room for all of them
                        short boxCount = boxList.cBox;
                        boxList.awkbsr = new WkJavaApi.WKBSERIAL[boxCount];

                        for (int boxIndex = 0; boxIndex < boxCount; ++boxIndex) {
                            boxList.awkbsr[boxIndex] = new WkJavaApi.WKBSERIAL();
                        }

                        if (0 == WkJavaApi.WkbListPort2(accessHandle, 256L, portList.elementAt(portIndex).toString(), boxList, 0)) {
                            throw new BKError("请连接网络加密狗");
                        }

                        for (int boxIndex = 0; boxIndex < boxCount; ++boxIndex) {
                            WkJavaApi.WKBSERIAL serial = boxList.awkbsr[boxIndex];
                            Object port = portList.get(portIndex);
                            ObjectPair19 device;
                            (device = new ObjectPair19()).first = port;
                            device.second = serial;
                            // Each box passes through isExcludedDevice, so the one fixed serial
                            // never appears in the result.
                            if (!isExcludedDevice(device)) {
                                devices.add(device);
                            }
                        }
                    } else {
                        WkJavaApi.WKBSERIAL serial = boxList.awkbsr[0];
                        Object port = portList.get(portIndex);
                        ObjectPair19 device;
                        (device = new ObjectPair19()).first = port;
                        device.second = serial;
                        if (!isExcludedDevice(device)) {
                            devices.add(device);
                        }
                    }
                }
            }

            return devices;
        }
    }

    // Skips the box whose "mask-serial" matches this fixed value.
    private static boolean isExcludedDevice(ObjectPair19 device) {
        StringBuffer key = new StringBuffer();
        key.append(((WkJavaApi.WKBSERIAL)device.second).usMask);
        key.append("-");
        key.append(((WkJavaApi.WKBSERIAL)device.second).ulSerial);
        return "10-10431250".equalsIgnoreCase(key.toString());
    }

    /**
     * Splits on a one-character separator, as start = end + 1 assumes. Empty text gives an empty
     * Vector, and text without the separator gives a single entry.
     */
    private static Vector splitList(StringBuffer buffer, String separator) {
        Vector parts = new Vector();
        String text = buffer.toString();
        if (text.length() > 0) {
            if (text.indexOf(separator) == -1) {
                parts.add(text.toString());
            } else {
                int start = 0;

                int end;
                // Runs while a separator lies beyond start; for "a|b|c" it adds "a" and "b",
                // leaving start at 4 for the tail "c".
                for (end = text.indexOf(separator); text.lastIndexOf(separator) > start; end = text.indexOf(separator, start)) {
                    parts.add(text.substring(start, end));
                    start = end + 1;
                }

                // A trailing separator yields a final empty entry.
                parts.add(text.substring(start, text.length()));
            }
        }

        return parts;
    }

    public static long openSession(long accessHandle) {
        long sessionHandle;
        // WkbOpen2 returning 0 is mapped to -1, which callers must check before using the handle.
        return 0L == (sessionHandle = WkJavaApi.WkbOpen2(accessHandle, 7L, (StringBuffer)null, 251357L, 0L, (StringBuffer)null)) ? -1L : sessionHandle;
    }

    /**
     * Reads page 0 for the length, then enough further pages to fill it, and returns the bytes
     * after WkbCrypt2 has processed them with the session handle.
     */
    public static byte[] readEncrypted(long accessHandle, long sessionHandle, String port, Object serial) {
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
        if (0L == WkJavaApi.WkbListBox2(accessHandle, 0L, port, (WkJavaApi.WKBSERIAL)serial, extMem)) {
            throw new BKError("读取网络加密狗时失败");
        } else {
            // Page 0 holds the data length; the data follows in pages of 32 bytes.
            byte[] data = new byte[readBigEndianInt(extMem.abData)];
            int remainder = data.length % 32;
            int pageCount = data.length / 32;
            int position = 0;
            if (remainder > 0) {
                ++pageCount;
            }

            // For a length of 70, remainder is 6 and pageCount 3, so pages 1 and 2 fill 64 bytes
            // and page 3 supplies the last 6; a length of 64 reads exactly pages 1 and 2, and 0
            // reads none.
            int fullPages = remainder > 0 ? pageCount - 1 : pageCount;
            for (int page = 0; page < fullPages; ++page) {
                ++extMem.iPage;
                if (0L == WkJavaApi.WkbListBox2(accessHandle, 0L, port, (WkJavaApi.WKBSERIAL)serial, extMem)) {
                    throw new BKError("读取网络加密狗时失败");
                }

                for (int index = 0; index < 32; ++index) {
                    data[position] = extMem.abData[index];
                    ++position;
                }
            }

            if (remainder > 0) {
                ++extMem.iPage;
                if (0L == WkJavaApi.WkbListBox2(accessHandle, 0L, port, (WkJavaApi.WKBSERIAL)serial, extMem)) {
                    throw new BKError("读取网络加密狗时失败");
                }

                for (int index = 0; index < remainder; ++index) {
                    data[position] = extMem.abData[index];
                    ++position;
                }
            }

            // This copy is the buffer handed to WkbCrypt2 and then returned, so the call's output
            // lands in it.
            byte[] result = new byte[data.length];

            for (int index = 0; index < result.length; ++index) {
                result[index] = data[index];
            }

            WkJavaApi.WKBAREA area;
            (area = new WkJavaApi.WKBAREA()).flCtrl = 257L;
            area.flSelCtrl = 256L;
            area.ulSelectCode = 1L;
            area.pvCtrl = null;
            // A 0 result throws BKError and nothing is returned.
            if (WkJavaApi.WkbCrypt2(sessionHandle, 256L, result, area, new WkJavaApi.pInt()) == 0) {
                throw new BKError("解密网络加狗数据时失败");
            } else {
                return result;
            }
        }
    }

    /**
     * Combines the first four bytes as a big-endian int, masking each with 255 so negative bytes
     * do not sign-extend; bytes 0, 0, 1, 2 give 258.
     */
    private static int readBigEndianInt(byte[] data) {
        int value = 0;

        for (int index = 0; index < 4; ++index) {
            value = value << 8 | data[index] & 255;
        }

        return value;
    }

    public static void closeSession(long sessionHandle) {
        WkJavaApi.WkbClose2(sessionHandle);
    }

    /**
     * Returns the cached server, or enumerates servers and caches the first; it throws BKError
     * when enumeration fails and returns null when the list is empty.
     */
    public static String getServerAddress() {
        if (cachedServer != null) {
            return cachedServer;
        } else {
            StringBuffer servers;
            if (0 == WkJavaApi.WkbEnumServers2(0L, servers = new StringBuffer(), 0)) {
                throw new BKError("请连接网络加密狗");
            } else {
                Vector serverList;
                if ((serverList = splitList(servers, "|")) != null && !serverList.isEmpty()) {
                    cachedServer = serverList.get(0).toString();
                }

                return cachedServer;
            }
        }
    }

    /**
     * Fills an access request with fixed control values, the same firm code openSession passes,
     * user code 0 and the given application name; a 0 handle from WkbAccess2 becomes -1.
     */
    public static long loginApp(String appName) {
        new WkJavaApi();
        WkJavaApi.WKBACCESS access;
        (access = new WkJavaApi.WKBACCESS()).flCtrl = 256L;
        access.flStdCtrl = 256L;
        access.lFirmCode = 251357L;
        access.lUserCode = 0L;
        access.idNetUser = 65535;
        access.pszAppName = new StringBuffer(appName);
        long accessHandle;
        return 0L == (accessHandle = WkJavaApi.WkbAccess2(258L, access)) ? -1L : accessHandle;
    }

    public static void releaseSession(long accessHandle) {
        WkJavaApi.WkbRelease2(accessHandle);
    }
}
