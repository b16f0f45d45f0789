/*
 * Reads and checks a dongle through WkJavaApi. getSerialKey formats the WKBSERIAL held in a pair's
 * second element as usMask-ulSerial, and isLicenseValid compares that text, ignoring case, with
 * one fixed value. readDecryptedData reads extension memory page by page, where page 0 starts with
 * the data length and later pages give up to 32 bytes each, then decrypts the collected bytes
 * through WkbCrypt2. splitToVector is a separate string helper.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

/**
 * 用来校验和读取加密狗里的数据。
 */
public final class LicenseUtil7 {

	LicenseUtil7() {
	}

	/**
	 * 校验加密狗。
	 * 
	 * 判断当前计算机上有没有安装有效的加密狗。
	 * 
	 * true	   - 已安装加密狗，并且该加密狗有效。
	 * false	   - 未安装加密狗，或所安装的加密狗不是本公司的加密狗，即为无效加密狗。
	 * 
	 * @param pair 加密狗信息，second 为 WKBSERIAL
	 * @return 加密狗是否有效
	 */
	public static boolean isLicenseValid(ObjectPair pair) {
		if ("10-10431250".equalsIgnoreCase(getSerialKey(pair))) {
			return true;
		} else {
			return false;// 无效狗
		}
	}

	/**
	 * 把一个StringBuffer分解成一个Vector。
	 * 
	 * 在相邻两个sepStr之间取出一个字符串放到Vector里。
	 * 
	 * @param str 要分解的内容
	 * @param sepStr 分隔符
	 * @return 分解后的字符串
	 */
	static Vector splitToVector(final StringBuffer str, final String sepStr) {
		final Vector ret = new Vector();
		final String aaa = str.toString();
		if (aaa.length() > 0) {
			// Empty input gives an empty vector; input without the separator gives a single
			// element.
			if (aaa.indexOf(sepStr) == -1) {
				ret.add(aaa.toString());
			} else {
				final int strLen = aaa.length();
				int strIndex = 0;
				int sepStrIndex = aaa.indexOf(sepStr);
				// Advances one character past each match, e.g. "a,b,c" with "," yields a, b and c;
				// the text after the last separator is added once the loop ends.
				while (aaa.lastIndexOf(sepStr) > strIndex) {
					ret.add(aaa.substring(strIndex, sepStrIndex));
					strIndex = sepStrIndex +1;
					sepStrIndex = aaa.indexOf(sepStr, strIndex);
				}
				ret.add(aaa.substring(strIndex, strLen));
			}
		}
		return ret;
	}

	/**
	 * 按页读取加密狗扩展内存中的数据，并解密。
	 * 
	 * 参见：WkJavaApi
	 * 
	 * @param bid 解密时使用的句柄
	 * @param fileCode 读取时传给 WkbListBox2 的参数
	 * @param serialKey WKBSERIAL
	 * @param b 未使用
	 * @return 解密后的数据
	 */
	public static byte[] readDecryptedData(long bid,final String fileCode,
			final Object serialKey,final boolean b) {
		
		final WkJavaApi.WKBEXTMEM extMemBuffer = new WkJavaApi.WKBEXTMEM();
		extMemBuffer.fsCtrl = 1;
		extMemBuffer.abSignature[0] = (byte) 0x00;
		extMemBuffer.abSignature[1] = (byte) 0x00;
		extMemBuffer.abSignature[2] = (byte) 0x00;
		extMemBuffer.abSignature[3] = (byte) 0x00;
		extMemBuffer.abSignature[4] = (byte) 0x00;
		extMemBuffer.abSignature[5] = (byte) 0x00;
		extMemBuffer.abSignature[6] = (byte) 0x00;     
		extMemBuffer.abSignature[7] = (byte) 0x00; 
		extMemBuffer.iPage = 0;

		WKBSERIAL wserial = (WKBSERIAL) serialKey;
		// Reads page 0 first; a zero result from WkbListBox2 raises BKError here and on every
		// later page read.
		if (0L == WkJavaApi.WkbListBox2(1L, 0L, fileCode, wserial, extMemBuffer))
			throw new BKError("读取加密狗时失败");
		
		// 第 0 页开头保存数据长度
		final byte[] dataBuffer0 = new byte[BigEndianUtil2.readInt(
				extMemBuffer.abData, 0)];
		
		final int dataBufferLength0 = dataBuffer0.length;
		// A length of 70 gives i=2 full pages and j=6, so pages 1 and 2 are copied whole and then
		// the first 6 bytes of page 3.
		final int i = dataBufferLength0 / 32;
		final int j = dataBufferLength0 % 32;
		// k 为完整的 32 字节页数，l 为写入位置
		int k = i;
		int l = 0;
		
		for (int m = 0; m < k; ++m) {
			extMemBuffer.iPage++;
			
			if (0L == WkJavaApi.WkbListBox2(1L, 0L, fileCode, wserial,
					extMemBuffer)) {
				throw new BKError("读取加密狗时失败");
			}
			
			for (int n = 0; n < 32; ++n) {
				dataBuffer0[l] = extMemBuffer.abData[n];
				l++;
			}
		}
		
		if (j > 0) {
			extMemBuffer.iPage++;
			if (0L == WkJavaApi.WkbListBox2(1L, 0L, fileCode, wserial,
					extMemBuffer)) {
				throw new BKError("读取加密狗时失败");
			}
			for (int m = 0; m < j; ++m) {
				dataBuffer0[l] = extMemBuffer.abData[m];
				l++;
			}
		}
		
		// The returned array is the one passed to WkbCrypt2, so callers receive the bytes after
		// decryption.
		final byte[] dataBuffer = new byte[dataBufferLength0];
		//clone!
		for (int i2 = 0; i2 < dataBufferLength0; i2++) {
			dataBuffer[i2] = dataBuffer0[i2];
		}

		// The flag is constant true, so decryption always runs.
		final boolean isDecrypt = true;// 是否需要解密：false - 不解密，true -解密。
		if (isDecrypt) {
			final WKBAREA pArea = new WkJavaApi.WKBAREA();
			pArea.flCtrl = 257L;
			pArea.flSelCtrl = 256L;
			pArea.ulSelectCode = 1L;
			pArea.pvCtrl = null;
			final pInt pl = new pInt();
			if (0 == WkJavaApi.WkbCrypt2(bid, 256L, dataBuffer, pArea, pl)) {
				throw new BKError("解密加狗数据时失败");
			}
		}
		return dataBuffer;
	}

	/**
	 * 取加密狗序列号，格式为 usMask-ulSerial。
	 * 
	 * @param pair 加密狗信息，second 为 WKBSERIAL
	 * @return 序列号
	 */
	public static String getSerialKey(final ObjectPair pair) {
		final StringBuffer sb = new StringBuffer();
		// pair.second must hold a WKBSERIAL; any other type fails the cast with
		// ClassCastException.
		final WkJavaApi.WKBSERIAL wbSerial = (WKBSERIAL) pair.second;
		sb.append(wbSerial.usMask);
		sb.append("-");
		sb.append(wbSerial.ulSerial);
		return sb.toString();
	}
}
