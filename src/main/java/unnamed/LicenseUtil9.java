/*
 * Reads a data block from a WIBU key through WkJavaApi, runs it through WkbCrypt2, and formats key
 * serial structures as strings. decryptFromDongle reads page 0 to learn the data length, then
 * reads that many bytes in 32-byte pages starting at page 1. getSerialKey formats a serial as
 * mask-serial, and isTargetLicense compares that text with one fixed value. splitString is a
 * package-level helper that splits text on a separator.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class LicenseUtil9 {
	public static boolean isTargetLicense(ObjectPair17 lp) {
		String serialKey = getSerialKey(lp);
		if ("10-10431250".equalsIgnoreCase(serialKey)) {
			return true;
		}

		return false;
	}

	/**
	 * Splits text at each occurrence of element; e.g. "a,b,c" split on "," gives a, b and c. Empty
	 * text gives an empty vector, and text without the separator gives one element. Each new piece
	 * starts one character after the match, so a single-character element is expected.
	 */
	static Vector splitString(StringBuffer text, String element) {
		Vector strings = new Vector();
		String base = text.toString();
		if (base.length() > 0) {
			if (base.indexOf(element) == -1) {
				strings.add(base.toString());
			} else {
				int beginPos = 0;
				int endPos = base.indexOf(element);
				while (base.lastIndexOf(element) > beginPos) {
					String s1 = base.substring(beginPos, endPos);
					strings.add(s1);
					beginPos = endPos + 1;
					endPos = base.indexOf(element, beginPos);
				}
				String s2 = base.substring(beginPos, base.length());
				strings.add(s2);
			}
		}
		return strings;
	}
	
	public static byte[] decryptFromDongle(long handle, String pIniPath, Object pSN) {
		WkJavaApi.WKBEXTMEM pExtMem = new WkJavaApi.WKBEXTMEM();
		pExtMem.fsCtrl = 1;
		// dongle memory signature (placeholder)
		byte[] abyte = { 0, 0, 0, 0, 0, 0, 0, 0 };
		System.arraycopy(abyte, 0, pExtMem.abSignature, 0, abyte.length);
		pExtMem.iPage = 0;
		long dwRet = WkJavaApi.WkbListBox2(1, 0, pIniPath, (WKBSERIAL) pSN, pExtMem);
		// A zero return from WkbListBox2 is treated as failure and raises BKError; each later page
		// read checks the same way.
		if (dwRet == 0) {
			throw new BKError("读取加密狗时失败");
		}

		// The first four bytes of page 0 give the data length as a big-endian int.
		int size = ByteReader.readBigEndianInt(pExtMem.abData, 0);
		byte[] data = new byte[size];
		// Later pages hold 32 bytes each. Full pages are copied whole, and a final partial page
		// contributes only remnant bytes; e.g. size 70 copies pages 1 and 2 whole (64 bytes) and
		// then 6 bytes of page 3.
		int loopCnt = size / 32;
		int remnant = size % 32;
		if (remnant > 0) {
			loopCnt += 1;
		}
		int nStart = 0;
		int nReadPageCount = loopCnt;
		if (remnant > 0) {
			nReadPageCount -= 1;
		}

		for (int i = 0; i < nReadPageCount; i++) {
			pExtMem.iPage += 1;
			dwRet = WkJavaApi.WkbListBox2(1, 0, pIniPath, (WKBSERIAL) pSN, pExtMem);
			if (dwRet == 0) {
				throw new BKError("读取加密狗时失败");
			}

			for (int k = 0; k < 32; k++) {
				data[(nStart)] = pExtMem.abData[k];
				nStart += 1;
			}
		}

		if (remnant > 0) {
			pExtMem.iPage += 1;
			dwRet = WkJavaApi.WkbListBox2(1, 0, pIniPath, (WKBSERIAL) pSN, pExtMem);
			if (dwRet == 0) {
				throw new BKError("读取加密狗时失败");
			}

			for (int k = 0; k < remnant; k++) {
				data[(nStart)] = pExtMem.abData[k];
				nStart += 1;
			}
		}

		// buf is a second copy of exactly size bytes. It is the array passed to WkbCrypt2 and
		// returned.
		byte[] buf = new byte[size];
		for (int k = 0; k < size; k++) {
			buf[k] = data[k];
		}

		WkJavaApi.WKBAREA pCryptArea = new WkJavaApi.WKBAREA();
		pCryptArea.flCtrl = 0x101;
		pCryptArea.flSelCtrl = 0x100;
		pCryptArea.ulSelectCode = 1L;
		pCryptArea.pvCtrl = null;

		pInt pOutLen = new pInt();

		int iret = WkJavaApi.WkbCrypt2(handle, 0x100, buf, pCryptArea, pOutLen);
		if (iret == 0) {
			throw new BKError("解密加狗数据时失败");
		}

		return buf;
	}
	

	/**
	 * Builds "usMask-ulSerial" from the WKBSERIAL in the pair's second element; e.g. mask 3 and
	 * serial 42 give "3-42".
	 */
	public static String getSerialKey(ObjectPair17 lp) {
		StringBuffer sn = new StringBuffer();
		sn.append(((WKBSERIAL) lp.second).usMask);
		sn.append("-");
		sn.append(((WKBSERIAL) lp.second).ulSerial);
		String serialKey = sn.toString();
		return serialKey;
	}
}
