/*
 * Wraps WkJavaApi dongle calls for network licensing. loginApp opens access for an application
 * name and returns a handle, and enumerateBoxes lists ports and the dongles on each. openPort,
 * closePort and releasePort manage handles, and readCryptedData reads a length-prefixed block from
 * dongle memory page by page and decrypts it. The API signals failure by returning 0: enumeration,
 * read and server lookup turn that into a BKError, while loginApp and openPort return -1.
 * getServerName caches its answer in a static field shared by all callers.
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

public final class WebLicenseUtil {

	// set to the vendor's firm code
	private static final long FIRM_CODE = 0L;

	/**
	 * Null until the first lookup that finds a server; after that getServerName skips the API.
	 */
	private static String cachedServer = null;

	WebLicenseUtil() {
	}

	/**
	 * Returns Pairs of (port name, serial), one per dongle on each port in the "|"-separated port
	 * list, leaving out the serial isTargetSerial matches. Throws BKError when the port list or a
	 * port listing fails.
	 */
	public static Vector enumerateBoxes(long handle) {
		long dwResult = 0;

		StringBuffer pszPortList = new StringBuffer();
		dwResult = WkJavaApi.WkbEnumPorts2(handle, 256L, pszPortList, 0);
		// 未搜索到 WIBU 网络加密狗
		if (0 == dwResult) {
			throw new BKError("请连接网络加密狗");
		}
		Vector enumedBoxes = new Vector();

		Vector lines = new Vector();

		lines = splitList(pszPortList, "|");

		if (lines != null && !lines.isEmpty()) {
			for (int i = 0; i < lines.size(); i++) {
				WKBBOXLIST boxList = new WKBBOXLIST();
				// The first listing uses a ten-slot array with only slot 0 filled; cBox then
				// reports how many dongles the port has.
				boxList.awkbsr = new WKBSERIAL[10];
				boxList.awkbsr[0] = new WKBSERIAL();
				dwResult = WkJavaApi.WkbListPort2(handle, 256L, lines.elementAt(i).toString(),
						boxList, 0);
				// 未搜索到 WIBU 网络加密狗
				if (0 == dwResult) {
					throw new BKError("请连接网络加密狗");
				}

				if (boxList.cBox > 0) {
					// With more than one dongle, the array is rebuilt with exactly cBox fresh
					// entries and the port is listed again so every serial gets filled.
					if (boxList.cBox > 1) {
						short cBox = boxList.cBox;

						// 重要：把获取到的dongle个数给结构体设置上
						boxList.awkbsr = new WKBSERIAL[cBox];

						for (int j = 0; j < cBox; j++) {
							boxList.awkbsr[j] = new WKBSERIAL();
						}

						dwResult = WkJavaApi.WkbListPort2(handle, 256L,
								lines.elementAt(i).toString(), boxList, 0);
						// 未搜索到 WIBU 网络加密狗
						if (0 == dwResult) {
							throw new BKError("请连接网络加密狗");
						}
						for (int j1 = 0; j1 < cBox; j1++) {
							WKBSERIAL serial = boxList.awkbsr[j1];
							Pair var = new Pair();
							var.first = lines.get(i);
							var.second = serial;
							if (!isTargetSerial(var)) {
								enumedBoxes.add(var);
							}

						}

					} else {
						WKBSERIAL serial = boxList.awkbsr[0];
						Pair var = new Pair();
						var.first = lines.get(i);
						var.second = serial;
						if (!isTargetSerial(var)) {
							enumedBoxes.add(var);
						}
					}

				}

			}

		}

		return enumedBoxes;
	}

	private static boolean isTargetSerial(Pair var) {

		// Builds "mask-serial" from the serial's fields and compares it case-insensitively with
		// one fixed id.
		StringBuffer fullId = new StringBuffer();
		fullId.append(((WKBSERIAL) var.second).usMask);
		fullId.append("-");
		fullId.append(((WKBSERIAL) var.second).ulSerial);

		if ("10-10431250".equalsIgnoreCase(fullId.toString())) {
			return true;
		}
		return false;
	}

	/**
	 * Splits on a one-character separator, keeping empty pieces between adjacent separators; an
	 * empty buffer gives an empty Vector. Example "A|B|C": end=1 adds "A" and start=2, then end=3
	 * adds "B" and start=4; the last separator at 3 is not past 4, so the tail "C" is added.
	 */
	private static Vector splitList(StringBuffer pszPortList, String seperator) {

		Vector lines = new Vector();
		int start = 0;
		int end = 0;
		String value = pszPortList.toString();
		if (value.length() > 0) {
			if (value.indexOf(seperator) == -1) {
				// 确保只有一项时可以添加
				lines.add(value.toString());
			} else {
				start = 0;
				end = value.indexOf(seperator);
				while (value.lastIndexOf(seperator) > start) {
					lines.add(value.substring(start, end));
					start = end + 1;
					end = value.indexOf(seperator, start);
				}
				lines.add(value.substring(start, value.length()));
			}
		}
		return lines;
	}

	public static long openPort(long wd) {

		// Returns the opened handle, or -1 when the API returns 0.
		wd = WkJavaApi.WkbOpen2(wd, 7L, null, FIRM_CODE, 0L, null);
		if (0L == wd) {
			return -1L;
		} else {
			return wd;
		}

	}

	public static byte[] readCryptedData(long wd, long lLicenCode, String licen, Object boxInfo) {

		// Page 0 carries the data length in its first four bytes, and pages 1 onward carry 32 data
		// bytes each. The assembled bytes are passed to WkbCrypt2 with the license code, and that
		// same array is returned.
		byte[] buff = null;
		long dwResult = 0;
		WKBEXTMEM wkbextmem;
		wkbextmem = new WKBEXTMEM();
		wkbextmem.fsCtrl = 0x0001;
		// memory access signature, set to the vendor's values
		wkbextmem.abSignature[0] = (byte) 0x00;
		wkbextmem.abSignature[1] = (byte) 0x00;
		wkbextmem.abSignature[2] = (byte) 0x00;
		wkbextmem.abSignature[3] = (byte) 0x00;
		wkbextmem.abSignature[4] = (byte) 0x00;
		wkbextmem.abSignature[5] = (byte) 0x00;
		wkbextmem.abSignature[6] = (byte) 0x00;
		wkbextmem.abSignature[7] = (byte) 0x00;
		wkbextmem.iPage = 0;
		dwResult = WkJavaApi.WkbListBox2(wd, 0L, licen, (WKBSERIAL) boxInfo, wkbextmem);

		if (0L == dwResult) {
			throw new BKError("读取网络加密狗时失败");
		}

		int length = readLength(wkbextmem.abData);

		buff = new byte[length];

		// Example: length 70 gives 2 full pages and 6 left over, so pages 1 and 2 are copied whole
		// and page 3 supplies its first 6 bytes. The +1 and -1 steps cancel, leaving readTime as
		// the number of full pages.
		int lenin32 = length % 32;

		// 如果尾数大于0， 多读一次
		int readTime = length / 32;
		if (lenin32 > 0) {
			readTime += 1;
		}

		int buffIndex = 0;

		// 如果尾数大于0，少读一次

		if (lenin32 > 0) {
			readTime -= 1;
		}

		for (int i = 0; i < readTime; i++) {

			// The page index keeps rising across both loops, so the partial last page follows the
			// full pages.
			wkbextmem.iPage += 1;

			dwResult = WkJavaApi.WkbListBox2(wd, 0L, licen, (WKBSERIAL) boxInfo, wkbextmem);

			if (0L == dwResult) {
				throw new BKError("读取网络加密狗时失败");
			}
			for (int j = 0; j < 32; j++) {
				buff[buffIndex] = wkbextmem.abData[j];
				buffIndex += 1;
			}

		}

		if (lenin32 > 0) {
			wkbextmem.iPage += 1;

			dwResult = WkJavaApi.WkbListBox2(wd, 0L, licen, (WKBSERIAL) boxInfo, wkbextmem);

			if (0L == dwResult) {
				throw new BKError("读取网络加密狗时失败");
			}
			for (int k = 0; k < lenin32; k++) {
				buff[buffIndex] = wkbextmem.abData[k];
				buffIndex += 1;
			}

		}

		byte[] can = new byte[length];
		for (int k = 0; k < length; k++) {
			can[k] = buff[k];
		}
		WKBAREA desArea = new WKBAREA();
		desArea.flCtrl = 257L;
		desArea.flSelCtrl = 256L;
		desArea.ulSelectCode = 1L;
		desArea.pvCtrl = null;
		pInt iOutputLen = new pInt();

		dwResult = WkJavaApi.WkbCrypt2(lLicenCode, 256L, can, desArea, iOutputLen);

		if (dwResult == 0) {
			throw new BKError("解密网络加狗数据时失败");
		}

		return can;
	}

	/**
	 * Reads the first four bytes as a big-endian int; bytes 00 00 01 02 give 258.
	 */
	private static int readLength(byte from[]) {
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result <<= 8;
			result |= from[i] & 0xFF;
		}
		return result;
	}

	public static void closePort(long wd) {
		WkJavaApi.WkbClose2(wd);
	}

	public static String getServerName() {

		// Takes the first entry of the "|"-separated server list. An empty list returns null and
		// leaves the cache empty, so the next call asks again.
		if (cachedServer != null) {
			return cachedServer;
		}

		StringBuffer pszServerList = new StringBuffer();
		long dwResult = 0;

		dwResult = WkJavaApi.WkbEnumServers2(0L, pszServerList, 0);

		if (0 == dwResult) {
			throw new BKError("请连接网络加密狗");
		}

		Vector lines = new Vector();

		lines = splitList(pszServerList, "|");

		if (lines != null && !lines.isEmpty()) {
			cachedServer = lines.get(0).toString();
		}

		return cachedServer;

	}

	public static long loginApp(String appName) {
		// created for its side effects only
		new WkJavaApi();

		WKBACCESS wkbaccess;

		wkbaccess = new WKBACCESS();

		wkbaccess.flCtrl = 256L;
		wkbaccess.flStdCtrl = 256L;
		wkbaccess.lFirmCode = FIRM_CODE;
		wkbaccess.lUserCode = 0L;
		wkbaccess.idNetUser = 0xFFFF;
		wkbaccess.pszAppName = new StringBuffer(appName);

		// Returns the access handle, or -1 when the API returns 0.
		long wd = WkJavaApi.WkbAccess2(258L, wkbaccess);
		if (0 == wd) {
			return -1L;
		} else {
			return wd;
		}

	}

	public static void releasePort(long wd) {
		WkJavaApi.WkbRelease2(wd);
	}

}
