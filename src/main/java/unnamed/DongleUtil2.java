/*
 * Works with hardware keys through WkJavaApi. listDongles enumerates the ports and the key serials
 * on each one, and openDongle returns a handle. readEncryptedData reads a length-prefixed block
 * from a key's extended memory page by page, then decrypts it with that handle. Each key is a
 * Pair6 whose first field is the port and whose second is the WKBSERIAL; getDongleId turns one
 * into a "mask-serial" string.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBBOXLIST;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class DongleUtil2 {
    DongleUtil2() {
    }

    public static Vector listDongles() {
        StringBuffer ports = new StringBuffer();
        // Each API call that returns 0 counts as a failure and throws a BKError.
        if (0 == WkJavaApi.WkbEnumPorts2(1L, 256L, ports, 0)) {
            throw new BKError("请连接加密狗");
        }
        Vector result = new Vector();
        new Vector();
        // The enumerated ports come back as one string separated by '|'.
        Vector portList = splitByDelimiter(ports, "|");

        for (int i = 0; i < portList.size(); ++i) {
            WkJavaApi.WKBBOXLIST boxList;
            (boxList = new WkJavaApi.WKBBOXLIST()).awkbsr = new WkJavaApi.WKBSERIAL[10];
            boxList.awkbsr[0] = new WkJavaApi.WKBSERIAL();
            if (0 == WkJavaApi.WkbListPort2(1L, 256L, portList.elementAt(i).toString(), boxList, 0)) {
                throw new BKError("请连接加密狗");
            }

            if (boxList.cBox > 0) {
                // With more than one box, the array is reallocated to exactly cBox filled entries
                // and the port is listed again, so every serial is read.
                if (boxList.cBox > 1) {
                    short boxCount = boxList.cBox;
                    boxList.awkbsr = new WkJavaApi.WKBSERIAL[boxCount];

                    for (int j = 0; j < boxCount; ++j) {
                        boxList.awkbsr[j] = new WkJavaApi.WKBSERIAL();
                    }

                    if (0 == WkJavaApi.WkbListPort2(1L, 256L, portList.elementAt(i).toString(), boxList, 0)) {
                        throw new BKError("请连接加密狗");
                    }

                    for (int j = 0; j < boxCount; ++j) {
                        WkJavaApi.WKBSERIAL serial = boxList.awkbsr[j];
                        Object port = portList.get(i);
                        Pair6 entry;
                        (entry = new Pair6()).first = port;
                        entry.second = serial;
                        // An entry whose ID equals the fixed value checked in matchesLicense is
                        // left out of the result.
                        if (!matchesLicense(entry)) {
                            result.add(entry);
                        }
                    }
                } else {
                    WkJavaApi.WKBSERIAL serial = boxList.awkbsr[0];
                    Object port = portList.get(i);
                    Pair6 entry;
                    (entry = new Pair6()).first = port;
                    entry.second = serial;
                    if (!matchesLicense(entry)) {
                        result.add(entry);
                    }
                }
            }
        }

        return result;
    }

    private static boolean matchesLicense(Pair6 entry) {
        if ("10-10431250".equalsIgnoreCase(getDongleId(entry))) {
            return true;
        }
        return false;
    }

    /**
     * Example: "a|b|c" gives a, b, c; "a|b|" gives a, b and an empty last part; an empty buffer
     * gives an empty vector.
     */
    private static Vector splitByDelimiter(StringBuffer buffer, String delimiter) {
        Vector parts = new Vector();
        String text;
        if ((text = buffer.toString()).length() > 0) {
            if (text.indexOf(delimiter) == -1) {
                parts.add(text.toString());
            } else {
                int start = 0;
                int index = text.indexOf(delimiter);

                while (text.lastIndexOf(delimiter) > start) {
                    parts.add(text.substring(start, index));
                    start = index + 1;
                    index = text.indexOf(delimiter, start);
                }

                parts.add(text.substring(start, text.length()));
            }
        }

        return parts;
    }

    public static long openDongle() {
        long handle = WkJavaApi.WkbOpen2(1L, 7L, null, 251357L, 0L, null);
        // A zero handle means the open failed and is returned as -1.
        if (0L == handle) {
            return -1L;
        }
        return handle;
    }

    public static byte[] readEncryptedData(long handle, String port, Object serial) {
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
        if (0L == WkJavaApi.WkbListBox2(1L, 0L, port, (WkJavaApi.WKBSERIAL) serial, extMem)) {
            throw new BKError("读取加密狗时失败");
        }
        // the first page holds the data length, the data follows in 32-byte pages
        int length;
        // The length is taken by BigEndianReader4.readInt from offset 0 of page 0's data, and the
        // buffer is sized to exactly that many bytes.
        byte[] buffer = new byte[length = BigEndianReader4.readInt(extMem.abData, 0)];
        // Example: a length of 70 gives a remainder of 6 and a pageCount of 3, so two full 32-byte
        // pages are copied, then 6 bytes from a third.
        int remainder = length % 32;
        int pageCount = length / 32;
        if (remainder > 0) {
            ++pageCount;
        }

        int pos = 0;
        int fullPages = pageCount;
        if (remainder > 0) {
            fullPages = pageCount - 1;
        }

        for (int page = 0; page < fullPages; ++page) {
            // iPage is increased before each read, so copying starts at page 1 and page 0, which
            // held the length, is never copied.
            ++extMem.iPage;
            if (0L == WkJavaApi.WkbListBox2(1L, 0L, port, (WkJavaApi.WKBSERIAL) serial, extMem)) {
                throw new BKError("读取加密狗时失败");
            }

            for (int k = 0; k < 32; ++k) {
                buffer[pos] = extMem.abData[k];
                ++pos;
            }
        }

        if (remainder > 0) {
            ++extMem.iPage;
            if (0L == WkJavaApi.WkbListBox2(1L, 0L, port, (WkJavaApi.WKBSERIAL) serial, extMem)) {
                throw new BKError("读取加密狗时失败");
            }

            for (int k = 0; k < remainder; ++k) {
                buffer[pos] = extMem.abData[k];
                ++pos;
            }
        }

        // The array passed to WkbCrypt2 is the same array this method returns.
        byte[] data = new byte[length];

        for (int k = 0; k < length; ++k) {
            data[k] = buffer[k];
        }

        WkJavaApi.WKBAREA area;
        (area = new WkJavaApi.WKBAREA()).flCtrl = 257L;
        area.flSelCtrl = 256L;
        area.ulSelectCode = 1L;
        area.pvCtrl = null;
        if (WkJavaApi.WkbCrypt2(handle, 256L, data, area, new WkJavaApi.pInt()) == 0) {
            throw new BKError("解密加狗数据时失败");
        }
        return data;
    }

    /**
     * Appends usMask, a dash, then ulSerial in decimal; for example, mask 3 and serial 1234 give
     * "3-1234".
     */
    public static String getDongleId(Pair6 entry) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(((WkJavaApi.WKBSERIAL) entry.second).usMask);
        buffer.append("-");
        buffer.append(((WkJavaApi.WKBSERIAL) entry.second).ulSerial);
        return buffer.toString();
    }
}
