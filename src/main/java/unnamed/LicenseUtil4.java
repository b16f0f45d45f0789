/*
 * Supports dongle-based licensing through WkJavaApi. readDongleData reads a paged data block from
 * the hardware key and passes it through WkbCrypt2. buildLicenseKey forms a "mask-serial" key from
 * the dongle serial, and isLicenseValid compares that key with a fixed licence number. splitBuffer
 * is a separate helper that splits text on a delimiter into a Vector.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

final class LicenseUtil4 {
  //授权号
    private static String OPEN_LICENSE = "10-10431250";
    /**
     * Returns true only when the key built from the dongle serial equals OPEN_LICENSE, ignoring
     * case.
     */
    public static boolean isLicenseValid(ObjectPair13 dongleInfo) {
        String tableGate = buildLicenseKey(dongleInfo);
            if (OPEN_LICENSE.equalsIgnoreCase(tableGate)) {// 绑定狗
            return true;
        } else {
            return false;
        }
    }

    /**
     * Splits the buffer's text on delimiter. An empty buffer gives an empty Vector, and text
     * without the delimiter gives one element. Each search resumes at e + 1, so the delimiter must
     * be one character long. For example, "a,b,c" gives a, b, c, and "a," gives "a" and an empty
     * string.
     */
    static Vector splitBuffer(StringBuffer buffer, String delimiter) {
        Vector result = new Vector();
        String line = buffer.toString();
        if (line.length() > 0) {
            if (line.indexOf(delimiter) == -1) {
                result.add(line.toString());
            } else {
                int s = 0;
                int e = line.indexOf(delimiter);

                while (line.lastIndexOf(delimiter) > s) {
                    result.add(line.substring(s, e));
                    s = e + 1;
                    e = line.indexOf(delimiter, s);
                }

                result.add(line.substring(s, line.length()));
            }
        }

        return result;
    }

    /**
     * Reads the dongle's data area page by page: page 0 carries the length, and each later page
     * supplies up to 32 bytes. The data is then passed to WkbCrypt2 with handle. A failed read or
     * a failed crypt call throws BKError. For example, length 70 is read as two full pages plus 6
     * bytes from a third page, pages 1 to 3.
     */
    public static byte[] readDongleData(long handle, String boxName, Object serial, boolean flag) {
        WkJavaApi.WKBEXTMEM extMem = new WkJavaApi.WKBEXTMEM();
        extMem.fsCtrl = 1;
        extMem.abSignature[0] = -25;
        extMem.abSignature[1] = 113;
        extMem.abSignature[2] = -56;
        extMem.abSignature[3] = 25;
        extMem.abSignature[4] = -30;
        extMem.abSignature[5] = 12;
        extMem.abSignature[6] = -126;
        extMem.abSignature[7] = 47;
        // fsCtrl, the signature and iPage together form the read request given to WkbListBox2.
        // iPage starts at 0 and is raised before each later read.
        extMem.iPage = 0;
        if (0L == WkJavaApi.WkbListBox2(1L, 0L, boxName, (WkJavaApi.WKBSERIAL)serial, extMem)) {
            throw new BKError("读取加密狗时失败");
        } else {
            // the first page holds the total data length, the data follows in 32-byte pages
            int length = ByteConverter.readBigEndianInt(extMem.abData, 0);
            byte[] buffer = new byte[length];
            int remainder = length % 32;
            int pageCount = length / 32;
            if (remainder > 0) {
                ++pageCount;
            }

            int pos = 0;
            // fullPages leaves out the final partial page, which is read separately so that only
            // remainder bytes are copied from it.
            int fullPages = pageCount;
            if (remainder > 0) {
                fullPages = pageCount - 1;
            }

            for(int page = 0; page < fullPages; ++page) {
                ++extMem.iPage;
                if (0L == WkJavaApi.WkbListBox2(1L, 0L, boxName, (WkJavaApi.WKBSERIAL)serial, extMem)) {
                    throw new BKError("读取加密狗时失败");
                }

                for(int i = 0; i < 32; ++i) {
                    buffer[pos] = extMem.abData[i];
                    ++pos;
                }
            }

            if (remainder > 0) {
                ++extMem.iPage;
                if (0L == WkJavaApi.WkbListBox2(1L, 0L, boxName, (WkJavaApi.WKBSERIAL)serial, extMem)) {
                    throw new BKError("读取加密狗时失败");
                }

                for(int i = 0; i < remainder; ++i) {
                    buffer[pos] = extMem.abData[i];
                    ++pos;
                }
            }

            // The bytes are copied into a second array of the same length, and only that copy goes
            // to WkbCrypt2 and is returned.
            byte[] data = new byte[length];

            for(int i = 0; i < length; ++i) {
                data[i] = buffer[i];
            }

            WkJavaApi.WKBAREA area = new WkJavaApi.WKBAREA();
            area.flCtrl = 257L;
            area.flSelCtrl = 256L;
            area.ulSelectCode = 1L;
            area.pvCtrl = null;
            // A zero result from WkbCrypt2 counts as failure; any other value returns data.
            if (WkJavaApi.WkbCrypt2(handle, 256L, data, area, new WkJavaApi.pInt()) == 0) {
                throw new BKError("解密加狗数据时失败");
            } else {
                return data;
            }
        }
    }


    /**
     * Joins the serial's usMask and ulSerial with a hyphen, so mask 7 and serial 123 give "7-123".
     * dongleInfo.second must hold a WKBSERIAL, or the cast fails.
     */
    public static String buildLicenseKey(ObjectPair13 dongleInfo) {
        StringBuffer key = new StringBuffer();
        key.append(((WkJavaApi.WKBSERIAL)dongleInfo.second).usMask);
        key.append("-");
        key.append(((WkJavaApi.WKBSERIAL)dongleInfo.second).ulSerial);
        return key.toString();
    }
}
