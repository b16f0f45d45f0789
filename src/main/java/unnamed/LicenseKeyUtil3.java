/*
 * Reads licence data from a dongle through WkJavaApi and checks a box's serial. decryptData reads
 * a length header from page 0 of a box, gathers the data from 32-byte pages and runs it through
 * WkbCrypt2 with a crypt handle. getSerialKey formats a box serial as mask, dash, serial, and
 * isAuthorized compares that string with one fixed value. splitToList is a separate string helper.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

public final class LicenseKeyUtil3 {
	LicenseKeyUtil3() {
	}

	/**
	 * The match is case-insensitive against a single fixed serial; any other box is refused.
	 */
	public static boolean isAuthorized(Pair5 pair) {
		boolean authorized = false;
		String serialKey = getSerialKey(pair);
		if("10-10431250".equalsIgnoreCase(serialKey)) {
			authorized = true;
		}

		return authorized;
	}

	/**
	 * Example: "a,b,c" with "," finds ends at 1 and 3 and yields a, b and c. An empty buffer gives
	 * an empty Vector, and a buffer without the separator gives one element. start moves one past
	 * each match, so the separator is treated as a single character.
	 */
	static Vector splitToList(StringBuffer buffer, String separator) {
		Vector parts = new Vector();
		String text;
		if((text = buffer.toString()).length() > 0) {
			if(text.indexOf(separator) == -1) {
				parts.add(text.toString());
			} else {
				int start = 0;

				int end;
				for(end = text.indexOf(separator); text.lastIndexOf(separator) > start; end = text.indexOf(separator, start)) {
					parts.add(text.substring(start, end));
					start = end + 1;
				}

				parts.add(text.substring(start, text.length()));
			}
		}

		return parts;
	}

	public static byte[] decryptData(long handle, String boxName, Object serial) {
		long cryptHandle = handle;
		String box = boxName;
		Object boxSerial = serial;
		WkJavaApi.WKBEXTMEM extMem = new WkJavaApi.WKBEXTMEM();
		extMem.fsCtrl = 1;
		extMem.abSignature[0] = 0;
		extMem.abSignature[1] = 0;
		extMem.abSignature[2] = 0;
		extMem.abSignature[3] = 0;
		extMem.abSignature[4] = 0;
		extMem.abSignature[5] = 0;
		extMem.abSignature[6] = 0;
		extMem.abSignature[7] = 0;
		// Page 0 is read first, and iPage is incremented before each later read, so the data pages
		// are numbered from 1.
		extMem.iPage = 0;
		if(0L == WkJavaApi.WkbListBox2(1L, 0L, box, (WkJavaApi.WKBSERIAL)boxSerial, extMem)) {
			throw new BKError("读取加密狗时失败");
		} else {
			// page 0 holds the data length, the data follows in 32-byte pages
			int length = ByteConverter.readBigEndianInt(extMem.abData, 0);
			byte[] buffer = new byte[length];
			// Example: a length of 70 gives remainder 6, three pages and two full ones; pages 1
			// and 2 supply 64 bytes and page 3 the last 6.
			int remainder = length % 32;
			int pageCount = length / 32 + (0 < remainder?1:0);
			int fullPages = pageCount - (0 < remainder?1:0);

			int pos = 0;
			for(int page = 0; page < fullPages; ++page) {
				++extMem.iPage;
				if(0L == WkJavaApi.WkbListBox2(1L, 0L, box, (WkJavaApi.WKBSERIAL)boxSerial, extMem)) {
					throw new BKError("读取加密狗时失败");
				}

				for(int j = 0; j < 32; ++j) {
					buffer[pos] = extMem.abData[j];
					++pos;
				}
			}

			if(remainder > 0) {
				++extMem.iPage;
				if(0L == WkJavaApi.WkbListBox2(1L, 0L, box, (WkJavaApi.WKBSERIAL)boxSerial, extMem)) {
					throw new BKError("读取加密狗时失败");
				}

				for(int j = 0; j < remainder; ++j) {
					buffer[pos] = extMem.abData[j];
					++pos;
				}
			}

			// The assembled bytes are copied into data, which is passed to WkbCrypt2 and returned
			// only if that call reports success; a zero result throws instead.
			byte[] data = new byte[length];

			for(int j = 0; j < length; ++j) {
				data[j] = buffer[j];
			}

			WkJavaApi.WKBAREA area = new WkJavaApi.WKBAREA();
			area.flCtrl = 257L;
			area.flSelCtrl = 256L;
			area.ulSelectCode = 1L;
			area.pvCtrl = null;
			WkJavaApi.pInt result = new WkJavaApi.pInt();
			if(WkJavaApi.WkbCrypt2(cryptHandle, 256L, data, area, result) == 0) {
				throw new BKError("解密加狗数据时失败");
			} else {
				return data;
			}
		}
	}

	public static String getSerialKey(Pair5 pair) {
		String serialKey = null;
		StringBuffer buffer = new StringBuffer();
		// pair.second must be a WKBSERIAL, or the cast throws ClassCastException.
		buffer.append(((WkJavaApi.WKBSERIAL)pair.second).usMask);
		buffer.append("-");
		buffer.append(((WkJavaApi.WKBSERIAL)pair.second).ulSerial);
		serialKey = buffer.toString();
		return serialKey;
	}
}
