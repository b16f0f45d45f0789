/*
 * Works with a hardware key through WkJavaApi. It builds a "mask-serial" string from the key's
 * serial record and compares it with a fixed value. It also reads a length-prefixed block from the
 * key's extended memory in 32-byte pages and passes it to WkbCrypt2. splitToVector is a separate
 * string splitter.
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
 * 存放License Key中的一些工具方法
 */
public final class LicenseKeyUtil2 {

	/**
	 * 构造函数
	 */
	LicenseKeyUtil2() {
		return;
	}

	/**
	 * 判断License Information是否有效
	 * 
	 * @param aLiKey
	 *            加密锁信息
	 * @return 是否有效
	 */
	public static boolean isLicenseValid(final ObjectPair11 aLiKey) {
		// The comparison ignores case, and aLiKey.second must be a WKBSERIAL.
		return "10-10431250".equalsIgnoreCase(getSerialKey(aLiKey));
	}

	/**
	 * 把用delimiter分割的字符串转为字符串数组
	 * 
	 * @param toBeSplitabBuffer
	 *            字符串
	 * @param delimiter
	 *            分割字符串
	 * @return 分割后所获得的Array
	 */
	static Vector splitToVector(final StringBuffer toBeSplitabBuffer, final String delimiter) {
		// Each match moves the position one character on, so the delimiter is taken as a single
		// character. Example "a,b," with ",": "a", "b", then "" for the empty tail. An empty
		// buffer gives an empty Vector, and text without the delimiter gives one element.
		final Vector resultVector = new Vector();
		final String toBeSplitabString = toBeSplitabBuffer.toString();
		if (toBeSplitabString.length() > 0) {
			if (toBeSplitabString.indexOf(delimiter) == -1) {
				resultVector.add(toBeSplitabString.toString());
			} else {
				int pos = 0;
				int pos2 = toBeSplitabString.indexOf(delimiter);
				while (toBeSplitabString.lastIndexOf(delimiter) > pos) {
					resultVector.add(toBeSplitabString.substring(pos, pos2));
					pos = pos2 + 1;
					pos2 = toBeSplitabString.indexOf(delimiter, pos);
				}
				resultVector.add(toBeSplitabString.substring(pos, toBeSplitabString.length()));
			}
		}
		return resultVector;
	}

	/**
	 * 从加密锁的扩展存储区分页读取数据并解密。
	 * 
	 * @param dataFieldId
	 * @param dataFileName
	 * @param aLiKey
	 * @return 解密后的数据
	 */
	public static byte[] decryptData(final long dataFieldId, final String dataFileName, final Object aLiKey) {
		// aLiKey is cast to WKBSERIAL on every read, so any other type throws ClassCastException.
		// One em structure is reused, and iPage goes up before each later read.
		final Object hKey = aLiKey;
		final String filePath = dataFileName;
		final long dIdFdLInd = dataFieldId;
		final int iSCodeLen = 1;
		// 扩展存储区的访问签名，需替换为实际值
		final byte[] bSCodes = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
		WkJavaApi.WKBEXTMEM em = new WkJavaApi.WKBEXTMEM();
		em.fsCtrl = iSCodeLen;
		em.abSignature[0] = bSCodes[0];
		em.abSignature[1] = bSCodes[1];
		em.abSignature[2] = bSCodes[2];
		em.abSignature[3] = bSCodes[3];
		em.abSignature[4] = bSCodes[4];
		em.abSignature[5] = bSCodes[5];
		em.abSignature[6] = bSCodes[6];
		em.abSignature[7] = bSCodes[7];
		/*
		 * 读取第0页，前4个字节为数据长度。
		 */
		em.iPage = 0;
		// A zero return from WkbListBox2 counts as failure and raises BKError; every page read
		// checks the same way.
		if (WkJavaApi.WkbListBox2(0x01L, (long) 0, filePath, (WkJavaApi.WKBSERIAL) hKey, em) == 0) {
			throw new BKError("读取加密狗时失败");
		}
		// The length comes from page 0's data, and the payload starts at page 1.
		final int iSoDatLen = BigEndianInts.readBigEndianInt(em.abData, 0);
		final byte[] abForData = new byte[iSoDatLen];
		// Example length 70: 70 % 32 = 6 and 70 / 32 = 2, so pages 1-2 give 64 bytes and page 3
		// gives the last 6. A length of 64 reads pages 1-2 and no partial page.
		final int iSoLbith = iSoDatLen % 32;
		int iSoDatLen2 = iSoDatLen / 32;
		if (iSoLbith > 0) {
			iSoDatLen2 = iSoDatLen2 + 1;
		}
		// 完整页的数量
		int iMode = iSoDatLen2;
		if (iSoLbith > 0) {
			iMode = iSoDatLen2 - 1;
		}
		// 逐页读取数据，每页32字节
		long i = 0, k = 0;
		for (i = 0; i < iMode; i++) {
			em.iPage++;
			if (WkJavaApi.WkbListBox2(0x01L, (long) 0, filePath, (WkJavaApi.WKBSERIAL) hKey, em) == 0) {
				throw new BKError("读取加密狗时失败");
			}
			for (long j = 0; j < 32; j++) {
				abForData[(int) k] = em.abData[(int) j];
				k++;
			}
		}
		// 读取最后不足32字节的一页
		if (iSoLbith > 0) {
			em.iPage++;
			if (WkJavaApi.WkbListBox2(0x01L, (long) 0, filePath, (WkJavaApi.WKBSERIAL) hKey, em) == 0) {
				throw new BKError("读取加密狗时失败");
			}
			for (long j = 0; j < iSoLbith; j++) {
				abForData[(int) k] = em.abData[(int) j];
				k++;
			}
		}
		byte[] abOutData = new byte[iSoDatLen];
		for (k = 0; k < iSoDatLen; k++) {
			abOutData[(int) k] = abForData[(int) k];
		}
		byte abSCodes[] = abOutData;// abSCodes=解密的数据
		final long ulCtrlMeth = 0x101;
		final long ulAlgoType = 0x100;
		final long ulSelectCode = 0x01;
		// 设置解密参数
		WkJavaApi.WKBAREA area = new WkJavaApi.WKBAREA();
		area.flCtrl = ulCtrlMeth;
		area.flSelCtrl = ulAlgoType;
		area.ulSelectCode = ulSelectCode;
		area.pvCtrl = null;
		final WkJavaApi.pInt pAlgoCode = new WkJavaApi.pInt();
		// The array handed to WkbCrypt2 is the one returned, holding whatever that call leaves in
		// it. A zero return raises BKError.
		if (WkJavaApi.WkbCrypt2(dIdFdLInd, ulAlgoType, abSCodes, area, pAlgoCode) == 0) {
			throw new BKError("解密加狗数据时失败");
		}
		return abSCodes;
	}

	/**
	 * 生成产品序号
	 * 
	 * @param aLiKey
	 *            加密锁信息
	 * @return 产品序号（格式：Mask-Serial）
	 */
	public static String getSerialKey(final ObjectPair11 aLiKey) {
		final StringBuffer resultBuffer = new StringBuffer();
		// usMask and ulSerial joined by "-" make the string that isLicenseValid compares.
		resultBuffer.append((((WkJavaApi.WKBSERIAL) aLiKey.second)).usMask);
		resultBuffer.append("-");
		resultBuffer.append((((WkJavaApi.WKBSERIAL) aLiKey.second)).ulSerial);
		return resultBuffer.toString();
	}

}
