/*
 * Reads a license data block from a hardware key through WkJavaApi, builds a "mask-serial" key
 * from the key's serial record, and checks that key against one fixed value. readProtectedData
 * reads page 0 to learn the length, copies the remaining pages into one buffer and passes that
 * buffer to WkbCrypt2. Each WkJavaApi call that returns 0 raises a BKError. isAuthorized relies on
 * buildSerialKey, which expects the pair's second element to be a WkJavaApi.WKBSERIAL.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

/**
 * 硬件加密狗（Dongle）工具类
 * 通过 WkJavaApi 接口读取并解密 Dongle 中的数据，
 * 并提供 Dongle 序列号的拼装与比对。
 */
public final class DongleUtil5 {

	DongleUtil5() {
	}

	/**
	 * Compares the key from buildSerialKey with a single fixed key, ignoring case; any other mask
	 * or serial yields false.
	 */
	public static boolean isAuthorized(ObjectPair14 objectAbstract) {
		String remoteKey = "10-10431250";
		String localKey = DongleUtil5.buildSerialKey(objectAbstract);
		if (remoteKey.equalsIgnoreCase(localKey)) {
			return true;
		}
		return false;
	}

    /**
     * Splits on a one-character delimiter by moving one position past each hit. Empty input gives
     * an empty Vector, and input without the delimiter gives one element. For example, "a,b,c"
     * with "," gives [a, b, c] and "a," gives [a, ""].
     */
    static Vector splitByDelimiter(StringBuffer data, String delimiter) {
		Vector vr = new Vector();

		String tmp = data.toString();

		if (tmp.length() > 0) {
			if (tmp.indexOf(delimiter) == -1) {
				vr.add(tmp.toString());
			} else {
				int startIndex = 0;
				int indexOfDelimiter = tmp.indexOf(delimiter);

				while (tmp.lastIndexOf(delimiter) > startIndex) {
					vr.add(tmp.substring(startIndex, indexOfDelimiter));

					startIndex = indexOfDelimiter + 1;
					indexOfDelimiter = tmp.indexOf(delimiter, startIndex);
				}
				vr.add(tmp.substring(startIndex, tmp.length()));
			}
		}

		return vr;
	}

