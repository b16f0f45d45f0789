/*
 * Static helpers around the WkJavaApi network dongle calls. loginApplication gets a guid through
 * WkbAccess2 and listBoxes lists the ports and the boxes on each port. openSession opens a handle,
 * and readEncryptedData reads a length-prefixed block from a box's extended memory page by page
 * and passes it to WkbCrypt2. closeSession and releaseContext close the handle and release the
 * guid. Failed enumeration, reading or decryption throws BKError, while failed login or session
 * opening returns -1; the only shared state is the cached server name.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBACCESS;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBBOXLIST;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

/**
 * <p>Title: 网络加密狗操作帮助类 </p>
 * 封装与加密相关操作.
 */
public final class WibuDongleHelper {
	/**
	 * Set only by getServerName after a successful lookup and never reset in this class.
	 */
	private static String serverName = null;

	/**
	 * 防止外部类创建本类实例.
	 */
	WibuDongleHelper() {
		super();
	}

	/**
	 * 取得可用的产品信息列表.
	 * 
	 * @return 返回产品列表.
	 */
	public static Vector listBoxes(long wkbGuid) {
		StringBuffer buffer = new StringBuffer();

		// Ports come back as one '|'-separated string in buffer; a zero return throws BKError.
		if (0 == WkJavaApi.WkbEnumPorts2(wkbGuid,
				256L, buffer, 0)) {
			throw new BKError("\u8bf7\u8fde\u63a5\u7f51\u7edc\u52a0\u5bc6\u72d7");
		}

		Vector vSerailsList = new Vector();

		Vector portList = new Vector();

		portList = WibuDongleHelper.splitList(buffer, "|");

		WKBBOXLIST wkbboxList;
		for (int iCnt = 0; iCnt < portList.size(); iCnt++) {

			wkbboxList = new WKBBOXLIST();
			// The first listing gets an array with only element 0 allocated, which is enough for
			// one box; cBox then reports the real count.
			wkbboxList.awkbsr = new WKBSERIAL[10];
			wkbboxList.awkbsr[0] = new WKBSERIAL();
			if (0 == WkJavaApi.WkbListPort2(wkbGuid,
					256L, portList.elementAt(iCnt)
							.toString(), wkbboxList, 0)) {
				throw new BKError("\u8bf7\u8fde\u63a5\u7f51\u7edc\u52a0\u5bc6\u72d7");
			}

			// A port reporting zero boxes adds nothing to the result.
			if (wkbboxList.cBox > 0) {
				// With more than one box, the array is reallocated to exactly cBox entries and the
				// port is listed again so every serial is filled; cBox 3 leads to a second
				// WkbListPort2 call with three WKBSERIAL slots.
				if (wkbboxList.cBox > 1) {
					int nRealBoxCnt = (int) wkbboxList.cBox;
					wkbboxList.awkbsr = new WKBSERIAL[nRealBoxCnt];
					for (int jCnt = 0; jCnt < nRealBoxCnt; jCnt++) {
						wkbboxList.awkbsr[jCnt] = new WKBSERIAL();
					}
					if (0 == WkJavaApi.WkbListPort2(wkbGuid,
							256L, portList
									.elementAt(iCnt).toString(), wkbboxList, 0)) {
						throw new BKError("\u8bf7\u8fde\u63a5\u7f51\u7edc\u52a0\u5bc6\u72d7");
					}
					for (int nCnt = 0; nCnt < nRealBoxCnt; nCnt++) {
						WKBSERIAL wkbSerial = wkbboxList.awkbsr[nCnt];
						PortSerialPair wbprodList = new PortSerialPair();
						wbprodList.first = portList.get(iCnt);
						wbprodList.second = wkbSerial;
						// An excluded box is skipped without stopping the other boxes on the same
						// port.
						if (isExcludedBox(wbprodList)) {
							continue;
						}
						vSerailsList.add(wbprodList);
					}
				} else {
					WKBSERIAL wkbSerial = wkbboxList.awkbsr[0];
					PortSerialPair wbprodList = new PortSerialPair();
					wbprodList.first = portList.get(iCnt);
					wbprodList.second = wkbSerial;
					if (isExcludedBox(wbprodList)) {
						continue;
					}
					vSerailsList.add(wbprodList);
				}
			}

		}

		// Each entry pairs the port name (first) with its WKBSERIAL (second), matching the port
		// name and serial arguments readEncryptedData takes.
		return vSerailsList;

	}

	private static boolean isExcludedBox(PortSerialPair WBProds) {
		// Builds "usMask-ulSerial" text, so mask 3 and serial 12345 give "3-12345", and compares
		// it case-insensitively to the one excluded pair.
		StringBuffer WBProdSN = new StringBuffer(); // mask-serialNo
		WBProdSN.append(((WKBSERIAL) WBProds.second).usMask);
		WBProdSN.append("-");
		WBProdSN.append(((WKBSERIAL) WBProds.second).ulSerial);

		if ("10-10431250".equalsIgnoreCase(WBProdSN.toString())) {
			return true;
		}

		return false;

	}

