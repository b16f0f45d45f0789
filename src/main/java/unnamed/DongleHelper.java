/*
 * Reads license data from a hardware dongle through the WkJavaApi library and identifies the
 * dongle by its serial. readEncryptedData reads the stored length from page 0 and then every data
 * page. It has the library decrypt the bytes with the given handle. getDongleSerial formats the
 * WKBSERIAL held in an ObjectPair6 as "mask-serial". isLicensedDongle compares that text against
 * one fixed serial. splitByDelimiter is a standalone text splitter.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class DongleHelper {

    DongleHelper() {
    }

    /**
     * Case-insensitive match of the formatted serial against a single fixed value. Any other
     * dongle returns false.
     */
    public static boolean isLicensedDongle(ObjectPair6 pair) {
        String curSerial = getDongleSerial(pair);
        if ("10-10431250".equalsIgnoreCase(curSerial)) {
            return true;
        }
        return false;
    }

    /**
     * Empty text gives an empty Vector and text without the delimiter gives one element. Trace for
     * "a,b,c" with ",": add "a", i=2; add "b", i=4; the loop stops because the last comma (3) is
     * not past 4, then "c" is added. After each match i moves one character forward. A trailing
     * delimiter adds a final "". A lone leading delimiter stops the loop at once, so ",a" stays
     * whole.
     */
    static Vector splitByDelimiter(StringBuffer buffer, String delimiter) {
        Vector result = new Vector();
        String text = buffer.toString();
        if (text.length() > 0) {
            if (text.indexOf(delimiter) == -1) {
                result.add(text.toString());
            } else {
                int i = 0;
                int index = text.indexOf(delimiter);
                while (text.lastIndexOf(delimiter) > i) {
                    result.add(text.substring(i, index));
                    i = index + 1;
                    index = text.indexOf(delimiter, i);
                }
                result.add(text.substring(i, text.length()));
            }
        }
        return result;
    }

    // Page 0 of the extended memory holds the data length; the data follows in 32-byte pages and is decrypted afterwards.
    public static byte[] readEncryptedData(long handle, String licUser, Object deviceSerial, boolean encryptMode) {
        WKBEXTMEM extMem = new WKBEXTMEM();
        extMem.fsCtrl = 1;
        extMem.abSignature[0] = (byte) 0x00;
        extMem.abSignature[1] = (byte) 0x00;
        extMem.abSignature[2] = (byte) 0x00;
        extMem.abSignature[3] = (byte) 0x00;
        extMem.abSignature[4] = (byte) 0x00;
        extMem.abSignature[5] = (byte) 0x00;
        extMem.abSignature[6] = (byte) 0x00;
        extMem.abSignature[7] = (byte) 0x00;
        extMem.iPage = 0;
        long deviceRetCode = WkJavaApi.WkbListBox2(1L, 0L, licUser, (WKBSERIAL) deviceSerial, extMem);
        if (0L == deviceRetCode) {
            throw new BKError("读取加密狗时失败");
        }
        // An unexpected length fails here: a negative one throws when the array is allocated. Zero
        // skips every page read and decrypts an empty array.
        int dataLength = ByteUtil10.readInt(extMem.abData, 0);
        byte[] lsContentData = new byte[dataLength];
        // Example: 70 bytes gives 70%32 = 6, so 3 pages. Pages 1 and 2 are copied whole (64 bytes)
        // and page 3 gives its first 6 bytes. 64 bytes gives exactly 2 full pages and no partial
        // read.
        int iPageCount = dataLength % 32 > 0 ? dataLength / 32 + 1 : dataLength / 32;
        int offset = 0;
        int forCount = iPageCount;
        if (dataLength % 32 > 0) {
            forCount = iPageCount - 1;
        }
        for (int i = 0; i < forCount; ++i) {
            // iPage is raised before each read, so data starts at page 1 and page 0 stays the
            // length page.
            ++extMem.iPage;
            deviceRetCode = WkJavaApi.WkbListBox2(1L, 0L, licUser, (WKBSERIAL) deviceSerial, extMem);
            if (0L == deviceRetCode) {
                throw new BKError("读取加密狗时失败");
            }
            for (int j = 0; j < 32; ++j) {
                lsContentData[offset] = extMem.abData[j];
                ++offset;
            }
        }
        if (dataLength % 32 > 0) {
            ++extMem.iPage;
            deviceRetCode = WkJavaApi.WkbListBox2(1L, 0L, licUser, (WKBSERIAL) deviceSerial, extMem);
            if (0L == deviceRetCode) {
                throw new BKError("读取加密狗时失败");
            }
            for (int k = 0; k < dataLength % 32; ++k) {
                lsContentData[offset] = extMem.abData[k];
                ++offset;
            }
        }
        byte[] lsContentTmp = new byte[dataLength];
        for (int k = 0; k < dataLength; ++k) {
            lsContentTmp[k] = lsContentData[k];
        }
        WKBAREA area = new WKBAREA();
        area.flCtrl = 257L;
        area.flSelCtrl = 256L;
        area.ulSelectCode = 1L;
        area.pvCtrl = null;

        // A return of 0 from WkbCrypt2 means failure. Otherwise the decrypted bytes are returned
        // from the same array.
        long IS_WkbCrypt2 = WkJavaApi.WkbCrypt2(handle, 256L, lsContentTmp, area, new pInt());
        if (0L == IS_WkbCrypt2) {
            throw new BKError("解密加狗数据时失败");
        }
        return lsContentTmp;
    }

    /**
     * pair.second must be a WKBSERIAL or the cast throws. The result is usMask, a dash, then
     * ulSerial in decimal.
     */
    public static String getDongleSerial(ObjectPair6 pair) {
        StringBuffer temp = new StringBuffer();
        temp.append((((WKBSERIAL) pair.second).usMask));
        temp.append("-");
        temp.append((((WKBSERIAL) pair.second).ulSerial));
        return temp.toString();
    }
}
