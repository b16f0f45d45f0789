/*
 * Helpers for a WIBU dongle reached through WkJavaApi. decryptLicenseData reads a length-prefixed
 * block page by page with WkbListBox2 and then decrypts it with WkbCrypt2. getSerialString formats
 * a dongle's mask and serial, isSpecialLicense compares that string with one fixed value, and
 * splitToVector splits text on a separator.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class LicenseKeys
{
    LicenseKeys()
    {
    }

    /**
     * True only when the formatted serial equals one fixed string, ignoring case.
     */
    public static boolean isSpecialLicense(ObjectPair22 licenseInfo) {
        if ("10-10431250".equalsIgnoreCase(getSerialString(licenseInfo))) {
            return true;
        }
        return false;
    }

    /**
     * An empty buffer gives an empty vector, and text without the separator gives one element. For
     * example, "a,b,c" with "," gives "a", "b", "c".
     */
    static Vector splitToVector(StringBuffer buffer, String separator) {
        Vector vector = new Vector();
        final String str;
        if ((str = buffer.toString()).length() > 0) {
            if (str.indexOf(separator) == -1) {
                vector.add(str.toString());
            }
            else {
                int n = 0;
                int index = str.indexOf(separator);
                while (str.lastIndexOf(separator) > n) {
                    vector.add(str.substring(n, index));
                    n = index + 1;
                    index = str.indexOf(separator, n);
                }
                vector.add(str.substring(n, str.length()));
            }
        }
        return vector;
    }

    /**
     * Every WkbListBox2 or WkbCrypt2 call that returns zero throws BKError. The returned array is
     * the one passed to WkbCrypt2.
     */
    public static byte[] decryptLicenseData(final long lCtx, final String szFileName, final Object obSN) {
        final WKBEXTMEM wkbExt = new WKBEXTMEM();
        wkbExt.fsCtrl = 1;
        wkbExt.abSignature[0] = -25;
        wkbExt.abSignature[1] = 113;
        wkbExt.abSignature[2] = -56;
        wkbExt.abSignature[3] = 25;
        wkbExt.abSignature[4] = -30;
        wkbExt.abSignature[5] = 12;
        wkbExt.abSignature[6] = -126;
        wkbExt.abSignature[7] = 47;
        wkbExt.iPage = 0;
        // Page 0 is read first; its first four bytes hold the total data length as a big-endian
        // int.
        if (0L == WkJavaApi.WkbListBox2(1L, 0L, szFileName, (WKBSERIAL)obSN, wkbExt)) {
            throw new BKError("\u8bfb\u53d6\u52a0\u5bc6\u72d7\u65f6\u5931\u8d25");
        }
        final byte[] array2;
        final byte[] array = array2 = new byte[ByteUtils3.readBigEndianInt(wkbExt.abData, 0)];
        int n = 0;
        // i is the remainder past whole 32-byte pages. For a length of 70, i = 6, n = 3 and n2 =
        // 2, so pages 1 and 2 are copied whole and page 3 supplies the last 6 bytes.
        final int i = array2.length % 32;
        if (i > 0) {
            n = array2.length / 32 + 1;
        }
        else {
            n = array2.length / 32;
        }
        int n2 = 0;
        if (i > 0) {
            n2 = n - 1;
        }
        else {
            n2 = n;
        }
        final int n3 = 32;
        int n4 = 0;
        for (int j = 0; j < n2; ++j) {
            // Data pages start at 1, because iPage is incremented before each read.
            ++wkbExt.iPage;
            final long wkbListBox2 = WkJavaApi.WkbListBox2(1L, 0L, szFileName, (WKBSERIAL)obSN, wkbExt);
            if (0L == wkbListBox2) {
                throw new BKError("\u8bfb\u53d6\u52a0\u5bc6\u72d7\u65f6\u5931\u8d25");
            }
            for (int k = 0; k < n3; ++k) {
                array[n4] = wkbExt.abData[k];
                ++n4;
            }
        }
        if (i > 0) {
            ++wkbExt.iPage;
            final long wkbListBox3 = WkJavaApi.WkbListBox2(1L, 0L, szFileName, (WKBSERIAL)obSN, wkbExt);
            if (0L == wkbListBox3) {
                throw new BKError("\u8bfb\u53d6\u52a0\u5bc6\u72d7\u65f6\u5931\u8d25");
            }
            for (int l = 0; l < i; ++l) {
                array[n4] = wkbExt.abData[l];
                ++n4;
            }
        }
        final byte[] array3;
        // A second array of the same length receives a copy of the assembled bytes.
        final byte[] array4 = array3 = new byte[array2.length];
        for (int n5 = 0; n5 < array2.length; ++n5) {
            array3[n5] = array[n5];
        }
        final WKBAREA wkbArea = new WKBAREA();
        wkbArea.flCtrl = 257L;
        wkbArea.flSelCtrl = 256L;
        wkbArea.ulSelectCode = 1L;
        wkbArea.pvCtrl = null;
        final long wkbCrypt2 = WkJavaApi.WkbCrypt2(lCtx, 256L, array4, wkbArea, new pInt());
        if (wkbCrypt2 == 0L) {
            throw new BKError("\u89e3\u5bc6\u52a0\u72d7\u6570\u636e\u65f6\u5931\u8d25");
        }
        return array3;
    }

    /**
     * Formats usMask, "-", ulSerial; for example, mask 10 and serial 5 give "10-5". second must be
     * a WKBSERIAL, or the cast throws ClassCastException.
     */
    public static String getSerialString(final ObjectPair22 aDotLicenseKeyInfo) {
        final StringBuffer sb = new StringBuffer();
        sb.append(((WKBSERIAL)aDotLicenseKeyInfo.second).usMask);
        sb.append("-");
        sb.append(((WKBSERIAL)aDotLicenseKeyInfo.second).ulSerial);
        return sb.toString();
    }
}
