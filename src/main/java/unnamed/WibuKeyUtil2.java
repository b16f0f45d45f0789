/*
 * Static helpers around a dongle API. They format a dongle serial as "mask-serial" text and
 * compare it with a fixed value, split text on a delimiter, and read a length-prefixed block from
 * the dongle's extended memory page by page before decrypting it. Any API call that returns 0 is
 * turned into a BKError.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class WibuKeyUtil2 {
	WibuKeyUtil2() {
	}

	/**
	 * Returns true only when the formatted "mask-serial" text equals the fixed literal, ignoring
	 * case.
	 */
	public static boolean isAuthorized(ObjectPair10 serialKey) {
		if ("10-10431250".equalsIgnoreCase(getSerialKey(serialKey)))
			return true;
		return false;
	}

	/**
	 * Assumes a one-character delimiter, because each next field starts at endIndex + 1. For
	 * example, "a,,b" gives [a, "", b] and "a," gives [a, ""], while an empty buffer gives an
	 * empty Vector.
	 */
	static Vector splitBuffer(StringBuffer input, String delimiter) {
		String str = null;
		Vector list = new Vector();
		str = input.toString();
		if (str.length() > 0)
			if (str.indexOf(delimiter) == -1) {
				list.add(str.toString());
			} else {
				int beginIndex = 0;
				int endIndex = str.indexOf(delimiter);
				while (str.lastIndexOf(delimiter) > beginIndex) {
					list.add(str.substring(beginIndex, endIndex));
					beginIndex = endIndex + 1;
					endIndex = str.indexOf(delimiter, beginIndex);
				}

				list.add(str.substring(beginIndex, str.length()));
			}
		
		return list;
	}

    // 按32字节一页读取加密狗扩展内存，再解密读出的数据
    public static byte[] readCipherData(long handle, String subsystem, Object serial, boolean flag) {
        int length = 0;
        WkJavaApi.pInt cryptResult = new WkJavaApi.pInt();
        WkJavaApi.WKBEXTMEM extMem;
        (extMem = new WkJavaApi.WKBEXTMEM()).fsCtrl = 1;
        extMem.abSignature[0] = 0;
        extMem.abSignature[1] = 0;
        extMem.abSignature[2] = 0;
        extMem.abSignature[3] = 0;
        extMem.abSignature[4] = 0;
        extMem.abSignature[5] = 0;
        extMem.abSignature[6] = 0;
        extMem.abSignature[7] = 0;
        extMem.iPage = 0;
        if (0L == WkJavaApi.WkbListBox2(1L, 0L, subsystem, (WkJavaApi.WKBSERIAL)serial, extMem)) {
            throw new BKError("读取加密狗时失败");
        } else {
            // For example, a length of 70 gives a remainder of 6, three pages and two full pages.
            // Pages 1 and 2 supply 64 bytes, and page 3 supplies the last 6.
            byte[] buffer = new byte[length = ByteReader3.readIntBigEndian(extMem.abData, 0)];
            int remainder = length % 32;
            int pageCount = length / 32;
            if (remainder > 0) {
                ++pageCount;
            }

            int offset = 0;
            int fullPages = pageCount;
            if (remainder > 0) {
                fullPages = pageCount - 1;
            }

            int i;
            for(i = 0; i < fullPages; ++i) {
                ++extMem.iPage;
                if (0L == WkJavaApi.WkbListBox2(1L, 0L, subsystem, (WkJavaApi.WKBSERIAL)serial, extMem)) {
                    throw new BKError("读取加密狗时失败");
                }

                for(int j = 0; j < 32; ++j) {
                    buffer[offset] = extMem.abData[j];
                    ++offset;
                }
            }

            if (remainder > 0) {
                ++extMem.iPage;
                if (0L == WkJavaApi.WkbListBox2(1L, 0L, subsystem, (WkJavaApi.WKBSERIAL)serial, extMem)) {
                    throw new BKError("读取加密狗时失败");
                }

                for(i = 0; i < remainder; ++i) {
                    buffer[offset] = extMem.abData[i];
                    ++offset;
                }
            }

            // The crypt call below works on this copy, so only the copy is decrypted and returned.
            byte[] data = new byte[length];

            for(i = 0; i < length; ++i) {
                data[i] = buffer[i];
            }

            WkJavaApi.WKBAREA area;
            (area = new WkJavaApi.WKBAREA()).flCtrl = 257L;
            area.flSelCtrl = 256L;
            area.ulSelectCode = 1L;
            area.pvCtrl = null;
            // Decrypts the array in place using the given handle. A zero result throws BKError;
            // otherwise the same array is returned.
            if (WkJavaApi.WkbCrypt2(handle, 256L, data, area, cryptResult) == 0) {
                throw new BKError("解密加狗数据时失败");
            } else {
                return data;
            }
        }
    }

	/**
	 * serialKey.second must be a WKBSERIAL, or the cast throws ClassCastException. The result has
	 * the form "<usMask>-<ulSerial>".
	 */
	public static String getSerialKey(ObjectPair10 serialKey) {
		StringBuffer sb = new StringBuffer();
		sb.append(((WkJavaApi.WKBSERIAL) serialKey.second).usMask);
		sb.append("-");
		sb.append(((WkJavaApi.WKBSERIAL) serialKey.second).ulSerial);
		return sb.toString();
	}
}
