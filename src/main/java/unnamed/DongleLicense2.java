/*
 * Reads a data area from a dongle through WkJavaApi, hands it to WkbCrypt2, and formats a dongle
 * serial as text. readEncryptedData reads page 0 to learn the payload length. It then reads
 * 32-byte pages from page 1 onward into one buffer, copies that buffer and passes the copy to
 * WkbCrypt2. Any API call that returns 0 raises BKError. getSerialKey joins two fields of the
 * WKBSERIAL held in an ObjectPair20, and isLicensed compares that text with one fixed value,
 * ignoring case.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class DongleLicense2 {
    DongleLicense2() {
        // default constructor
    }

    /**
     * A pair whose second value is not a WKBSERIAL fails with ClassCastException inside
     * getSerialKey.
     */
    public static boolean isLicensed(ObjectPair20 pair) {
        if ("10-10431250".equalsIgnoreCase(getSerialKey(pair))) {
            return true;
        }
        return false;
    }

    /**
     * Splits on each occurrence of delimiter and keeps empty pieces between or after delimiters.
     * An empty buffer gives an empty Vector, and a buffer without the delimiter gives a
     * one-element Vector. Example with "a,b" and ",": the loop adds "a", moves startPos to 2 and
     * finds no further delimiter, then the tail "b" is added.
     */
    static Vector splitToVector(StringBuffer buffer, String delimiter) {
        Vector result = new Vector();
        String stringValue;

        if ((stringValue = buffer.toString()).length() > 0) {
            if (stringValue.indexOf(delimiter) == -1) {
                result.add(stringValue.toString());
            } else {
                int startPos = 0;
                int delimiterPos = stringValue.indexOf(delimiter);

                // Loop while the last delimiter is further than the current
                // start position
                while (stringValue.lastIndexOf(delimiter) > startPos) {
                    result.add(stringValue.substring(startPos, delimiterPos));
                    // Advancing by one character past the match assumes a single-character
                    // delimiter.
                    startPos = delimiterPos + 1;
                    delimiterPos = stringValue.indexOf(delimiter, startPos);
                }

                // The text after the last delimiter is always added, so "a," ends with an empty
                // string.
                result.add(stringValue.substring(startPos, stringValue.length()));
            }
        }
        return result;
    }

    /**
     * Throws BKError when any page read or the final WkbCrypt2 call returns 0.
     */
    public static byte[] readEncryptedData(long aReadHandle, String aFileRef, Object aSerialValueObj, boolean isNet) {
        WkJavaApi.WKBEXTMEM myWKBEXTMEM;
        (myWKBEXTMEM = new WkJavaApi.WKBEXTMEM()).fsCtrl = 1;
        // These signature bytes go with every page read below, because the same WKBEXTMEM is
        // reused and only iPage changes.
        myWKBEXTMEM.abSignature[0] = -25;
        myWKBEXTMEM.abSignature[1] = 113;
        myWKBEXTMEM.abSignature[2] = -56;
        myWKBEXTMEM.abSignature[3] = 25;
        myWKBEXTMEM.abSignature[4] = -30;
        myWKBEXTMEM.abSignature[5] = 12;
        myWKBEXTMEM.abSignature[6] = -126;
        myWKBEXTMEM.abSignature[7] = 47;
        myWKBEXTMEM.iPage = 0;
        if (0L == WkJavaApi.WkbListBox2(1L, 0L, aFileRef, (WkJavaApi.WKBSERIAL) aSerialValueObj, myWKBEXTMEM)) {
            throw new com.vellelia.myerp.exception.BKError("读取加密狗时失败");
        }

        int myDataLength;
        // An int read from the start of page 0's abData gives the payload length, which sizes both
        // buffers; a length of 0 gives empty arrays and no further page reads.
        byte[] myData = new byte[myDataLength = ByteUtils2.readBigEndianInt(myWKBEXTMEM.abData, 0)];
        // Example: a length of 70 gives remBytes 6 and pageCount 3, so pages 1 and 2 are copied
        // whole and page 3 supplies the last 6 bytes. A length of 64 gives two full pages and no
        // partial read.
        int remBytes = myDataLength % 32;
        int pageCount = myDataLength / 32;
        if (remBytes > 0) {
            ++pageCount;
        }
        int myDataOffset = 0;
        int fullPageCount = pageCount;

        if (remBytes > 0) {
            --fullPageCount;
        }
        int i = 0;
        while (i < fullPageCount) {
            // iPage is incremented before each read, so payload reads start at page 1 and the
            // length page is never copied into myData.
            ++myWKBEXTMEM.iPage;
            if (0L == WkJavaApi.WkbListBox2(1L, 0L, aFileRef, (WkJavaApi.WKBSERIAL) aSerialValueObj, myWKBEXTMEM)) {
                throw new com.vellelia.myerp.exception.BKError("读取加密狗时失败");
            }

            int j = 0;
            while (j < 32) {
                myData[myDataOffset] = myWKBEXTMEM.abData[j];
                ++myDataOffset;
                ++j;
            }
            ++i;
        }
        if (remBytes > 0) {
            ++myWKBEXTMEM.iPage;
            if (0L == WkJavaApi.WkbListBox2(1L, 0L, aFileRef, (WkJavaApi.WKBSERIAL) aSerialValueObj, myWKBEXTMEM)) {
                throw new com.vellelia.myerp.exception.BKError("读取加密狗时失败");
            }

            int j = 0;
            while (j < remBytes) {
                myData[myDataOffset] = myWKBEXTMEM.abData[j];
                ++myDataOffset;
                ++j;
            }
        }

        WkJavaApi.WKBAREA wkBAREA2;
        (wkBAREA2 = new WkJavaApi.WKBAREA()).flCtrl = (long) 256 | (long) 1;
        wkBAREA2.flSelCtrl = 256L;
        wkBAREA2.ulSelectCode = 1L;
        wkBAREA2.pvCtrl = null;

        byte[] decryptedData;
        int i2 = 0;
        int j = 0;
        // The payload is copied into a fresh array of the same length, and that array is what
        // WkbCrypt2 receives and what the method returns.
        decryptedData = new byte[myDataLength];
        while (i2 < myDataLength) {
            decryptedData[j] = myData[i2];
            ++j;
            ++i2;
        }
        if (WkJavaApi.WkbCrypt2(aReadHandle, 256L, decryptedData, wkBAREA2, new WkJavaApi.pInt()) == 0) {
            throw new com.vellelia.myerp.exception.BKError("解密加狗数据时失败");
        }
        return decryptedData;
    }

    /**
     * Builds "usMask-ulSerial" from the WKBSERIAL in pair.second; for example, mask 3 and serial
     * 77 give "3-77".
     */
    public static String getSerialKey(ObjectPair20 pair) {
        StringBuffer serialKey;
        (serialKey = new StringBuffer()).append(((WkJavaApi.WKBSERIAL) pair.second).usMask);
        serialKey.append("-");
        serialKey.append(((WkJavaApi.WKBSERIAL) pair.second).ulSerial);
        return serialKey.toString();
    }
}
