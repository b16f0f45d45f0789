/*
 * Helpers for a hardware key accessed through the WkJavaApi bindings. They build a mask-serial
 * string from a serial entry, compare it with one fixed value, split strings and read protected
 * memory. readProtectedData takes the data length from page 0 and copies the following 32-byte
 * pages into a buffer. It then passes a copy of that buffer to the API's crypt call and returns
 * the copy.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;

import java.util.Vector;

public final class LicenseKeyUtil {
	LicenseKeyUtil() {
	}

	/**
	 * Case-insensitive comparison of serialKey with a single fixed key string.
	 */
	public static boolean isLicensedSerial(Pair2 serial) {
		return "10-10431250".equalsIgnoreCase(LicenseKeyUtil.serialKey(serial));
	}

	/**
	 * The key is the mask and serial number joined by a dash; serial.second must be a WKBSERIAL or
	 * the cast fails.
	 */
	public static String serialKey(Pair2 serial) {
		StringBuffer bf = new StringBuffer();
		bf.append(((WKBSERIAL) serial.second).usMask);
		bf.append("-");
		bf.append(((WKBSERIAL) serial.second).ulSerial);
		return bf.toString();
	}

	/**
	 * Splits on the delimiter: "a,b,c" with "," gives a, b, c. Input without the delimiter gives
	 * one piece, and empty input gives an empty vector. The next start is k + 1, which skips
	 * exactly one character.
	 */
	static Vector splitString(StringBuffer input, String delimStr) {
		int i;
		int k;
		String newStr;
		int len;
		Vector OutputArr = new Vector();
		newStr = input.toString();
		len = newStr.length();
		if (len > 0) {
			if (newStr.indexOf(delimStr) == -1) {
				OutputArr.add(newStr.toString());
			} else {
				i = 0;
				k = newStr.indexOf(delimStr);
				while (newStr.lastIndexOf(delimStr) > i) {
					OutputArr.add(newStr.substring(i, k));
					i = k + 1;
					k = newStr.indexOf(delimStr, i);
				}
				OutputArr.add(newStr.substring(i, newStr.length()));
			}
		}
		return OutputArr;
	}

	public static byte[] readProtectedData(long hnd, String clientLibPath,
			Object currentSerial, boolean writeAccess) {
		WKBEXTMEM wkbExtmem = new WKBEXTMEM();
		wkbExtmem.fsCtrl = 1;
		wkbExtmem.abSignature[0] = (byte) 0x00;
		wkbExtmem.abSignature[1] = (byte) 0x00;
		wkbExtmem.abSignature[2] = (byte) 0x00;
		wkbExtmem.abSignature[3] = (byte) 0x00;
		wkbExtmem.abSignature[4] = (byte) 0x00;
		wkbExtmem.abSignature[5] = (byte) 0x00;
		wkbExtmem.abSignature[6] = (byte) 0x00;
		wkbExtmem.abSignature[7] = (byte) 0x00;
		// Page 0 comes first; its data begins with the big-endian length of the protected block.
		wkbExtmem.iPage = 0;

		if (0 == WkJavaApi.WkbListBox2(1, 0, clientLibPath,
				(WKBSERIAL) currentSerial, wkbExtmem)) {
			throw new BKError("读取加密狗时失败");
		} else {
			int dataLen = BigEndianReader.readInt(wkbExtmem.abData, 0);
			byte[] data = new byte[dataLen];
			int j = 0;

			// Pages hold 32 bytes, and data starts on page 1. For dataLen 70, mod is 6 and pageCnt
			// 3. Two full pages are copied, and a third page supplies the last 6 bytes.
			int mod = dataLen % 32;
			int pageCnt = dataLen / 32;
			if (mod > 0)
				pageCnt++;
			int cnt32 = pageCnt;
			if (mod > 0)
				cnt32--;

			for (int i = 0; i < cnt32; i++) {
				wkbExtmem.iPage++;
				if (0 == WkJavaApi.WkbListBox2(1, 0, clientLibPath,
						(WKBSERIAL) currentSerial, wkbExtmem)) {
					throw new BKError("读取加密狗时失败");
				}
				for (int k = 0; k < 32; k++) {
					data[j++] = wkbExtmem.abData[k];
				}
			}
			if (mod > 0) {
				wkbExtmem.iPage++;
				if (0 == WkJavaApi.WkbListBox2(1, 0, clientLibPath,
						(WKBSERIAL) currentSerial, wkbExtmem))
					throw new BKError("读取加密狗时失败");
				for (int k = 0; k < mod; k++) {
					data[j++] = wkbExtmem.abData[k];
				}
			}
			byte[] finData = new byte[dataLen];
			for (j = 0; j < dataLen; j++) {
				finData[j] = data[j];
			}

			WKBAREA wkbArea = new WKBAREA();
			wkbArea.flCtrl = 257L;
			wkbArea.flSelCtrl = 256L;
			wkbArea.ulSelectCode = 1;

			wkbArea.pvCtrl = null;

			// In every API call here, a zero result means failure and raises BKError.
			if (0 == WkJavaApi.WkbCrypt2(hnd, 256L, finData,
					wkbArea, new WkJavaApi.pInt()))
				throw new BKError("解密加狗数据时失败");

			return finData;
		}
	}
}
