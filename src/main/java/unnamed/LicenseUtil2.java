/*
 * Helpers for a WIBU dongle, built on WkJavaApi. getSerialKey formats a serial as
 * mask-hyphen-serial, and isLicensed compares that text with one fixed serial. readEncryptedData
 * reads a length-prefixed block page by page from the dongle's extended memory, then passes it to
 * WkbCrypt2 and returns it. Each failed dongle call is raised as a BKError.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

/**
 * 加密狗工具类. 
 *
 */
public final class LicenseUtil2 {
	LicenseUtil2() {
	}

	/**
	 * The comparison ignores case, and any other serial text gives false.
	 */
	public static boolean isLicensed(ObjectPair18 pair) {
		String serial = getSerialKey(pair);
		if ("10-10431250".equalsIgnoreCase(serial)) {
			return true;
		}
		return false;
	}

	/**
	 * Example: "a,b,c" with "," gives [a, b, c], and "a," gives [a, ""]. An empty buffer gives an
	 * empty vector, and text without the splitter gives a single element.
	 */
	static Vector<String> splitString(StringBuffer buf, String splitter) {
		Vector<String> result = new Vector<String>();
		String inputStr = buf.toString();
		if (inputStr.length() > 0) {
			if (inputStr.indexOf(splitter) == -1) {
				result.add(inputStr.toString());
			} else {
				int start = 0;
				int end = inputStr.indexOf(splitter);

				while (inputStr.lastIndexOf(splitter) > start) {
					result.add(inputStr.substring(start, end));
					start = end + 1;
					end = inputStr.indexOf(splitter, start);
				}
				result.add(inputStr.substring(start, inputStr.length()));
			}
		}

		return result;
	}

	public static byte[] readEncryptedData(long controlCode, String password, Object serial) {
		WKBEXTMEM extMem = new WKBEXTMEM();
		extMem.fsCtrl = 1;
		// memory signature bytes
		extMem.abSignature[0] = 0;
		extMem.abSignature[1] = 0;
		extMem.abSignature[2] = 0;
		extMem.abSignature[3] = 0;
		extMem.abSignature[4] = 0;
		extMem.abSignature[5] = 0;
		extMem.abSignature[6] = 0;
		extMem.abSignature[7] = 0;
		extMem.iPage = 0;
		// Page 0 is read first. A status of 0 from this or any later call means failure.
		long status = WkJavaApi.WkbListBox2(1L, 0L, password, (WKBSERIAL)serial,  extMem);
		if (0 == status) {
			throw new BKError("读取加密狗时失败");
		}
		// The first int of page 0 is the payload length, and the pages after it carry 32 payload
		// bytes each.
		int len = ByteUtil4.readInt(extMem.abData, 0);
		byte[] data = new byte[len];
		// Full pages are read first, then a partial page for the rest. For len 70, mod is 6 and
		// count is 2, so pages 1 and 2 give 64 bytes and page 3 gives the last 6.
		int mod = len % 32;
		int cnt = len / 32;
		if (mod > 0) {
			cnt = cnt + 1;
		}
		int count = cnt;
		if (mod > 0) {
			count = count - 1;
		}

		int k = 0;
		for (int i = 0; i < count; i++) {
			extMem.iPage = extMem.iPage + 1;
			status = WkJavaApi.WkbListBox2(1L, 0L, password, (WKBSERIAL)serial, extMem);
			if (0 == status) {
				throw new BKError("读取加密狗时失败");
			}
			for (int j = 0; j < 32; j++) {
				data[k] = extMem.abData[j];
				k++;
			}
		}
		if (mod > 0) {
			extMem.iPage = extMem.iPage + 1;
			status = WkJavaApi.WkbListBox2(1L, 0L, password, (WKBSERIAL)serial, extMem);
			if (0 == status) {
				throw new BKError("读取加密狗时失败");
			}
			for (int i = 0; i < mod; i++) {
				data[k] = extMem.abData[i];
				k++;
			}
		}
		// The assembled bytes are copied into a new array, and that array goes to WkbCrypt2 and is
		// returned.
		byte[] dncryptedData = new byte[len];
		for (int i = 0; i < len; i++) {
			dncryptedData[i] = data[i];
		}

		WKBAREA pArea = new WKBAREA();
		pArea.flCtrl = 257L;
		pArea.flSelCtrl = 256L;
		pArea.ulSelectCode = 0x0001;
		pArea.pvCtrl = null;
		status = WkJavaApi.WkbCrypt2(controlCode, 256L, dncryptedData, pArea, new pInt());
		if (status == 0) {
			throw new BKError("解密加狗数据时失败");
		}
		return dncryptedData;
	}

	public static String getSerialKey(ObjectPair18 info) {
		StringBuffer result = new StringBuffer();
		// info.second must be a WKBSERIAL. The output is usMask, a hyphen, then ulSerial.
		result.append(((WKBSERIAL) info.second).usMask);
		result.append("-");
		result.append(((WKBSERIAL) info.second).ulSerial);
		return result.toString();
	}
}
