/*
 * Static helpers over WkJavaApi network key calls. accessLicense opens an access handle, and
 * listPorts uses it to find the boxes on each port. openHandle opens a crypt handle,
 * readEncryptedData reads a box's data and decrypts it, and closeHandle and releaseHandle free the
 * two handles. Failed enumeration or reading throws BKError, while a failed open returns -1.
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

public final class WibuNetLicense2 {
	/**
	 * Set by the first firstServer call that finds a server and never cleared, so later calls skip
	 * enumeration.
	 */
	private static String cachedServer = null;

	WibuNetLicense2() {
	}

	/**
	 * Returns Pair6 entries, each pairing a port name with the WKBSERIAL of one box on that port,
	 * and leaves out boxes that matchesSerial accepts.
	 */
	public static Vector listPorts(long accessHandle) {
		StringBuffer comList = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumPorts2(accessHandle, 0x100L, comList, 0)) {
			throw new BKError("请连接网络加密狗");
		}
		Vector serialNumberMap = new Vector();
		Vector ports = new Vector();
		ports = splitList(comList, "|");
		for (int i = 0; i < ports.size(); i++) {
			WkJavaApi.WKBBOXLIST lpBoxList = new WkJavaApi.WKBBOXLIST();
			lpBoxList.awkbsr = new WkJavaApi.WKBSERIAL[10];
			lpBoxList.awkbsr[0] = new WkJavaApi.WKBSERIAL();
			if (0 == WkJavaApi.WkbListPort2(accessHandle, 0x100L, ports.elementAt(i).toString(),
					lpBoxList, 0)) {
				throw new BKError("请连接网络加密狗");
			} else {
				if (0 < lpBoxList.cBox) {
					// When a port has more than one box, the serial array is rebuilt with exactly
					// cBox entries and the port is listed again so every serial is filled in; a
					// single box is read from slot 0.
					if (1 < lpBoxList.cBox) {
						int boxCount = lpBoxList.cBox;
						lpBoxList.awkbsr = new WkJavaApi.WKBSERIAL[boxCount];
						for (int j = 0; j < boxCount; j++) {
							lpBoxList.awkbsr[j] = new WkJavaApi.WKBSERIAL();
						}
						if (0 == WkJavaApi.WkbListPort2(accessHandle, 0x100L, ports.elementAt(i).toString(), lpBoxList,
								0)) {
							throw new BKError("请连接网络加密狗");
						}
						for (int j = 0; j < boxCount; j++) {
							WkJavaApi.WKBSERIAL sn = lpBoxList.awkbsr[j];
							Pair6 pair = new Pair6();
							pair.first = ports.get(i);
							pair.second = sn;
							if (!matchesSerial(pair)) {
								serialNumberMap.add(pair);
							}
						}
					} else {
						WkJavaApi.WKBSERIAL sn = lpBoxList.awkbsr[0];
						Pair6 pair = new Pair6();
						pair.first = ports.get(i);
						pair.second = sn;
						if (!matchesSerial(pair)) {
							serialNumberMap.add(pair);
						}
					}
				}
			}
		}
		return serialNumberMap;
	}

	/**
	 * Builds mask-serial text from the WKBSERIAL in pair.second and compares it, ignoring case,
	 * with one fixed value.
	 */
	private static boolean matchesSerial(Pair6 pair) {
		Pair6 pair2 = pair;
		StringBuffer sb = new StringBuffer();
		sb.append(((WkJavaApi.WKBSERIAL) pair2.second).usMask);
		sb.append("-");
		sb.append(((WkJavaApi.WKBSERIAL) pair2.second).ulSerial);
		if ("10-10431250".equalsIgnoreCase(sb.toString())) {
			return true;
		}
		return false;
	}

	/**
	 * Splits on a one-character separator: "a|b|c" gives a, b and c, text without the separator
	 * gives one item, and an empty buffer gives an empty Vector.
	 */
	private static Vector splitList(StringBuffer buffer, String separator) {
		Vector list = new Vector();
		String str = buffer.toString();
		if (str.length() > 0) {
			if (str.indexOf(separator) == -1) {
				list.add(str.toString());
			} else {
				int pos = str.indexOf(separator);
				int startPos = 0;
				while (str.lastIndexOf(separator) > startPos) {
					String item = str.substring(startPos, pos);
					list.add(item);
					startPos = pos + 1;
					pos = str.indexOf(separator, startPos);
				}
				list.add(str.substring(startPos, str.length()));
			}
		}
		return list;
	}

	/**
	 * Opens a crypt handle with the same number accessLicense sets as lFirmCode, and turns a 0
	 * result into -1.
	 */
	public static long openHandle(long accessHandle) {
		long cryptHandle = WkJavaApi.WkbOpen2(accessHandle, 7L, null, 251357L, 0L, null);
		if (0L == cryptHandle) {
			return -1L;
		}
		return cryptHandle;
	}

	/**
	 * Reads page 0 first; its first four bytes, read big-endian, give the data length, and each
	 * later page carries 32 bytes.
	 */
	public static byte[] readEncryptedData(long accessHandle, long cryptHandle, String device, Object serial) {
		WkJavaApi.WKBEXTMEM bean = new WkJavaApi.WKBEXTMEM();
		bean.fsCtrl = 1;
		bean.abSignature[0] = (byte) 0xe7;
		bean.abSignature[1] = (byte) 0x71;
		bean.abSignature[2] = (byte) 0xc8;
		bean.abSignature[3] = (byte) 0x19;
		bean.abSignature[4] = (byte) 0xe2;
		bean.abSignature[5] = (byte) 0x0c;
		bean.abSignature[6] = (byte) 0x82;
		bean.abSignature[7] = (byte) 0x2f;
		bean.iPage = 0;
		if (0L == WkJavaApi.WkbListBox2(accessHandle, 0L, device, (WkJavaApi.WKBSERIAL) serial, bean)) {
			throw new BKError("读取网络加密狗时失败");
		}
		int netsize = readBigEndianInt(bean.abData);
		byte[] data = new byte[netsize];
		byte[] netData = data;
		int pageSize = 32;
		// A length of 70 gives a tail of 6, so pageNum becomes 3 and pageCount goes back to 2.
		// That reads two full pages (64 bytes), then 6 bytes from a third page.
		int tailSize = netsize % pageSize;
		int pageNum = netsize / pageSize;
		if (tailSize > 0) {
			pageNum++;

		}
		int pageCount = pageNum;
		if (tailSize > 0) {
			pageCount--;

		}
		int offset = 0;
		for (int i = 0; i < pageCount; i++) {
			bean.iPage++;
			if (0L == WkJavaApi.WkbListBox2(accessHandle, 0L, device, (WkJavaApi.WKBSERIAL) serial, bean)) {
				throw new BKError("读取网络加密狗时失败");
			}
			for (int j = 0; j < pageSize; j++) {
				netData[offset] = bean.abData[j];
				offset++;
			}
		}
		if (tailSize > 0) {
			bean.iPage++;
			if (0L == WkJavaApi.WkbListBox2(accessHandle, 0L, device, (WkJavaApi.WKBSERIAL) serial, bean)) {
				throw new BKError("读取网络加密狗时失败");
			}
			for (int i = 0; i < tailSize; i++) {
				netData[offset] = bean.abData[i];
				offset++;
			}
		}
		// The bytes are copied into a new array, which is handed to WkbCrypt2 and then returned.
		byte[] retBs = new byte[netsize];
		byte[] retbs = retBs;
		for (int i = 0; i < netsize; i++) {
			retbs[i] = netData[i];
		}
		WkJavaApi.WKBAREA area = new WkJavaApi.WKBAREA();
		area.flCtrl = 0x101L;
		area.flSelCtrl = 0x100L;
		area.ulSelectCode = 1L;
		area.pvCtrl = null;
		if (WkJavaApi.WkbCrypt2(cryptHandle, 0x100L, retbs, area, new WkJavaApi.pInt()) == 0) {
			throw new BKError("解密网络加狗数据时失败");
		}
		return retBs;
	}

	/**
	 * Joins the first four bytes high byte first, masking each to 0..255: 00 00 01 02 gives 258.
	 */
	private static int readBigEndianInt(byte[] bytes) {
		int size = 4;
		int netsize = 0;
		for (int j = 0; j < size; j++) {
			int tmp = bytes[j] & 0xff;
			netsize = (netsize << 8) | tmp;
		}
		return netsize;
	}

	public static void closeHandle(long cryptHandle) {
		WkJavaApi.WkbClose2(cryptHandle);
	}

	/**
	 * Enumerates servers as a '|'-separated list and caches the first one. An empty list returns
	 * null and leaves the cache unset, so the next call enumerates again.
	 */
	public static String firstServer() {
		if (cachedServer != null) {
			return cachedServer;
		}
		StringBuffer names = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumServers2(0L, names, 0)) {
			throw new BKError("请连接网络加密狗");
		}
		Vector list = new Vector();
		if ((list = splitList(names, "|")) == null) {
			return null;
		}
		if (list.isEmpty()) {
			return (String) null;
		}
		cachedServer = list.get(0).toString();
		return cachedServer;
	}

	/**
	 * Fills a WKBACCESS with fixed flags and codes, names the application after app, and opens an
	 * access handle, turning 0 into -1.
	 */
	public static long accessLicense(String app) {
		WkJavaApi wkjava = new WkJavaApi();
		WkJavaApi.WKBACCESS lpAccess = new WkJavaApi.WKBACCESS();
		lpAccess.flCtrl = 256L;
		lpAccess.flStdCtrl = 256L;
		lpAccess.lFirmCode = 251357L;
		lpAccess.lUserCode = 0;
		lpAccess.idNetUser = 0xffff;
		lpAccess.pszAppName = new StringBuffer(app);
		long accessHandle = WkJavaApi.WkbAccess2(258L, lpAccess);
		if (0L == accessHandle) {
			return -1;
		}
		return accessHandle;
	}

	public static void releaseHandle(long accessHandle) {
		WkJavaApi.WkbRelease2(accessHandle);
	}
}
