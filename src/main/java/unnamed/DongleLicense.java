/*
 * Works with a hardware key through WkJavaApi. It builds a serial string from a key serial and
 * compares it with a fixed serial. It also reads a block from the key's external memory page by
 * page, using a length held in page 0, and then decrypts that block. The static methods share no
 * state, and readEncryptedData needs a context handle and a serial object obtained by its caller.
 * splitString is a separate string helper.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

/**
 * <p>
 * 加密狗处理类
 * </p>
 * 
 */
public final class DongleLicense {
	/**
	 * Package-private constructor; every member is static.
	 */
	DongleLicense() {
	}

	/**
	 * 判断是否授权时所使用的加密狗
	 * 
	 * @param keySerial
	 * @return boolean
	 */
	public static boolean isTargetDongle(ObjectPair12 keySerial) {
		String dongleSerail = "10-10431250";
		String currentSerial = getSerialKey(keySerial);
		// The comparison ignores case and works on the usMask-ulSerial form built by getSerialKey.
		if (dongleSerail.equalsIgnoreCase(currentSerial)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 分隔字符串
	 * 
	 * @param stringBuffer
	 * @param separator
	 * @return vector
	 */
	static Vector splitString(StringBuffer stringBuffer, String separator) {
		Vector vectorArray = new Vector();
		String tmpString = stringBuffer.toString();
		if (tmpString.length() > 0) {
			int beginIndex = 0;
			int endIndex = 0;
			// Empty input gives an empty vector, and input without the separator gives a
			// one-element vector.
			if (tmpString.indexOf(separator) == -1) {
				vectorArray.add(tmpString.toString());
			} else {
				beginIndex = 0;
				endIndex = tmpString.indexOf(separator);
				// Example with "a,b,c" and ",": the loop adds "a" and "b", stops once the last
				// separator is no longer after beginIndex, and the tail "c" is added after the
				// loop. beginIndex moves one character past each separator found.
				while (true) {
					if (tmpString.lastIndexOf(separator) > beginIndex) {
						vectorArray.add(tmpString.substring(beginIndex, endIndex));
						beginIndex = endIndex + 1;
						endIndex = tmpString.indexOf(separator, beginIndex);
					} else {
						break;
					}
				}
				vectorArray.add(tmpString.substring(beginIndex, tmpString.length()));
			}
		}
		return vectorArray;
	}

	/**
	 * 读取加密的数据
	 * 
	 * @param hContext
	 * @param verifyOneWayValue
	 * @param keySerial
	 * @param encrypt
	 * @return byte[]
	 */
	public static byte[] readEncryptedData(long hContext, String verifyOneWayValue, Object keySerial, boolean encrypt) {
		byte[] result = null;
		
		// 读外部存储器，用于存放加密的数据
		WkJavaApi.WKBEXTMEM extMem = new WkJavaApi.WKBEXTMEM();
		// Page 0 is read first, and its data starts with the big-endian length of the stored
		// block.
		extMem.fsCtrl = 1;
		extMem.abSignature[0] = (byte) 0xe7;
		extMem.abSignature[1] = (byte) 0x71;
		extMem.abSignature[2] = (byte) 0xc8;
		extMem.abSignature[3] = (byte) 0x19;
		extMem.abSignature[4] = (byte) 0xe2;
		extMem.abSignature[5] = (byte) 0x0c;
		extMem.abSignature[6] = (byte) 0x82;
		extMem.abSignature[7] = (byte) 0x2f;
		extMem.iPage = 0;
		// A return of 0 from WkbListBox2 means the read failed and ends with BKError. The same
		// check guards every later page read.
		if (0 == WkJavaApi.WkbListBox2(1L, 0L, verifyOneWayValue, (WkJavaApi.WKBSERIAL) keySerial, extMem)) {
			throw new BKError("读取加密狗时失败");
		}
		// Each page supplies 32 bytes. Example: a length of 70 gives 2 full pages of 32 bytes plus
		// a remainder of 6 bytes read from a third page.
		int iPageLength = 32;
		int iDesriptorLen = BigEndianReader2.readBigEndianInt(extMem.abData, 0);
		byte[] aPageBytes = new byte[iDesriptorLen];
		int iLessLen = iDesriptorLen % iPageLength;
		int iPages = iDesriptorLen / iPageLength;
		// This increment and the decrement below cancel out, so iPages ends up as the count of
		// full pages only. The partial page is read separately after the loop.
		if (iLessLen > 0) {
			iPages++;
		}
		int iposition = 0;
		if (iLessLen > 0) {
			iPages = iPages - 1;
		}
		for (int i = 0; i < iPages; i++) {
			// Data pages start at page 1 because page 0 held the length.
			extMem.iPage++;
			if (0 == WkJavaApi.WkbListBox2(1L, 0L, verifyOneWayValue, (WkJavaApi.WKBSERIAL) keySerial, extMem)) {
				throw new BKError("读取加密狗时失败");
			}
			for (int j = 0; j < iPageLength; j++) {
				aPageBytes[iposition] = extMem.abData[j];
				iposition++;
			}
		}
		if (iLessLen > 0) {
			extMem.iPage++;
			if (0 == WkJavaApi.WkbListBox2(1L, 0L, verifyOneWayValue, (WkJavaApi.WKBSERIAL) keySerial, extMem)) {
				throw new BKError("读取加密狗时失败");
			}
			for (int i = 0; i < iLessLen; i++) {
				aPageBytes[iposition] = extMem.abData[i];
				iposition++;
			}
		}
		result = new byte[iDesriptorLen];
		for (int i = 0; i < iDesriptorLen; i++) {
			result[i] = aPageBytes[i];
		}
		// 对读取出来的内容进行解密
		WkJavaApi.WKBAREA extArea = new WkJavaApi.WKBAREA();
		extArea.flCtrl = 257L;
		extArea.flSelCtrl = 256L;
		extArea.ulSelectCode = 1L;
		extArea.pvCtrl = null;
		// A zero return from WkbCrypt2 means decryption failed and raises BKError.
		if (WkJavaApi.WkbCrypt2(hContext, 256L, result, extArea, new WkJavaApi.pInt()) == 0) {
			throw new BKError("解密加狗数据时失败");
		}
		return result;
	}

	/**
	 * 获取序列号KEY
	 * 
	 * @param keySerial
	 * @return String
	 */
	public static String getSerialKey(ObjectPair12 keySerial) {
		StringBuffer sb = new StringBuffer();
		// keySerial.second must hold a WkJavaApi.WKBSERIAL, or the cast throws ClassCastException.
		sb.append(((WkJavaApi.WKBSERIAL) keySerial.second).usMask);
		sb.append("-");
		sb.append(((WkJavaApi.WKBSERIAL) keySerial.second).ulSerial);
		return sb.toString();
	}
}
