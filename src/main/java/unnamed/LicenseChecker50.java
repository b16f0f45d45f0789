/*
 * Static helpers around the WkJavaApi dongle interface. getSerialString builds a text serial from
 * a serial structure, and isValidLicense accepts one fixed serial. readProtectedData reads a box's
 * data page by page and passes it to the crypt call. splitByDelimiter breaks text on a delimiter.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

public final class LicenseChecker50 {

	LicenseChecker50() {
		super();
	}

	/**
	 * Only one value passes: the mask-serial string from getSerialString must equal the fixed
	 * value, ignoring case. Any other serial gives false.
	 */
	public static boolean isValidLicense(final ObjectPair5 op) {
                String serial = getSerialString(op);
		if ("10-10431250".equalsIgnoreCase(serial)) {
			return true;
		}
		return false;
        }

        /**
         * An empty buffer gives an empty vector, and text without del gives one element. Otherwise
         * pieces are cut while a delimiter remains after first, and the text after the last one is
         * added at the end. For example, "a,b,c" gives a, b, c, and "a," gives a and an empty
         * string.
         */
        static Vector splitByDelimiter(final StringBuffer buffer, final String del) {
                final Vector v = new Vector();
                final String text = buffer.toString();
                if (text.length() > 0) {
                        int first = 0;
                        int second = text.indexOf(del);
                        if (second == -1) {
                                v.add(text.toString());
                        } else {
                                while (text.lastIndexOf(del) > first) {
                                        v.add(text.substring(first, second));
                                        first = second + 1;
                                        second = text.indexOf(del, first);
                                }
                                v.add(text.substring(first, text.length()));
                        }
                }
                return v;
        }

	public static byte[] readProtectedData(final long hnd, final String boxName, final Object objserial, final boolean decypted) {
		final WkJavaApi.WKBEXTMEM wem = new WkJavaApi.WKBEXTMEM();
		wem.fsCtrl = 1;
		// box access signature (placeholder)
		final byte[] signature = { 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < signature.length; ++i) {
			wem.abSignature[i] = signature[i];
		}
		wem.iPage = 0;
		// Page 0 carries the data length as an int at offset 0; the data itself follows from page
		// 1. Every zero return from the read throws BKError, so a partly read result is never
		// returned.
		long ok = WkJavaApi.WkbListBox2(1L, 0L, boxName, (WkJavaApi.WKBSERIAL) objserial, wem);
		if (0L == ok) {
			throw new BKError("读取加密狗时失败");
		}
		final int size = ByteArrayReader.readInt(wem.abData, 0);
		final byte[] total = new byte[size];
		// The number of pages is size/32 rounded up, and only the last page can be partial. For
		// example, size 70 reads two full pages and then 6 bytes of a third.
		int mod = size % 32;
		int pagecount = size / 32;
		if (mod > 0) {
			++pagecount;
		}
		int fullPageCount = pagecount;
		if (mod > 0) {
			fullPageCount = pagecount - 1;
		}
		int ptr = 0;
		for (int pageIndex = 0; pageIndex < fullPageCount; ++pageIndex) {
			++wem.iPage;
			ok = WkJavaApi.WkbListBox2(1L, 0L, boxName, (WkJavaApi.WKBSERIAL) objserial, wem);
			if (0L == ok) {
				throw new BKError("读取加密狗时失败");
			}
			for (int j = 0; j < 32; ++j) {
				total[ptr] = wem.abData[j];
				++ptr;
			}
		}
		if (mod > 0) {
			++wem.iPage;
			ok = WkJavaApi.WkbListBox2(1L, 0L, boxName, (WkJavaApi.WKBSERIAL) objserial, wem);
			if (0L == ok) {
				throw new BKError("读取加密狗时失败");
			}
			for (int j = 0; j < mod; ++j) {
				total[ptr] = wem.abData[j];
				++ptr;
			}
		}
		// result is a same-length copy of total. It is handed to WkbCrypt2 and returned
		// afterwards, and a zero return from that call throws BKError.
		final byte[] result = new byte[size];
		for (int i = 0; i < size; ++i) {
			result[i] = total[i];
		}
		final WkJavaApi.WKBAREA wa = new WkJavaApi.WKBAREA();
		wa.flCtrl = 0x101L;
		wa.flSelCtrl = 0x100L;
		wa.ulSelectCode = 1L;
		wa.pvCtrl = null;
		final WkJavaApi.pInt iresult = new WkJavaApi.pInt();
		final int r = WkJavaApi.WkbCrypt2(hnd, 256L, result, wa, iresult);
		if (r == 0) {
			throw new BKError("解密加狗数据时失败");
		}
		return result;
	}

	public static String getSerialString(final ObjectPair5 pair5) {
		final StringBuffer buffer = new StringBuffer();
		// Casts pair5.second to the serial structure, so any other type there throws
		// ClassCastException. The result is the mask, a hyphen, then the serial number.
		buffer.append(((WkJavaApi.WKBSERIAL)pair5.second).usMask);
		buffer.append("-");
		buffer.append(((WkJavaApi.WKBSERIAL)pair5.second).ulSerial);
		return buffer.toString();
	}
}