     /**
     * 读取 Dongle 中受保护的数据块
     * <p>
     * 工作流程：
     * <ol>
     *   <li>使用 {@code WkJavaApi#WkbListBox2} 按页（每页 32 字节）读取，首页给出数据长度；</li>
     *   <li>将所有页拼装为完整的字节数组；</li>
     *   <li>调用 {@code WkJavaApi#WkbCrypt2} 解密内容；</li>
     * </ol>
     * 任一步失败时抛出 BKError。
     *
     * @param wibuKeySession 用于解密的 WibuKey 句柄
     * @param programID      传给 WkbListBox2 的名称参数
     * @param licenseInfo    Dongle 序列号信息（WkJavaApi.WKBSERIAL）
     * @return 解密后的数据字节数组
     */
    public static byte[] readProtectedData(long wibuKeySession, String programID, Object licenseInfo) {
    	WkJavaApi.WKBEXTMEM desEx = null;
    	byte[] licInf = null;
    	byte[] license = null;
    	byte[] tmpLicense = null;
    	WkJavaApi.WKBSERIAL wkSerial;
    	long ret = 0;
    	int totalLength = 0;
    	int pageCount = 0;
    	int lastPageLength = 0;
    	int offset = 0;
    	WkJavaApi.WKBAREA wba = null;
    	WkJavaApi.pInt pi = null;

    	desEx = new WkJavaApi.WKBEXTMEM();
    	desEx.fsCtrl = 1;
    	desEx.abSignature[0] = (byte)0xE7;
    	desEx.abSignature[1] = (byte)0x71;
    	desEx.abSignature[2] = (byte)0xC8;
    	desEx.abSignature[3] = (byte)0x19;
    	desEx.abSignature[4] = (byte)0xE2;
    	desEx.abSignature[5] = (byte)0x0C;
    	desEx.abSignature[6] = (byte)0x82;
    	desEx.abSignature[7] = (byte)0x2F;
    	desEx.iPage = 0;
    	
    	wkSerial = (WkJavaApi.WKBSERIAL)licenseInfo;
    	
    	// Page 0 is read first; its first four bytes hold the total length, which sizes the buffer
    	// and the page count.
    	ret = WkJavaApi.WkbListBox2(1L, 0, programID, wkSerial, desEx);
    	if (0 == ret) {
    		throw new BKError("读取加密狗时失败");
    	}
      		
    	totalLength = BigEndianReader3.readInt(desEx.abData, 0);
    	tmpLicense = new byte[totalLength];

    	// Example: a length of 70 gives 2 full pages plus a 6-byte remainder, so pages 1 and 2 are
    	// copied whole and page 3 supplies the last 6 bytes. A length of 64 gives exactly 2 full
    	// pages and no partial read. A negative length makes the allocation above throw
    	// NegativeArraySizeException.
    	pageCount = totalLength / 32;
    	lastPageLength = totalLength % 32;
    	if (lastPageLength > 0) {
    		pageCount++;
    	}

    	int maxPage = pageCount;
    	if (lastPageLength > 0) {
    		maxPage = pageCount - 1;		// 计算 读取最大页数
    	}

    	for (int i = 0; i < maxPage; i++) {
    	  	// iPage is raised before each read because page 0 was the header, so data pages start
    	  	// at 1.
    	  	desEx.iPage++;
    		ret = WkJavaApi.WkbListBox2(1L, 0, programID, wkSerial, desEx);
    		if (0 == ret) {
    			throw new BKError("读取加密狗时失败");
    		}
    		for (int k = 0; k < 32; k++) {
    			tmpLicense[offset] = desEx.abData[k];
    			offset++;
    		}
    	}

    	if (lastPageLength > 0) {
    		desEx.iPage++;
    		ret = WkJavaApi.WkbListBox2(1L, 0, programID, wkSerial, desEx);
    		if (0 == ret) {
    			throw new BKError("读取加密狗时失败");
    		}
    		for (int k = 0; k < lastPageLength; k++) {
    			tmpLicense[offset] = desEx.abData[k];
    			offset++;
    		}
    	}

    	licInf = new byte[totalLength];
    	for (int i = 0; i < licInf.length; i++) {
    		licInf[i] = tmpLicense[i];
    	}

    	wba = new WkJavaApi.WKBAREA();
    	wba.flCtrl = 257L;
    	wba.flSelCtrl = 256L;
    	wba.ulSelectCode = 0x1;
    	wba.pvCtrl = null;

    	pi = new WkJavaApi.pInt();

    	// The returned array is the same one handed to WkbCrypt2, so the result is whatever that
    	// call leaves in licInf.
    	ret = WkJavaApi.WkbCrypt2(wibuKeySession, 256L, licInf, wba, pi);
    	if (ret == 0) {
    		throw new BKError("解密加狗数据时失败");
    	}

    	license = licInf;
    	return license;
    }

	/**
	 * 根据 {@link ObjectPair14} 组装统一的 Dongle 序列号字符串。
	 * <p>
	 * 序列号格式为：{@code usMask-ulSerial}，例如：{@code 10-10431250}。
	 *
	 * @param diskWarpper 包装了 Dongle 序列号信息（WkJavaApi.WKBSERIAL）的对象
	 * @return 统一格式的 Dongle 序列号字符串
	 */
	public static String buildSerialKey(ObjectPair14 diskWarpper) {
		// Casts the pair's second element to WKBSERIAL, so any other type there throws
		// ClassCastException.
		StringBuffer loginIP = new StringBuffer();
		loginIP.append(((WkJavaApi.WKBSERIAL)diskWarpper.second).usMask);
		loginIP.append("-");
		loginIP.append(((WkJavaApi.WKBSERIAL)diskWarpper.second).ulSerial);
		return loginIP.toString();
	}
	
}
