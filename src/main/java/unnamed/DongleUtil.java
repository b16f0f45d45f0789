/*
 * Reads a length-prefixed block from a dongle's extended memory in 32-byte pages and passes it
 * through WkbCrypt2. It also renders the serial held in an ObjectPair8 as mask-serial text, which
 * isBlank builds on. splitBuffer breaks a StringBuffer into a Vector of strings. In readKey, a
 * zero result from any dongle call throws a BKError.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class DongleUtil {
    DongleUtil() {
    }

    public static boolean isBlank(ObjectPair8 pair) {
        if ("".equalsIgnoreCase(formatSerial(pair)))
            return true;
        return false;
    }

    /**
     * Empty input gives an empty Vector, and input without the separator gives one element;
     * "a,b,,c," split on "," yields a, b, empty, c, empty.
     */
    static Vector splitBuffer(StringBuffer buffer, String separator) {
        String str = null;
        Vector parts = new Vector();
        str = buffer.toString();
        if (str.length() > 0) {
            if (str.indexOf(separator) == -1) {
                parts.add(str.toString());
            } else {
                int i = 0;
                // Each pass takes the text from i up to the next separator and steps i one
                // character past it, leaving the tail for the final add.
                for (; i < str.lastIndexOf(separator); ) {
                    int start = i;
                    i = str.indexOf(separator, start);
                    parts.add(str.substring(start, i));
                    ++i;
                }
                parts.add(str.substring(i, str.length()));
            }
        }
        return parts;
    }

    /**
     * serial must be a WKBSERIAL, since every read casts it.
     */
    public static byte[] readKey(long handle, String name, Object serial)
    {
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
        extMem.iPage = 0;
        long result = WkJavaApi.WkbListBox2(1L, 0L, name, (WKBSERIAL)serial, extMem);
        if (0L == result)
            throw new BKError("读取加密狗时失败");
        int length = 0;
        // page 0 holds the total data length
        length = ByteUtil8.readInt(extMem.abData, 0);
        byte[] buffer = new byte[length];
        // For length 70, remainder is 6 and pageCount is 3, so pages 1 and 2 fill offsets 0 to 63
        // and page 3 supplies the last 6 bytes.
        int remainder = length % 32;
        int pageCount = length / 32;
        if (remainder > 0)
            ++pageCount;
        int offset = 0;
        int i = 0;
        int fullPages = pageCount;
        if (remainder > 0) {
            fullPages -= 1;
        }
        for (int page = 0; page < fullPages; ++page) {
            // iPage is advanced before each read, so the first data read is page 1.
            ++extMem.iPage;
            result = WkJavaApi.WkbListBox2(1L, 0L, name, (WKBSERIAL)serial, extMem);
            if (0L == result) {
                throw new BKError("读取加密狗时失败");
            }
            for (i = 0; i < 32; ++i) {
                buffer[offset] = extMem.abData[i];

                offset += 1;
            }
        }
        if (remainder > 0) {
            ++extMem.iPage;
            result = WkJavaApi.WkbListBox2(1L, 0L, name, (WKBSERIAL)serial, extMem);
            if (0L == result){
                throw new BKError("读取加密狗时失败");
            }
            for (int index = 0; index < remainder; ++index) {
                buffer[offset] = extMem.abData[index];
                offset += 1;
            }
        }
        // data is an element-by-element copy of buffer; a length of 0 reads no pages and leaves
        // both arrays empty.
        byte[] data = new byte[length];
        for (int index = 0; index < data.length; ++index)
            data[index] = buffer[index];
        WkJavaApi.WKBAREA area = new WkJavaApi.WKBAREA();
        area.flCtrl = 257L;
        area.flSelCtrl = 256L;
        area.ulSelectCode = 1L;
        area.pvCtrl = null;
        pInt outLength = new pInt();
        // The same array handed to WkbCrypt2 is returned; a zero result throws a BKError with an
        // empty message.
        if (WkJavaApi.WkbCrypt2(handle, 256L, data, area, outLength) == 0) {
            throw new BKError("");
        }
        return data;
    }

    /**
     * pair.second must be a WKBSERIAL; a mask of 10 and serial 12345 give "10-12345".
     */
    public static String formatSerial(ObjectPair8 pair) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(((WKBSERIAL)pair.second).usMask);
        buffer.append("-");
        buffer.append(((WKBSERIAL)pair.second).ulSerial);
        return buffer.toString();
    }
}