	/**
	 * 从buffer中获取端口或BOX列表,并放入vector显示列表.
	 * 
	 * @param buffer 以分隔符连接的列表内容
	 * @param szFlag 分隔符
	 * @return 拆分后的列表
	 */
	private static Vector splitList(StringBuffer buffer, String szFlag) {
		Vector vPortList = new Vector();
		String szBuffer = buffer.toString();
		// An empty buffer gives an empty vector; text without a separator becomes a single
		// element.
		if (szBuffer.length() > 0) {
			if (szBuffer.indexOf(szFlag) == -1) {
				vPortList.add(szBuffer.toString());
			} else {
				int lLastFlagPos = 0;
				int lFirFlagPos = 0;
				lFirFlagPos = szBuffer.indexOf(szFlag);
				// For "A|B|C" the loop adds "A" and "B" and stops once the start passes the last
				// '|'; the line after the loop adds "C".
				while ((szBuffer.lastIndexOf(szFlag) > lLastFlagPos)) {
					String szTemp = szBuffer.substring(lLastFlagPos, lFirFlagPos);
					vPortList.add(szTemp);
					lLastFlagPos = ++lFirFlagPos;
					lFirFlagPos = szBuffer.indexOf(szFlag, lLastFlagPos);
				}
				// The text after the last separator is always added, so "A|" yields "A" and an
				// empty string.
				vPortList.add(szBuffer.substring(lLastFlagPos, szBuffer.length()));

			}
		}
		return vPortList;
	}

	/**
	 * 打开一个加密狗会话.
	 * 
	 * @param wkbGuid
	 * @return long 新会话ID.
	 */
	public static long openSession(long wkbGuid) {
		long wkbCryHandle;
		wkbCryHandle = WkJavaApi.WkbOpen2(wkbGuid,
				7L, null, 251357L, 0L,
				null);
		// WkbOpen2 signals failure with 0, which is mapped to -1 here.
		if (0 == wkbCryHandle) {
			return -1;
		}
		return wkbCryHandle;
	}

