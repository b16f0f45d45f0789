/*
 * Helpers for a hardware key reached through the WkJavaApi binding. They build an identifier
 * string from a key serial, compare it with a fixed identifier, read a length-prefixed block from
 * the key's extended memory page by page and decrypt it, and split a string on a separator.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class SerialKeyUtil {
	
	SerialKeyUtil() {
	}

	public static boolean isAuthorized(ObjectPair24 pair) {
		// Compares the usMask-ulSerial text built by getLicenseId against the fixed identifier,
		// ignoring case.
		return "10-10431250".equalsIgnoreCase(getLicenseId(pair)) ? true : false;
	}
	
	/**
	 * Empty input gives an empty vector, and input without the separator gives one element.
	 * Otherwise "a,b,c" split on "," gives a, b, c, and a trailing separator adds a final "".
	 * Because of start = end + 1, the separator must be one character long.
	 */
	static Vector splitString(StringBuffer source, String separator) {
		Vector parts = new Vector();
		String text;
		if ((text = source.toString()).length() > 0) {
			if (text.indexOf(separator) == -1) {
				parts.add(text.toString());
			} else {
				int start = 0;
				int end = text.indexOf(separator);
				while (text.lastIndexOf(separator) > start) {
					parts.add(text.substring(start, end));
					start = end + 1;
					end = text.indexOf(separator, start);
				}
				parts.add(text.substring(start, text.length()));
			}
		}
		return parts;
	}

	public static byte[] readProtectedData(long handle, String location, Object serial, boolean flag) {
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
		// Page 0 is read first, and ByteReader4.readInt takes the total block length from its data
		// at offset 0. Any failed read raises BKError.
		if (0L == WkJavaApi.WkbListBox2(1L, 0L, location, (WkJavaApi.WKBSERIAL) serial, extMem)) {
			throw new BKError("读取加密狗时失败");
		} else {
			int length = ByteReader4.readInt(extMem.abData, 0);
			byte[] buffer = new byte[length];
			// The pages after page 0 hold 32 bytes each. A length of 70 gives pageCount 3 and
			// fullPages 2, so pages 1 and 2 supply 64 bytes and page 3 supplies the last 6.
			int remainder = length % 32;
			int pageCount = length / 32;
			if (remainder > 0) {
				pageCount = pageCount + 1;
			}

			int offset = 0;
			int fullPages = remainder > 0 ? pageCount - 1 : pageCount;

			int i;
			// each page of the extended memory holds 32 bytes
			for (i = 0; i < fullPages; ++i) {
				extMem.iPage += 1;
				if (0L == WkJavaApi.WkbListBox2(1L, 0L, location, (WkJavaApi.WKBSERIAL) serial, extMem)) {
					throw new BKError("读取加密狗时失败");
				}

				for (int j = 0; j < 32; ++j) {
					buffer[offset] = extMem.abData[j];
					++offset;
				}
			}

			if (remainder > 0) {
				extMem.iPage += 1;
				if (0L == WkJavaApi.WkbListBox2(1L, 0L, location, (WkJavaApi.WKBSERIAL) serial, extMem)) {
					throw new BKError("读取加密狗时失败");
				}

				for (i = 0; i < remainder; ++i) {
					buffer[offset] = extMem.abData[i];
					++offset;
				}
			}

			byte[] data = new byte[length];

			for (i = 0; i < length; ++i) {
				data[i] = buffer[i];
			}

			WkJavaApi.WKBAREA area;
			(area = new WkJavaApi.WKBAREA()).flCtrl = 257L;
			area.flSelCtrl = 256L;
			area.ulSelectCode = 1L;
			area.pvCtrl = null;
			// A zero result from WkbCrypt2 with the given handle raises BKError; otherwise data is
			// returned after the call.
			if (WkJavaApi.WkbCrypt2(handle, 256L, data, area, new WkJavaApi.pInt()) == 0) {
				throw new BKError("解密加狗数据时失败");
			} else {
				return data;
			}
		}
	}

	/**
	 * Formats the serial held in pair.second as usMask, a hyphen, then ulSerial; pair.second must
	 * be a WKBSERIAL or the cast fails.
	 */
	public static String getLicenseId(ObjectPair24 pair) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(((WkJavaApi.WKBSERIAL) pair.second).usMask);
		buffer.append("-");
		buffer.append(((WkJavaApi.WKBSERIAL) pair.second).ulSerial);
		return buffer.toString();
	}
}
