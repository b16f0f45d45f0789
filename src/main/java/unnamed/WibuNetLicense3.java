/*
 * Wraps WkJavaApi calls for network license boxes. It finds a box server, lists the boxes on each
 * port, opens, accesses and frees handles, and reads and decrypts data stored in a box's extended
 * memory. readEncryptedData needs both a handle and a box handle, such as those returned by
 * openHandle and accessBox. openHandle and accessBox return -1 when the API returns 0; most other
 * failures throw BKError. The server name is cached in a static field shared by every caller.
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

public final class WibuNetLicense3 {

	/**
	 * Set to the first server found. It stays null if none is found, so the next call queries
	 * again.
	 */
	private static String serverName = null;

	WibuNetLicense3() {
	}

	/**
	 * The port list is split on "|", and each port is queried with room for ten serials but only
	 * the first one created. If a port reports more than one box, the array is rebuilt to the
	 * exact count and queried again. Each serial is paired with its port name in a Pair4, with
	 * first as the port and second as the WKBSERIAL. Any failed query throws.
	 */
	public static Vector listAvailableBoxes(long lHandle) {
		StringBuffer buffer = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumPorts2(lHandle, 256, buffer, 0))
			throw new BKError("请连接网络加密狗");
		Vector result = new Vector();
		Vector tmpVct = new Vector();
		// 看看有几个网络狗，是否在网络上
		Vector vct = splitList(buffer, "|");
		WkJavaApi.WKBBOXLIST boxlist = null;
		for (int i = 0; i < vct.size(); i++) {
			boxlist = new WkJavaApi.WKBBOXLIST();
			boxlist.awkbsr = new WkJavaApi.WKBSERIAL[10];
			boxlist.awkbsr[0] = new WkJavaApi.WKBSERIAL();
			if (0 == WkJavaApi.WkbListPort2(lHandle, 256, vct.elementAt(i)
					.toString(), boxlist, 0)) {// 再看每一个网络狗的多个序列号
				throw new BKError("请连接网络加密狗");
			}
			if (boxlist.cBox > 0) { // 看看有几个序列号，如果大于0个，则表示有加密狗
				if (boxlist.cBox > 1) {
					// 如果有多个序列号，就再看看具体是什么序列号
					short nCount = boxlist.cBox;
					boxlist.awkbsr = new WkJavaApi.WKBSERIAL[nCount];
					for (int n = 0; n < nCount; n++) {
						boxlist.awkbsr[n] = new WkJavaApi.WKBSERIAL();
					}
					if (0 == WkJavaApi.WkbListPort2(lHandle, 256, vct
							.elementAt(i).toString(), boxlist, 0)) {
						throw new BKError("请连接网络加密狗");
					}
					for (int j = 0; j < nCount; j++) {
						Pair4 pair = new Pair4();
						pair.first = vct.get(i);
						pair.second = boxlist.awkbsr[j];
						if (!isExcludedBox(pair))
							result.add(pair);
					}
				} else {

					Pair4 pair = new Pair4();
					pair.first = vct.get(i);
					pair.second = boxlist.awkbsr[0];
					if (!isExcludedBox(pair))
						result.add(pair);
				}
			}

		}
		return result;
	}

	/**
	 * Builds "mask-serial" from the serial's fields and compares it with one fixed value; a box
	 * that matches is left out of the results.
	 */
	private static boolean isExcludedBox(Pair4 pair) {
		long ulMask;
		long ulSerial;
		WkJavaApi.WKBSERIAL serial;
		serial = (WkJavaApi.WKBSERIAL) pair.second;
		ulMask = serial.usMask;
		ulSerial = serial.ulSerial;
		StringBuffer sb = new StringBuffer();
		sb.append(ulMask);
		sb.append("-");
		sb.append(ulSerial);

		String sSN = sb.toString();
		if ("10-10431250".equalsIgnoreCase(sSN)) {
			return true;
		}
		return false;
	}

	/**
	 * Example with "a|b|c": the loop adds "a" and "b", and the final add takes "c". A buffer
	 * without the delimiter gives one element, an empty buffer gives an empty Vector, and a
	 * trailing delimiter adds a final empty string.
	 */
	private static Vector splitList(StringBuffer buffer, String delim) {
		Vector v = new Vector();
		String sBuffer = buffer.toString();
		if (sBuffer.length() > 0) {
			if (sBuffer.indexOf(delim) == -1)
				v.add(sBuffer.toString());
			else {
				int start = 0;
				int end = 0;
				end = sBuffer.indexOf(delim);
				while (sBuffer.lastIndexOf(delim) > start) {
					v.add(sBuffer.substring(start, end));
					start = end + 1;
					end = sBuffer.indexOf(delim, start);
				}
				v.add(sBuffer.substring(start, sBuffer.length()));
			}
		}
		return v;
	}

	/**
	 * Turns the API's 0 into -1, so callers must test for -1.
	 */
	public static long openHandle(long lHandle) {
		long l = WkJavaApi.WkbOpen2(lHandle, 7, null, 251357L, 0, null);
		if (0 == l) {
			return -1;
		}
		return l;
	}

	/**
	 * Page 0, queried with the signature bytes, holds the data length in its first four bytes. The
	 * data follows 32 bytes per page, starting at page 1. If WkbCrypt2 returns 0 a BKError is
	 * thrown; otherwise the buffer passed to it is returned.
	 */
	public static byte[] readEncryptedData(long lHandle, long lBoxHandle,
			String boxName, Object objSN) {
		WkJavaApi.WKBEXTMEM extmem = new WkJavaApi.WKBEXTMEM();
		extmem.fsCtrl = 1;
		extmem.abSignature[0] = (byte) 0xe7;
		extmem.abSignature[1] = (byte) 0x71;
		extmem.abSignature[2] = (byte) 0xc8;
		extmem.abSignature[3] = (byte) 0x19;
		extmem.abSignature[4] = (byte) 0xe2;
		extmem.abSignature[5] = (byte) 0x0c;
		extmem.abSignature[6] = (byte) 0x82;
		extmem.abSignature[7] = (byte) 0x2f;
		extmem.iPage = 0;
		if (0 == WkJavaApi.WkbListBox2(lHandle, 0, boxName,
				(WkJavaApi.WKBSERIAL) objSN, extmem))
			throw new BKError("读取网络加密狗时失败");
		// 分配内存以保存模块
		// 算法: 每次从网络加密狗只能读32个字节,例如:x个字节,y=x%32
		// 如果y>0,还要加一页,才能不丢失数据
		int x = bytesToInt(extmem.abData);
		byte[] tmp = new byte[x];

		// Example with x = 70: y = 6, wCount = 3 and loopTimes = 2. Pages 1 and 2 give 64 bytes,
		// and page 3 adds only its first 6, for 70 in all.
		int y = (x) % 32;
		int wCount = (x) / 32;
		if (y > 0) {
			wCount = wCount + 1;
		}
		int h = 0;
		int loopTimes = wCount;
		if (y > 0) {
			loopTimes = wCount - 1;
		}
		// read the encrypt data
		for (int i = 0; i < loopTimes; i++) {
			extmem.iPage = extmem.iPage + 1;
			if (0 == WkJavaApi.WkbListBox2(lHandle, 0, boxName,
					(WkJavaApi.WKBSERIAL) objSN, extmem))
				throw new BKError("读取网络加密狗时失败");
			for (int j = 0; j < 32; j++) {
				tmp[h] = extmem.abData[j];
				h++;
			}
		}

		if (y > 0) {
			extmem.iPage = extmem.iPage + 1;
			if (0 == WkJavaApi.WkbListBox2(lHandle, 0, boxName,
					(WkJavaApi.WKBSERIAL) objSN, extmem))
				throw new BKError("读取网络加密狗时失败");
			for (int j = 0; j < y; j++) {
				tmp[h] = extmem.abData[j];
				h++;
			}

		}
		// Same length as tmp, so this copies every byte read.
		byte[] cardKey = new byte[x];
		for (int i = 0; i < cardKey.length; i++) {
			cardKey[i] = tmp[i];
		}
		WkJavaApi.WKBAREA contentArea = new WkJavaApi.WKBAREA();

		contentArea.flCtrl = 257L;
		contentArea.flSelCtrl = 256L;
		contentArea.ulSelectCode = 1L;
		contentArea.pvCtrl = null;
		int n = WkJavaApi.WkbCrypt2(lBoxHandle, 256L,
				cardKey, contentArea, new WkJavaApi.pInt());
		if (n == 0)
			throw new BKError("解密网络加狗数据时失败");
        return cardKey;

	}

	/**
	 * Reads the first four bytes big-endian and ignores the rest; for example {0, 0, 0, 70} gives
	 * 70.
	 */
	private static int bytesToInt(byte[] b) {
		int ret = 0;
		for (int i = 0; i < 4; i++) {
			ret = (ret << 8) | (b[i] & 0xff);
		}
		return ret;
	}

	public static void closeHandle(long lHandle) {
		WkJavaApi.WkbClose2(lHandle);
	}

	/**
	 * Returns the cached name after the first success. It throws if enumeration fails and returns
	 * null if no server is listed.
	 */
	public static String getServerName() {
		if (serverName != null)
			return serverName;
		StringBuffer buffer = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumServers2(0, buffer, 0))
			throw new BKError("请连接网络加密狗");
		Vector result = null;
		// 看看有几个网络狗，是否在网络上
		if ((result = splitList(buffer, "|")) != null && !result.isEmpty()) {
			serverName = result.get(0).toString();
		}
		return serverName;
	}

	/**
	 * Uses the same firm code as openHandle and puts netBoxName in the application-name field. A
	 * result of 0 becomes -1.
	 */
	public static long accessBox(String netBoxName) {
		WkJavaApi wkJavaApi = new WkJavaApi();
		WkJavaApi.WKBACCESS access = new WkJavaApi.WKBACCESS();
		access.flCtrl = 256L;
		access.flStdCtrl = 256L;
		access.lFirmCode = 251357L;
		access.lUserCode = 0;
		access.idNetUser = 0xffff;
		access.pszAppName = new StringBuffer(netBoxName);
		long ret = WkJavaApi.WkbAccess2(258L,
				access);
		if (0 == ret) {
			return -1;
		}
		return ret;
	}

	public static void releaseHandle(long lHandle) {
		WkJavaApi.WkbRelease2(lHandle);
	}
	

}
