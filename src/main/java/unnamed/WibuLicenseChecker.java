/*
 * Checks a WIBU dongle against one fixed serial and reads encrypted data from its extended memory.
 * isLicensed gets a mask-dash-serial string from serialKeyOf, which reads the WKBSERIAL in the
 * pair's second slot, and compares it with a constant. readCryptData reads a length from page 0,
 * copies that many bytes from the following 32-byte pages, and passes them to WkbCrypt2.
 * splitString is a separate helper that splits text on a separator.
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
 * 加密狗校验类
 * 
 * 
 */
public final class WibuLicenseChecker {
	/** 空构造函数 */
	WibuLicenseChecker() {
		super();
	}

	/**
	 * 判断指定序列号是否就是授权用户的序列号。（硬编码校验）
	 * 
	 * @param pair
	 *            被校验的序列号
	 * @return 是否合法用户
	 */
	public static boolean isLicensed(ObjectPair19 pair) {
		String serialKey = WibuLicenseChecker.serialKeyOf(pair);
		// The comparison ignores case. serialKeyOf throws ClassCastException if pair.second is not
		// a WKBSERIAL.
		if ("10-10431250".equalsIgnoreCase(serialKey)) {
			return true;
		} else{
			return false;
		}
	}

	/**
	 * 拆分字符串
	 * 
	 * @param bsSource
	 *            被拆字符串
	 * @param strSeparator
	 *            间隔字符串
	 * @return 列表对象
	 */
	@SuppressWarnings("rawtypes")
	static Vector splitString(StringBuffer bsSource, String strSeparator) {
		// Empty input gives an empty Vector, and input without the separator gives a one-element
		// Vector. Otherwise each piece between separators is added: "a,b,c" with "," gives a, b,
		// c, and "a," gives a and an empty string.
		Vector vResult = new Vector();
		String strSource = bsSource.toString();
		int iBegin = 0;
		if (strSource.length() > 0) {
			if (strSource.indexOf(strSeparator) == -1) {
				vResult.add(strSource.toString());
			} else {
				int iEnd = strSource.indexOf(strSeparator);
				// The loop runs until iBegin passes the last separator. Each step moves iBegin one
				// character past the match, and the tail after the last separator is added after
				// the loop.
				while (strSource.lastIndexOf(strSeparator) > iBegin) {
					vResult.add(strSource.substring(iBegin, iEnd));
					iBegin = iEnd + 1;
					iEnd = strSource.indexOf(strSeparator, iBegin);
				}
				vResult.add(strSource.substring(iBegin, strSource.length()));
			}
		}
		return vResult;
	}

	/**
	 * 获得解密加狗数据
	 * 
	 * @param ulCode
	 *            ulCode
	 * @param CodeVersion
	 *            CodeVersion
	 * @param wBSerial
	 *            加密狗序列对象
	 * @return 解密数据
	 */
	public static byte[] readCryptData(long ulCode, String CodeVersion, Object wBSerial) {
		String PRODUCTCODE = CodeVersion;
		// fsCtrl, iPage and the signature are set on one WKBEXTMEM, which is then reused for every
		// page read.
		WKBEXTMEM wKBEXTMEM = new WKBEXTMEM();
		wKBEXTMEM.fsCtrl = 1;
		// 私有存储区访问签名（占位值，需配置实际签名）
		wKBEXTMEM.abSignature[0] = (byte) 0x00;
		wKBEXTMEM.abSignature[1] = (byte) 0x00;
		wKBEXTMEM.abSignature[2] = (byte) 0x00;
		wKBEXTMEM.abSignature[3] = (byte) 0x00;
		wKBEXTMEM.abSignature[4] = (byte) 0x00;
		wKBEXTMEM.abSignature[5] = (byte) 0x00;
		wKBEXTMEM.abSignature[6] = (byte) 0x00;
		wKBEXTMEM.abSignature[7] = (byte) 0x00;
		wKBEXTMEM.iPage = 0;
		long ret = WkJavaApi.WkbListBox2(0x01, 0L, PRODUCTCODE, (WKBSERIAL) wBSerial, wKBEXTMEM);
		// A zero return from WkbListBox2 is raised as BKError, here and for each later page.
		if (0 == ret) {
			throw new BKError("读取加密狗时失败");
		}
		int ilen;
		// 读取长度
		ilen = BigEndianUtil.readBigEndianInt(wKBEXTMEM.abData, 0);
		int length = ilen;
		byte[] pvData = new byte[ilen];
		// Example: a length of 70 gives iLeftLen 6, iNum 3 and iFullNum 2. Pages 1 and 2 supply 64
		// bytes, and page 3 supplies the last 6.
		int iBlock = 32;
		// 求余少于32字节的数据
		int iLeftLen = ilen % iBlock;
		// 确定最后不够32字节的一块的数据长度，得到读出块数
		int iNum = ilen / iBlock;
		if (iLeftLen > 0) {
			iNum++;
		}
		// iFullNum always equals ilen divided by 32, rounded down.
		int iFullNum = iLeftLen > 0 ? (iNum - 1) : iNum;
		int count = 0;
		for (int i = 0; i < iFullNum; i++) {
			// iPage is raised before each read, so the WKBEXTMEM object carries the page position
			// from call to call.
			wKBEXTMEM.iPage++;
			ret = WkJavaApi.WkbListBox2(0x01, 0L, PRODUCTCODE, (WKBSERIAL) wBSerial, wKBEXTMEM);
			if (0 == ret) {
				throw new BKError("读取加密狗时失败");
			}
			for (int j = 0; j < 32; j++) {
				pvData[count] = (byte) wKBEXTMEM.abData[j];
				count++;
			}
		}
		// 读最后一块数据
		if (iLeftLen > 0) {
			wKBEXTMEM.iPage++;
			ret = WkJavaApi.WkbListBox2(0x01, 0L, PRODUCTCODE, (WKBSERIAL) wBSerial, wKBEXTMEM);
			if (0 == ret) {
				throw new BKError("读取加密狗时失败");
			}
			for (int j = 0; j < iLeftLen; j++) {
				pvData[count] = (byte) wKBEXTMEM.abData[j];
				count++;
			}
		}
		// rstBy is an element-by-element copy of pvData with the same length.
		byte[] rstBy = new byte[length];
		for (int i = 0; i < length; i++) {
			rstBy[i] = pvData[i];
		}
		WKBAREA wPBAREA = new WKBAREA();
		wPBAREA.flCtrl = 257L;
		wPBAREA.flSelCtrl = 256L;
		wPBAREA.ulSelectCode = 1;
		wPBAREA.pvCtrl = null;
		pInt piLen = new pInt();
		// The returned array is the same rstBy passed to WkbCrypt2, and it is returned only when
		// the call reports nonzero.
		ret = WkJavaApi.WkbCrypt2(ulCode, 256L, rstBy, wPBAREA, piLen);
		if (ret == 0) {
			throw new BKError("解密加狗数据时失败");
		}
		return rstBy;
	}

	/**
	 * 获取加密狗序列号
	 * 
	 * @param pair
	 *            对象
	 * @return 加密狗序列号
	 */
	public static String serialKeyOf(ObjectPair19 pair) {
		// Joins usMask and ulSerial with a dash: mask 3 and serial 123 give "3-123".
		StringBuffer key = new StringBuffer();
		key.append(((WKBSERIAL) pair.second).usMask);
		key.append("-");
		key.append(((WKBSERIAL) pair.second).ulSerial);
		return key.toString();
	}
}
