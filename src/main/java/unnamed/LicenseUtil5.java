/*
 * Dongle license checks through WkJavaApi. getSerialKey turns the key information in an
 * ObjectPair25's second element into a mask-dash-serial string, and isLicensed compares that
 * string with one fixed value. readProtectedData reads a length-prefixed block page by page from
 * the key's extended memory and passes it to WkbCrypt2. splitString is a standalone delimiter
 * splitter. Each failed WkJavaApi call surfaces as a BKError.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

/**
 * 加密狗许可校验工具
 */
public final class LicenseUtil5 {

	LicenseUtil5() {
	}

	/**
	 * 证书正版认证
	 * 
	 * @param info 加密狗信息
	 * @return 序列号是否匹配
	 */
	public static boolean isLicensed(ObjectPair25 info) {
		// The comparison ignores case, and any other key string yields false.
		if ("10-10431250".equalsIgnoreCase(LicenseUtil5.getSerialKey(info)))
			return true;
		return false;
	}

	/**
	 * 按分隔符拆分字符串
	 * 
	 * @param srcStrbuf 源字符串
	 * @param limit 分隔符
	 * @return 拆分结果
	 */
	static Vector splitString(StringBuffer srcStrbuf, String limit) {
		Vector<String> ret = new Vector<String>();
		String src = srcStrbuf.toString();
		// An empty source yields an empty vector, not one empty element.
		if (src.length() <= 0) {
			return ret;
		}
		if (src.indexOf(limit) == -1) {
			ret.add(src.toString());
			return ret;
		}

		// Each piece runs up to the next match, and the scan resumes one character after that
		// match until no later match remains; e.g. "a,b,c" with "," gives [a, b, c], and "a,b,"
		// ends with an empty string.
		int pos1 = 0, pos2 = src.indexOf(limit);
		while (src.lastIndexOf(limit) > pos1) {
			ret.add(src.substring(pos1, pos2));
			pos1 = pos2 + 1;
			pos2 = src.indexOf(limit, pos1);
		}
		ret.add(src.substring(pos1, src.length()));
		return ret;
	}

	/**
	 * 读取加密狗中的受保护数据并解密
	 * 
	 * @return 解密后的数据
	 */
	public static byte[] readProtectedData(long c2Handle, String pw, Object keyInfo, boolean writeAccess) {		
		// Read protected data
		WkJavaApi.WKBEXTMEM wkbExtMemBuf = new WkJavaApi.WKBEXTMEM();
		wkbExtMemBuf.fsCtrl = 1;
		wkbExtMemBuf.abSignature[0] = (byte) 231;
		wkbExtMemBuf.abSignature[1] = (byte) 113;
		wkbExtMemBuf.abSignature[2] = (byte) 200;
		wkbExtMemBuf.abSignature[3] = (byte) 25;
		wkbExtMemBuf.abSignature[4] = (byte) 226;
		wkbExtMemBuf.abSignature[5] = (byte) 12;
		wkbExtMemBuf.abSignature[6] = (byte) 130;
		wkbExtMemBuf.abSignature[7] = (byte) 47;
		wkbExtMemBuf.iPage = 0;
		// A zero return from WkbListBox2, here or in the per-page reads below, aborts with
		// BKError.
		long lListBoxRet2 = WkJavaApi.WkbListBox2(1L, 0l, pw, (WkJavaApi.WKBSERIAL) keyInfo,
				wkbExtMemBuf);
		if (0 == lListBoxRet2) {
			throw new BKError("读取加密狗时失败");
		}
		// 第一页开头存放数据长度，其后按每页32字节读取
		byte abReadBuf2[] = new byte[ByteUtils4.readInt(wkbExtMemBuf.abData, 0)];
		int ret = abReadBuf2.length % 32;
		// lPageMax ends up as the number of full 32-byte pages because the remainder increment is
		// undone just below; e.g. 70 bytes gives 2 full pages (pages 1 and 2, 64 bytes), and the
		// remaining 6 bytes come from page 3 in the block after the loop.
		int lPageMax = abReadBuf2.length / 32;
		if (ret > 0)
			lPageMax++;
		int counter = 0;
		if (ret > 0)
			lPageMax--;
		for (int i = 0; i < lPageMax; i++) {
			wkbExtMemBuf.iPage++;
			lListBoxRet2 = WkJavaApi.WkbListBox2(1L, 0l, pw, (WkJavaApi.WKBSERIAL) keyInfo,
					wkbExtMemBuf);
			if (0 == lListBoxRet2) {
				throw new BKError("读取加密狗时失败");
			}
			for (int a = 0; a < 32; a++) {
				abReadBuf2[counter] = wkbExtMemBuf.abData[a];
				counter++;
			}
		}

		if (ret > 0) {
			wkbExtMemBuf.iPage++;
			lListBoxRet2 = WkJavaApi.WkbListBox2(1L, 0l, pw, (WkJavaApi.WKBSERIAL) keyInfo,
					wkbExtMemBuf);
			if (0 == lListBoxRet2) {
				throw new BKError("读取加密狗时失败");
			}
			for (int a = 0; a < ret; a++) {
				abReadBuf2[counter] = wkbExtMemBuf.abData[a];
				counter++;
			}
		}

		byte[] abReadBuf = new byte[abReadBuf2.length];
		for (int i = 0; i < abReadBuf.length; i++) {
			abReadBuf[i] = abReadBuf2[i];
		}

		WkJavaApi.WKBAREA wkbAreaBuf = new WkJavaApi.WKBAREA();
		wkbAreaBuf.flCtrl = 257L;
		wkbAreaBuf.flSelCtrl = 256L;
		wkbAreaBuf.ulSelectCode = 1;
		wkbAreaBuf.pvCtrl = null;
		// The copied buffer is the one passed to WkbCrypt2 and then returned.
		long lCryptRet = WkJavaApi.WkbCrypt2(c2Handle, 256L, abReadBuf, wkbAreaBuf,
				new WkJavaApi.pInt());
		if (0 == lCryptRet) {
			throw new BKError("解密加狗数据时失败");
		}
		return abReadBuf;
	}

	/**
	 * 序列号的key信息
	 * 
	 * @param keyInfo 加密狗信息
	 * @return 形如"掩码-序列号"的字符串
	 */
	public static String getSerialKey(ObjectPair25 keyInfo) {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(((WkJavaApi.WKBSERIAL) keyInfo.second).usMask);
		strBuf.append("-");
		strBuf.append(((WkJavaApi.WKBSERIAL) keyInfo.second).ulSerial);
		return strBuf.toString();
	}
}
