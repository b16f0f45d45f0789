/*
 * Works with a hardware key through the WkJavaApi library. getSerialKey formats a key serial as
 * mask and number, and isAuthorizedKey compares that text with one fixed value. readEncryptedData
 * reads a length-prefixed block page by page from the key's memory and passes it to the library's
 * crypt call. splitBuffer is a separate string helper.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class LicenseUtil10 {
    LicenseUtil10() {
    }

    /**
     * The pair's second value must be a WKBSERIAL, and the comparison ignores case.
     */
    public static boolean isAuthorizedKey(Pair3 authorizedInfo) {
        if ("10-10431250".equalsIgnoreCase(LicenseUtil10.getSerialKey(authorizedInfo))) {
            return true;
        }
        return false;
    }

    /**
     * Splits the buffer's text on key. An empty buffer gives an empty vector, and text without the
     * key gives one element. For "a,b,c" with "," it yields "a", "b" and "c".
     */
    static Vector splitBuffer(StringBuffer bf, String key) {
        Vector<String> value = new Vector<String>();
        String data = bf.toString();
        if (data.length() > 0) {
            if (data.indexOf(key) == -1) {
                value.add(data.toString());
            } else {
                int start = 0;
                int end = data.indexOf(key);
                while (data.lastIndexOf(key) > start) {
                    value.add(data.substring(start, end));
                    // The start moves one character past each match, so the split assumes a
                    // one-character key.
                    start = end + 1;
                    end = data.indexOf(key, start);
                }
                value.add(data.substring(start, data.length()));
            }
        }
        return value;
    }

    public static byte[] readEncryptedData(long ulVendorCode, String encryptFile, Object seed) {
        WkJavaApi.WKBEXTMEM wkbextmem = new WkJavaApi.WKBEXTMEM();
        wkbextmem.fsCtrl = 1;
        // signature bytes of the protected memory area
        wkbextmem.abSignature[0] = 0;
        wkbextmem.abSignature[1] = 0;
        wkbextmem.abSignature[2] = 0;
        wkbextmem.abSignature[3] = 0;
        wkbextmem.abSignature[4] = 0;
        wkbextmem.abSignature[5] = 0;
        wkbextmem.abSignature[6] = 0;
        wkbextmem.abSignature[7] = 0;
        wkbextmem.iPage = 0;
        long status = 0;
        status = WkJavaApi.WkbListBox2(1, 0, encryptFile, (WkJavaApi.WKBSERIAL)seed, wkbextmem);
        if (0 == status) {
            throw new BKError("\u8bfb\u53d6\u52a0\u5bc6\u72d7\u65f6\u5931\u8d25");
        }
        // the first page starts with the total data length; data is read in 32-byte pages
        byte[] temp = new byte[ByteArrayUtil2.readInt32(wkbextmem.abData, 0)];
        // For a length of 70, lastLen is 6 and len is 3, so end is 2. Pages 1 and 2 copy 32 bytes
        // each, then page 3 copies the last 6.
        int lastLen = temp.length % 32;
        int len = temp.length / 32;
        if (lastLen > 0) {
            ++len;
        }
        int idx = 0;
        int end = lastLen > 0 ? len - 1 : len;
        for (int i = 0; i < end; ++i) {
            // The page counter is advanced before each read, so data starts at page 1, after the
            // page holding the length.
            ++wkbextmem.iPage;
            status = WkJavaApi.WkbListBox2(1, 0, encryptFile, (WkJavaApi.WKBSERIAL)seed, wkbextmem);
            if (0 == status) {
                throw new BKError("\u8bfb\u53d6\u52a0\u5bc6\u72d7\u65f6\u5931\u8d25");
            }
            for (int j = 0; j < 32; ++j) {
                temp[idx] = wkbextmem.abData[j];
                ++idx;
            }
        }
        if (lastLen > 0) {
            ++wkbextmem.iPage;
            status = WkJavaApi.WkbListBox2((long)1, 0, encryptFile, (WkJavaApi.WKBSERIAL)seed, wkbextmem);
            if (0 == status) {
                throw new BKError("\u8bfb\u53d6\u52a0\u5bc6\u72d7\u65f6\u5931\u8d25");
            }
            for (int i = 0; i < lastLen; ++i) {
                temp[idx] = wkbextmem.abData[i];
                ++idx;
            }
        }
        byte[] data = new byte[temp.length];
        for (int i = 0; i < data.length; ++i) {
            data[i] = temp[i];
        }
        WkJavaApi.WKBAREA wkbarea = new WkJavaApi.WKBAREA();
        wkbarea.flCtrl = 257;
        wkbarea.flSelCtrl = 256;
        wkbarea.ulSelectCode = 1;
        wkbarea.pvCtrl = null;
        WkJavaApi.pInt piLen = new WkJavaApi.pInt();
        // The copied array goes to WkbCrypt2 with the vendor code and these area settings, and
        // that same array is returned; a zero status raises BKError.
        status = WkJavaApi.WkbCrypt2(ulVendorCode, 256, data, wkbarea, piLen);
        if (0 == status) {
            throw new BKError("\u89e3\u5bc6\u52a0\u72d7\u6570\u636e\u65f6\u5931\u8d25");
        }
        return data;
    }

    /**
     * Produces mask, "-" and serial, so mask 3 and serial 42 give "3-42".
     */
    public static String getSerialKey(Pair3 authorizedInfo) {
        Object key = authorizedInfo.second;
        StringBuffer strResult = new StringBuffer();
        strResult.append(((WkJavaApi.WKBSERIAL)key).usMask);
        strResult.append("-");
        strResult.append(((WkJavaApi.WKBSERIAL)key).ulSerial);
        return strResult.toString();
    }
}