	/**
	 * 读取加密数据.
	 * 
	 * @param wkbGuid
	 * @param wkbCryHandle
	 * @param wkbPortName
	 * @param SerialID
	 * @return byte[]
	 */
	public static byte[] readEncryptedData(long wkbGuid, long wkbCryHandle,
			String wkbPortName, Object SerialID) {
		int nPageCnt;
		int j = 0;
		WKBEXTMEM WKBExtMem = new WKBEXTMEM();
		WKBExtMem.fsCtrl = 0x1;
		// 扩展内存访问签名(占位值)
		WKBExtMem.abSignature[0] = (byte) 0x00;
		WKBExtMem.abSignature[1] = (byte) 0x00;
		WKBExtMem.abSignature[2] = (byte) 0x00;
		WKBExtMem.abSignature[3] = (byte) 0x00;
		WKBExtMem.abSignature[4] = (byte) 0x00;
		WKBExtMem.abSignature[5] = (byte) 0x00;
		WKBExtMem.abSignature[6] = (byte) 0x00;
		WKBExtMem.abSignature[7] = (byte) 0x00;
		WKBExtMem.iPage = 0;

		int nLength;
		// Page 0 is read first; its first four bytes hold the data length as a big-endian int.
		if (0 == WkJavaApi.WkbListBox2(wkbGuid, 0L, wkbPortName, (WKBSERIAL) SerialID,
				WKBExtMem)) {
			throw new BKError("\u8bfb\u53d6\u7f51\u7edc\u52a0\u5bc6\u72d7\u65f6\u5931\u8d25");
		} else {
			nLength = WibuDongleHelper.readBigEndianInt(WKBExtMem.abData);
		}

		byte[] abDataBegin = new byte[nLength];

		// The two adjustments below cancel out, leaving nPageCnt as the count of full 32-byte
		// pages: nLength 70 gives two full pages for bytes 0–63 and lRestBytes 6 read from a third
		// page into bytes 64–69.
		int lRestBytes = nLength % 32;
		nPageCnt = nLength / 32;

		if (lRestBytes > 0) {
			nPageCnt++;
		}
		if (lRestBytes > 0) {
			nPageCnt = nPageCnt - 1;
		}
		for (int i = 0; i < nPageCnt; i++) {
			// iPage is advanced before each read, so data pages start at 1, after the length page.
			WKBExtMem.iPage = WKBExtMem.iPage + 1;
			if (0 == WkJavaApi.WkbListBox2(wkbGuid, 0L, wkbPortName,
					(WKBSERIAL) SerialID, WKBExtMem)) {
				throw new BKError("\u8bfb\u53d6\u7f51\u7edc\u52a0\u5bc6\u72d7\u65f6\u5931\u8d25");
			}

			for (j = 0; j < 32; j++) {
				abDataBegin[i * 32 + j] = WKBExtMem.abData[j];
			}
		}
		if (lRestBytes > 0) {
			WKBExtMem.iPage = WKBExtMem.iPage + 1;
			if (0 == WkJavaApi.WkbListBox2(wkbGuid, 0L, wkbPortName,
					(WKBSERIAL) SerialID, WKBExtMem)) {
				throw new BKError("\u8bfb\u53d6\u7f51\u7edc\u52a0\u5bc6\u72d7\u65f6\u5931\u8d25");
			}

			for (int n = 0; n < lRestBytes; n++) {
				// j is 32 here whenever a full page was read, making the offset 32 * nPageCnt;
				// with no full pages j is still 0 and the remaining bytes start at index 0.
				abDataBegin[j * nPageCnt + n] = WKBExtMem.abData[n];
			}
		}

		byte[] abData = new byte[nLength];
		for (int iCntByte = 0; iCntByte < nLength; iCntByte++) {
			abData[iCntByte] = abDataBegin[iCntByte];
		}

		WKBAREA pWkbArea = new WKBAREA();
		pWkbArea.flCtrl = 0x100 | 0x01;
		pWkbArea.flSelCtrl = 0x100;
		pWkbArea.ulSelectCode = 1;
		pWkbArea.pvCtrl = null;
		pInt plOut = new pInt();

		// abData is handed to WkbCrypt2 and the same array is returned; a zero result throws
		// BKError.
		int iRetCode = WkJavaApi.WkbCrypt2(wkbCryHandle, 0x100, abData,
				pWkbArea, plOut);

		if (iRetCode == 0) {
			throw new BKError("\u89e3\u5bc6\u7f51\u7edc\u52a0\u72d7\u6570\u636e\u65f6\u5931\u8d25");
		}

		return abData;

	}
	private static int readBigEndianInt(byte[] data) {
		// Packs the first four bytes most significant first, so 0x00 0x00 0x01 0x02 gives 258; the
		// & 0xFF keeps a negative byte's sign extension from setting higher bits.
		int temp = 0x00;
		for (int i = 0; i < 4; i++) {
			temp <<= 8;
			temp |= (int) data[i] & 0xFF;
		}
		return temp;
	}

	/**
	 * 关闭会话.
	 * 
	 * @param wkbCryHandle
	 */
	public static void closeSession(long wkbCryHandle) {
		WkJavaApi.WkbClose2(wkbCryHandle);

	}
	/**
	 * 取得服务器名称.
	 * 
	 * @return 有返回字符串,否则返回null.
	 */
	public static String getServerName() {
		// Answers from the cache after the first non-null result; an empty enumeration leaves it
		// null, so the next call enumerates again.
		if (serverName != null) {
			return serverName;
		}
		StringBuffer buffer = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumServers2(0L, buffer, 0)) {
			throw new BKError("\u8bf7\u8fde\u63a5\u7f51\u7edc\u52a0\u5bc6\u72d7");
		} 

		Vector localList = null;
		localList = WibuDongleHelper.splitList(buffer, "|");
		if (localList != null && !localList.isEmpty()) {
			// Only the first listed server is kept.
			serverName = localList.get(0).toString();
		}
		return serverName;
	}
	/**
	 * 登录加密狗（固定）
	 * 
	 * @return 登录句柄,失败返回-1
	 */
	public static long loginApplication(String appname) {
		long WkbGUID;
		WkbGUID = -1;
		new WkJavaApi();
		WKBACCESS WkbUserData;
		WkbUserData = new WKBACCESS();
		WkbUserData.flCtrl = 256L;
		WkbUserData.flStdCtrl = 256L;
		WkbUserData.lFirmCode = 251357L;
		WkbUserData.lUserCode = 0x0;
		WkbUserData.idNetUser = 0xffff;
		StringBuffer appName = new StringBuffer(appname);
		WkbUserData.pszAppName = appName;
		WkbGUID = WkJavaApi.WkbAccess2(258L, WkbUserData);
		// A zero guid from WkbAccess2 is reported as -1, the same failure value openSession uses.
		if (0 == WkbGUID) {
			return -1;
		}
		return WkbGUID;
	}
	/**
	 * 释放加密狗会话
	 * 
	 * @param WkbGUID
	 */
	public static void releaseContext(long WkbGUID) {
		WkJavaApi.WkbRelease2(WkbGUID);
	}
}
