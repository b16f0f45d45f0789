/*
 * Reads license data from a hardware key through WkJavaApi. isLicensed builds the key's
 * "mask-serial" string with getSerialString and compares it with one fixed value.
 * decryptDongleData reads a length-prefixed block from the key's extended memory one page at a
 * time, copies it into a buffer of exactly that length and decrypts it through the key session.
 * splitToVector is a separate string splitter that the other methods do not call.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;

import java.util.Vector;

public final class DongleUtil7 {
	DongleUtil7() {}

	/**
	 * A match is case-insensitive; result.second must be a WKBSERIAL, or getSerialString's cast
	 * throws.
	 */
	public static boolean isLicensed(ObjectPair15 result) {
		String readed = getSerialString(result);
		return "10-10431250".equalsIgnoreCase(readed);
	}

	/**
	 * Splits text on sign: "a,b,c" with "," gives [a, b, c]. Text without the sign comes back as
	 * one element, and empty text gives an empty Vector.
	 */
	static Vector splitToVector(StringBuffer sb, String sign) {
		Vector vect = new Vector();
		String Str = sb.toString();
		if (Str.length() > 0 ) {
			if (Str.indexOf(sign) == -1) {
				vect.add(Str.toString());
			} else {
				int start = 0;
				int end = Str.indexOf(sign);
				while (Str.lastIndexOf(sign) > start) {
					vect.add(Str.substring(start, end));
					start = end + 1;
					end = Str.indexOf(sign, start);
				}
				vect.add(Str.substring(start, Str.length()));
			}
		}
		return vect;
	}
	
	/**
	 * Page 0 holds a big-endian int length at the start of abData, and the data follows in 32-byte
	 * pages from page 1 onward. Every page read that returns 0 throws BKError.
	 */
	public static byte[] decryptDongleData(long hEfroSession, String pszPool, Object handleObj) {
		WKBSERIAL hWkbHandle = (WKBSERIAL)handleObj;
		int len = 0;
		WKBEXTMEM ExtStruct = new WKBEXTMEM();
		ExtStruct.fsCtrl = 1;
		// signature of the dongle's extended memory (placeholder)
		ExtStruct.abSignature[0] = (byte) 0x00;
		ExtStruct.abSignature[1] = (byte) 0x00;
		ExtStruct.abSignature[2] = (byte) 0x00;
		ExtStruct.abSignature[3] = (byte) 0x00;
		ExtStruct.abSignature[4] = (byte) 0x00;
		ExtStruct.abSignature[5] = (byte) 0x00;
		ExtStruct.abSignature[6] = (byte) 0x00;
		ExtStruct.abSignature[7] = (byte) 0x00;
		ExtStruct.iPage = 0;
		long ret = WkJavaApi.WkbListBox2(1, 0, pszPool, hWkbHandle, ExtStruct);
		if (0 == ret) {
			throw new BKError("读取加密狗时失败");
		}
		len = ByteArrayUtil3.readBigEndianInt(ExtStruct.abData, 0);
		byte[] totalByte = new byte[len];
		// Worked case: len 70 gives reMain 6 and m 3, so n is 2 full pages (64 bytes), and one
		// more page supplies the last 6 bytes.
		int reMain = len % 32;
		int m = len / 32;
		if (reMain > 0) {
			m ++;
		}
		int pos = 0;
		int n = reMain > 0 ? m - 1 : m;
		for (int i=0; i<n; i++) {
			ExtStruct.iPage ++;
			ret = WkJavaApi.WkbListBox2(1, 0, pszPool, hWkbHandle, ExtStruct);
			if (0 == ret) {
				throw new BKError("读取加密狗时失败");
			} else {
				for(int j=0;j<32;j++){
					totalByte[pos] = ExtStruct.abData[j];
					pos ++;
				}
			}
		}
		if (reMain > 0) {
			ExtStruct.iPage ++;
			ret = WkJavaApi.WkbListBox2(1, 0, pszPool, hWkbHandle, ExtStruct);
			if (0 == ret) {
				throw new BKError("读取加密狗时失败");
			} else {
				for(int i=0;i<reMain;i++){
					totalByte[pos] = ExtStruct.abData[i];
					pos ++;
				}
			}
		}
		// resultByte is a same-length copy of totalByte; it is the buffer passed to WkbCrypt2 and
		// the array returned.
		byte[] resultByte = new byte[len];
		for(int i=0;i<len;i++){
			resultByte[i] = totalByte[i];
		}
		WKBAREA CryptArea = new WKBAREA();
		CryptArea.flCtrl = 257L;
		CryptArea.flSelCtrl = 256L;
		CryptArea.ulSelectCode = 1;
		CryptArea.pvCtrl = null;
		ret = WkJavaApi.WkbCrypt2(hEfroSession, 256L, resultByte, CryptArea, new WkJavaApi.pInt());
		if (0 == ret) {
			throw new BKError("解密加狗数据时失败");
		}
		return resultByte;
	}

	/**
	 * Formats the handle in result.second as usMask, a dash, then ulSerial.
	 */
	public static String getSerialString(ObjectPair15 result) {
	    StringBuffer sb = new StringBuffer();
	    sb.append(((WKBSERIAL)result.second).usMask);
	    sb.append("-");
	    sb.append(((WKBSERIAL)result.second).ulSerial);
	    return sb.toString();
	}
}
