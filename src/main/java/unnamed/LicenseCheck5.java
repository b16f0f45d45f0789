/*
 * Reads and checks licence data on a WIBU key through WkJavaApi. isLicensed builds a serial string
 * with serialOf and compares it, ignoring case, with a fixed value. decryptData reads a
 * length-prefixed block from the key's extended memory page by page, then passes it to WkbCrypt2,
 * and it throws BKError whenever an API call returns 0. splitString is a separate helper that
 * breaks a buffer apart at a delimiter.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class LicenseCheck5
{
    LicenseCheck5() {
    }

    public static boolean isLicensed(final ObjectPair21 serialData) {
        final String actualSerial = serialOf(serialData);
        final boolean isLicensed = "10-10431250".equalsIgnoreCase(actualSerial) ? true : false;
        return isLicensed;
    }

    /**
     * An empty buffer gives an empty vector, and text without the delimiter gives a single
     * element. Otherwise the text is cut at each delimiter up to the last one and the tail is
     * added, so "a,b,c" with "," gives a, b and c.
     */
    static Vector splitString(final StringBuffer buffer, final String delim) {
        final Vector<String> vector = new Vector<String>();
        String string = "";
        if ((string = buffer.toString()).length() > 0) {
            if (string.indexOf(delim) == -1) {
                vector.add(string.toString());
            }
            else {
                int startIndex = 0;
                int endIndex = string.indexOf(delim);
                while (string.lastIndexOf(delim) > startIndex) {
                    final String substring = string.substring(startIndex, endIndex);
                    vector.add(substring);
                    startIndex = endIndex + 1;
                    endIndex = string.indexOf(delim, startIndex);
                }
                vector.add(string.substring(startIndex, string.length()));
            }
        }
        return vector;
    }

    public static byte[] decryptData(final long ulHndAll, final String lpIntCode, final Object serialData) {
        final WkJavaApi.WKBEXTMEM extMem = new WkJavaApi.WKBEXTMEM();
        extMem.fsCtrl = 1;
        // extended memory access signature
        extMem.abSignature[0] = 0;
        extMem.abSignature[1] = 0;
        extMem.abSignature[2] = 0;
        extMem.abSignature[3] = 0;
        extMem.abSignature[4] = 0;
        extMem.abSignature[5] = 0;
        extMem.abSignature[6] = 0;
        extMem.abSignature[7] = 0;
        extMem.iPage = 0;
        // The first read, at page 0, returns the header; its first int, read from offset 0 by
        // BigEndianReader.readInt, is the data length in bytes.
        final long lRet = WkJavaApi.WkbListBox2(1L, 0L, lpIntCode, (WkJavaApi.WKBSERIAL) serialData, extMem);
        if (0L == lRet) {
            throw new BKError("读取加密狗时失败");
        }
        final int srcDataLen = BigEndianReader.readInt(extMem.abData, 0);
        final byte[] destData = new byte[srcDataLen];
        int cpySize = 0;
        // Worked example: a length of 70 gives cpySize 6 and times 3, so reqPages is 2. Full
        // 32-byte pages are read from pages 1 and 2, and page 3 supplies the last 6 bytes. A
        // length of 64 gives two full pages and no partial read.
        cpySize = srcDataLen % 32;
        int times = srcDataLen / 32;
        if (cpySize > 0) {
            ++times;
        }
        int i = 0;
        int reqPages = times;
        if (cpySize > 0) {
            reqPages = times - 1;
        }
        int j = 0;
        int pos2 = 0;
        // the data is read page by page, 32 bytes per page
        for (i = 0; i < reqPages; ++i) {
            // The page number is raised before each read, so data pages start at 1 and page 0
            // stays the header.
            ++extMem.iPage;
            final long ret = WkJavaApi.WkbListBox2(1L, 0L, lpIntCode, (WkJavaApi.WKBSERIAL) serialData, extMem);
            if (0L == ret) {
                throw new BKError("读取加密狗时失败");
            }
            for (j = 0; j < 32; ++j) {
                destData[pos2] = extMem.abData[j];
                ++pos2;
            }
        }
        if (cpySize > 0) {
            ++extMem.iPage;
            final long ret2 = WkJavaApi.WkbListBox2(1L, 0L, lpIntCode, (WkJavaApi.WKBSERIAL) serialData, extMem);
            if (0L == ret2) {
                throw new BKError("读取加密狗时失败");
            }
            for (i = 0; i < cpySize; ++i) {
                destData[pos2] = extMem.abData[i];
                ++pos2;
            }
        }
        // The copy is the array passed to WkbCrypt2 and then returned, so whatever the call writes
        // into it is what the caller receives.
        final byte[] finalData = new byte[srcDataLen];
        for (i = 0; i < srcDataLen; ++i) {
            finalData[i] = destData[i];
        }
        final WkJavaApi.WKBAREA area = new WkJavaApi.WKBAREA();
        area.flCtrl = 257L;
        area.flSelCtrl = 256L;
        area.ulSelectCode = 1L;
        area.pvCtrl = null;
        final long lRes = WkJavaApi.WkbCrypt2(ulHndAll, 256L, finalData, area, new WkJavaApi.pInt());
        if (lRes == 0L) {
            throw new BKError("解密加狗数据时失败");
        }
        return finalData;
    }

    /* 获取序列号 */
    public static String serialOf(final ObjectPair21 serialData) {
        final StringBuffer buffer = new StringBuffer();
        // The result is usMask, a hyphen, then ulSerial, taken from the pair's second element,
        // which must be a WKBSERIAL or the cast throws ClassCastException.
        buffer.append(((WkJavaApi.WKBSERIAL) serialData.second).usMask);
        buffer.append("-");
        buffer.append(((WkJavaApi.WKBSERIAL) serialData.second).ulSerial);
        final String result = buffer.toString();
        return result;
    }
}
