/*
 * Wraps the WkJavaApi native calls that find a network dongle and read a decrypted data block from
 * it. A caller finds a server with getServerAddress, opens a session on it with openAccess and
 * opens a port with openPort. It can then read from a box with readEncryptedBlock, and afterwards
 * closes the port and releases the session. listDongles yields pairs of a port string and a
 * WKBSERIAL, the same two values readEncryptedBlock takes for a box. Failed native calls surface
 * as BKError, except in the two open methods, which return -1.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

public final class DongleUtil4 {
	/**
	 * The first server name returned by WkbEnumServers2, kept for the life of the class. It stays
	 * null when the enumeration yields nothing, so the next call enumerates again.
	 */
	private static String cachedServer = null;

	DongleUtil4() {
	}

	/**
	 * Enumerates the ports, lists each port's boxes and returns one ObjectPair per box, with the
	 * port string as first and the box's WKBSERIAL as second. The box that isExcludedDevice
	 * matches is left out, and a port with zero boxes adds nothing. Any failed enumeration or
	 * listing throws BKError.
	 */
	public static Vector listDongles(long handle) {
		StringBuffer buffer = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumPorts2(handle, 256L, buffer, 0)) {
			throw new BKError("请连接网络加密狗");
		}

		Vector dongles = new Vector();
		Vector ports = new Vector();
		ports = splitByDelimiter(buffer, "|");

		for (int i = 0; i < ports.size(); ++i) {
			WkJavaApi.WKBBOXLIST boxList = new WkJavaApi.WKBBOXLIST();
			// Only slot 0 is allocated, which is enough for the single-box case; cBox then tells
			// whether a second, larger listing is needed.
			boxList.awkbsr = new WkJavaApi.WKBSERIAL[10];
			boxList.awkbsr[0] = new WkJavaApi.WKBSERIAL();
			if (0 == WkJavaApi.WkbListPort2(handle, 256L, ports.elementAt(i).toString(), boxList, 0)) {
				throw new BKError("请连接网络加密狗");
			}

			if (boxList.cBox > 0) {
				if (boxList.cBox > 1) {
					// more than one box on the port: list again with room for all of them
					int j = boxList.cBox;
					boxList.awkbsr = new WkJavaApi.WKBSERIAL[j];

					for (int k = 0; k < j; ++k) {
						boxList.awkbsr[k] = new WkJavaApi.WKBSERIAL();
					}

					if (0 == WkJavaApi.WkbListPort2(handle, 256L, ports.elementAt(i).toString(), boxList, 0)) {
						throw new BKError("请连接网络加密狗");
					}

					for (int k = 0; k < j; ++k) {
						ObjectPair dongleInfo;
						(dongleInfo = new ObjectPair()).first = ports.get(i);
						dongleInfo.second = boxList.awkbsr[k];
						if (!isExcludedDevice(dongleInfo)) {
							dongles.add(dongleInfo);
						}
					}
				} else {
					ObjectPair dongleInfo;
					(dongleInfo = new ObjectPair()).first = ports.get(i);
					dongleInfo.second = boxList.awkbsr[0];
					if (!isExcludedDevice(dongleInfo)) {
						dongles.add(dongleInfo);
					}
				}
			}
		}

		return dongles;
	}

	// true for the one dongle identified by mask and serial "10-10431250"
	private static boolean isExcludedDevice(ObjectPair dongleInfo) {
		StringBuffer deviceId;
		(deviceId = new StringBuffer()).append(((WkJavaApi.WKBSERIAL) dongleInfo.second).usMask);
		deviceId.append("-");
		deviceId.append(((WkJavaApi.WKBSERIAL) dongleInfo.second).ulSerial);
		if ("10-10431250".equalsIgnoreCase(deviceId.toString())) {
			return true;
		}

		return false;
	}

	/**
	 * Splits on a one-character delimiter, since the scan resumes one position past each match.
	 * For "A|B|C" the loop adds "A" and "B" and the tail adds "C". An empty buffer gives an empty
	 * Vector, and a trailing delimiter gives an empty last element.
	 */
	private static Vector splitByDelimiter(StringBuffer buffer, String delimiter) {
		Vector parts = new Vector();
		String text = buffer.toString();
		if (text.length() > 0) {
			if (text.indexOf(delimiter) == -1) {
				parts.add(text.toString());
			} else {
				int i = 0;
				int j = text.indexOf(delimiter);

				while (text.lastIndexOf(delimiter) > i) {
					parts.add(text.substring(i, j));
					i = j + 1;
					j = text.indexOf(delimiter, i);
				}

				parts.add(text.substring(i, text.length()));
			}
		}

		return parts;
	}

	public static long openPort(long lInst) {
		long lPort = 0L;
		// A zero handle from the native open call is turned into -1, so callers must test for -1,
		// not 0.
		lPort = WkJavaApi.WkbOpen2(lInst, 7L, null, 251357L, 0L, null);
		if (0L == lPort) {
			lPort = -1L;
		}

		return lPort;
	}

	public static byte[] readEncryptedBlock(long lInst, long lPort, String lpszPortString, Object boxData) {
		WkJavaApi.WKBEXTMEM bExtMem = new WkJavaApi.WKBEXTMEM();
		bExtMem.fsCtrl = 1;
		bExtMem.abSignature[0] = -25;
		bExtMem.abSignature[1] = 113;
		bExtMem.abSignature[2] = -56;
		bExtMem.abSignature[3] = 25;
		bExtMem.abSignature[4] = -30;
		bExtMem.abSignature[5] = 12;
		bExtMem.abSignature[6] = -126;
		bExtMem.abSignature[7] = 47;
		bExtMem.iPage = 0;
		// page 0 holds the data length; the data follows in pages of 32 bytes
		if (0L == WkJavaApi.WkbListBox2(lInst, 0L, lpszPortString, (WkJavaApi.WKBSERIAL) boxData, bExtMem)) {
			throw new BKError("读取网络加密狗时失败");
		}

		// The first four bytes of page 0 are read big-endian as the byte count.
		int sourceDataLength = bytesToInt(bExtMem.abData);
		byte[] sourceData = new byte[sourceDataLength];
		// blockCount is the number of bytes in a final partial page, and pageCount is the number
		// of pages to read. For 70 bytes, blockCount is 6 and pageCount is 3, so two full pages of
		// 32 bytes and then 6 bytes of a third fill the array exactly.
		int blockCount = sourceDataLength % 32;
		int pageCount = sourceDataLength / 32;
		if (blockCount > 0) {
			++pageCount;
		}

		int start2 = 0;
		int offset = pageCount;
		if (blockCount > 0) {
			offset = pageCount - 1;
		}

		// iPage is raised before each read, so the data pages start at 1, after the length page.
		for (int i = 0; i < offset; ++i) {
			++bExtMem.iPage;
			if (0L == WkJavaApi.WkbListBox2(lInst, 0L, lpszPortString, (WkJavaApi.WKBSERIAL) boxData, bExtMem)) {
				throw new BKError("读取网络加密狗时失败");
			}

			for (int j = 0; j < 32; ++j) {
				sourceData[start2++] = bExtMem.abData[j];
			}
		}

		if (blockCount > 0) {
			++bExtMem.iPage;
			if (0L == WkJavaApi.WkbListBox2(lInst, 0L, lpszPortString, (WkJavaApi.WKBSERIAL) boxData, bExtMem)) {
				throw new BKError("读取网络加密狗时失败");
			}

			for (int k = 0; k < blockCount; ++k) {
				sourceData[start2++] = bExtMem.abData[k];
			}
		}

		byte[] data2 = new byte[sourceDataLength];

		for (int l = 0; l < sourceDataLength; ++l) {
			data2[l] = sourceData[l];
		}

		WkJavaApi.WKBAREA area = new WkJavaApi.WKBAREA();
		area.flCtrl = 257L;
		area.flSelCtrl = 256L;
		area.ulSelectCode = 1L;
		area.pvCtrl = null;
		// The decrypt call uses the port handle from openPort, not the session handle used for the
		// listings, and works on data2, which is returned on success.
		if (WkJavaApi.WkbCrypt2(lPort, 256L, data2, area, new WkJavaApi.pInt()) == 0) {
			throw new BKError("解密网络加狗数据时失败");
		} else {
			return data2;
		}
	}

	private static int bytesToInt(byte[] value) {
		int result = 0;

		for (int i = 0; i < 4; ++i) {
			result = result << 8 | value[i] & 255;
		}

		return result;
	}

	public static void closePort(long lPort) {
		WkJavaApi.WkbClose2(lPort);
	}

	public static String getServerAddress() {
		if (cachedServer != null) {
			return cachedServer;
		} else {
			StringBuffer buffer = new StringBuffer();
			if (0 == WkJavaApi.WkbEnumServers2(0L, buffer, 0)) {
				throw new BKError("请连接网络加密狗");
			}

			Vector servers = new Vector();
			servers = splitByDelimiter(buffer, "|");
			if (servers != null && !servers.isEmpty()) {
				cachedServer = servers.get(0).toString();
			}

			return cachedServer;
		}
	}

	public static long openAccess(String serverAddress) {
		WkJavaApi wkJavaApi = new WkJavaApi();
		WkJavaApi.WKBACCESS bAccess = new WkJavaApi.WKBACCESS();
		bAccess.flCtrl = 256L;
		bAccess.flStdCtrl = 256L;
		bAccess.lFirmCode = 251357L;
		bAccess.lUserCode = 0L;
		bAccess.idNetUser = 65535;
		bAccess.pszAppName = new StringBuffer(serverAddress);
		long lInst = 0L;
		// A zero handle from WkbAccess2 becomes -1, as in openPort.
		lInst = WkJavaApi.WkbAccess2(258L, bAccess);
		if (0L == lInst) {
			lInst = -1L;
		}

		return lInst;
	}

	public static void releaseSession(long lInst) {
		WkJavaApi.WkbRelease2(lInst);
	}
}
