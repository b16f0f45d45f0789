/*
 * Wraps WkJavaApi calls for networked license boxes. openAccess and openHandle return a handle, or
 * -1 on failure. listDevices enumerates ports and the boxes on each, getServerName caches the
 * first enumerated server, and decryptData reads a length-prefixed file from a box page by page
 * and runs it through WkbCrypt2. All state is static, and in the listing, server and decrypt paths
 * an API call that returns 0 becomes a BKError.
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

public final class NetworkLicenseUtil5 {
	/**
	 * Cached after the first enumeration that yields a token; it stays null until then.
	 */
	private static String serverName = null;

	NetworkLicenseUtil5() {
	}

	/**
	 * Returns ObjectPair items holding a port token and a WKBSERIAL, skipping the one blocked
	 * serial. Ports with no boxes add nothing.
	 */
	public static Vector listDevices(long handle) {
		StringBuffer sbDevices1 = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumPorts2(handle, 256L, sbDevices1, 0)) {
			throw new BKError("请连接网络加密狗");
		}
		Vector devices = new Vector();
		Vector sectionInfo = new Vector();

		Vector sections = splitTokens(sbDevices1, "|");
		for (int i = 0; i < sections.size(); i++) {
			// Only slot 0 of the ten-slot array is filled for the first query, which is enough
			// when the port has a single box.
			WKBBOXLIST boxList = new WKBBOXLIST();
			boxList.awkbsr = new WKBSERIAL[10];
			boxList.awkbsr[0] = new WKBSERIAL();

			if (0 == WkJavaApi.WkbListPort2(handle, 256L, sections.elementAt(i).toString(), boxList,
					0)) {
				throw new BKError("请连接网络加密狗");
			}
			if (boxList.cBox > 0) {
				if (boxList.cBox > 1) {
					// more boxes than slots: resize the list and query the port again
					short count = boxList.cBox;
					boxList.awkbsr = new WKBSERIAL[count];
					for (int boxNumber = 0; boxNumber < count; boxNumber++) {
						boxList.awkbsr[boxNumber] = new WKBSERIAL();
					}
					if (0 == WkJavaApi.WkbListPort2(handle, 256L, sections.elementAt(i).toString(),
							boxList, 0)) {
						throw new BKError("请连接网络加密狗");
					}
					for (int boxNumber = 0; boxNumber < count; boxNumber++) {
						WKBSERIAL serial = boxList.awkbsr[boxNumber];
						ObjectPair pair = new ObjectPair();
						pair.first = sections.get(i);
						pair.second = serial;
						if (!isBlockedSerial(pair)) {
							devices.add(pair);
						}
					}
				} else {
					WKBSERIAL serial = boxList.awkbsr[0];
					ObjectPair pair = new ObjectPair();
					pair.first = sections.get(i);
					pair.second = serial;
					if (!isBlockedSerial(pair)) {
						devices.add(pair);
					}
				}
			}
		}
		return devices;
	}

	/**
	 * Builds "mask-serial" text from the serial and compares it, ignoring case, with one fixed
	 * value.
	 */
	private static boolean isBlockedSerial(ObjectPair pair) {
		StringBuffer sbText = new StringBuffer();
		sbText.append(((WKBSERIAL) pair.second).usMask);
		sbText.append("-");
		sbText.append(((WKBSERIAL) pair.second).ulSerial);

		boolean value = "10-10431250".equalsIgnoreCase(sbText.toString()) ? true : false;
		return value;
	}

	/**
	 * For example, "a|b|c" gives a, b and c, and "" gives an empty Vector. Text without the
	 * separator becomes one token, and a trailing separator adds an empty last token.
	 */
	private static Vector splitTokens(StringBuffer source, String char2) {
		Vector tokens = new Vector();
		String str = source.toString();
		int start = 0;
		if (str.length() > 0)
			if (str.indexOf(char2) == -1) {
				tokens.add(str.toString());
			} else {
				int end = str.indexOf(char2);
				while (str.lastIndexOf(char2) > start) {
					tokens.add(str.substring(start, end));
					start = end + 1;
					end = str.indexOf(char2, start);
				}
				tokens.add(str.substring(start, str.length()));
			}
		return tokens;
	}

	public static long openHandle(long accessHandle) {
		// Uses the same firm code as openAccess. Callers must test for -1, not 0.
		long localDevice = WkJavaApi.WkbOpen2(accessHandle, 7L, null, 251357L, 0L, null);
		if (0L == localDevice) {
			return -1L;
		}
		return localDevice;
	}

	/**
	 * Needs an access handle, an opened entity handle and a WKBSERIAL from listDevices. A negative
	 * length from page 0 throws NegativeArraySizeException, and a zero length gives an empty
	 * array.
	 */
	public static byte[] decryptData(long rootAccessHandle, long localEntityHandle, String fileName, Object serial) {
		WKBEXTMEM extmem = new WKBEXTMEM();
		extmem.fsCtrl = 1;
		extmem.abSignature[0] = -25;
		extmem.abSignature[1] = 113;
		extmem.abSignature[2] = -56;
		extmem.abSignature[3] = 25;
		extmem.abSignature[4] = -30;
		extmem.abSignature[5] = 12;
		extmem.abSignature[6] = -126;
		extmem.abSignature[7] = 47;
		extmem.iPage = 0;

		// page 0 holds the data length, the data follows in 32-byte pages
		if (0L == WkJavaApi.WkbListBox2(rootAccessHandle, 0L, fileName, (WKBSERIAL) serial, extmem)) {
			throw new BKError("读取网络加密狗时失败");
		}
		int fileSize = bytesToInt(extmem.abData);
		byte[] fileBytes = new byte[fileSize];

		// For example, 70 bytes gives pageCount 3 and boundary 2, so pages 1 and 2 fill 64 bytes
		// and page 3 supplies the last 6.
		int pageCount = fileSize / 32;
		int pageRemainder = fileSize % 32;
		if (pageRemainder > 0) {
			pageCount++;
		}
		int currentIndex = 0;
		int boundary = pageCount;
		if (pageRemainder > 0) {
			boundary = pageCount - 1;
		}
		for (int pageIndex = 0; pageIndex < boundary; pageIndex++) {
			extmem.iPage += 1;
			if (0L == WkJavaApi.WkbListBox2(rootAccessHandle, 0L, fileName, (WKBSERIAL) serial, extmem)) {
				throw new BKError("读取网络加密狗时失败");
			}

			for (int pos = 0; pos < 32; pos++) {
				fileBytes[currentIndex] = extmem.abData[pos];
				currentIndex++;
			}
		}
		if (pageRemainder > 0) {
			extmem.iPage += 1;
			if (0L == WkJavaApi.WkbListBox2(rootAccessHandle, 0L, fileName, (WKBSERIAL) serial, extmem)) {
				throw new BKError("读取网络加密狗时失败");
			}

			for (int pos = 0; pos < pageRemainder; pos++) {
				fileBytes[currentIndex] = extmem.abData[pos];
				currentIndex++;
			}
		}

		byte[] result = new byte[fileSize];
		for (int pos = 0; pos < fileSize; pos++) {
			result[pos] = fileBytes[pos];
		}

		// result, not fileBytes, goes to WkbCrypt2 and is returned; the length output is not read.
		WKBAREA cipher = new WKBAREA();
		cipher.flCtrl = 257L;
		cipher.flSelCtrl = 256L;
		cipher.ulSelectCode = 1L;
		cipher.pvCtrl = null;
		pInt length = new pInt();

		if (WkJavaApi.WkbCrypt2(localEntityHandle, 256L, result, cipher, length) == 0) {
			throw new BKError("解密网络加狗数据时失败");
		}
		return result;
	}

	// big-endian int from the first four bytes
	private static int bytesToInt(byte[] data) {
		// Masking with 0xFF stops a negative byte from sign-extending. Bytes 00 00 01 02 give 258.
		int header = 0;

		for (int pos = 0; pos < 4; pos++) {
			header = header << 8 | data[pos] & 0xFF;
		}
		return header;
	}

	public static void closeHandle(long accessHandle) {
		WkJavaApi.WkbClose2(accessHandle);
	}

	/**
	 * Returns null, without caching, when enumeration succeeds but yields no token.
	 */
	public static String getServerName() {
		if (serverName != null) {
			return serverName;
		}

		StringBuffer sbServer = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumServers2(0L, sbServer, 0)) {
			throw new BKError("请连接网络加密狗");
		}
		Vector tokenList = splitTokens(sbServer, "|");
		if (tokenList != null && !tokenList.isEmpty()) {
			serverName = tokenList.get(0).toString();
		}
		return serverName;
	}

	/**
	 * The descriptor carries the firm code shared with openHandle, user code 0 and the given
	 * application name. A 0 from WkbAccess2 becomes -1.
	 */
	public static long openAccess(String appName) {
		WkJavaApi wkJavaApi = new WkJavaApi();
		WKBACCESS descriptor = new WKBACCESS();
		descriptor.flCtrl = 256;
		descriptor.flStdCtrl = 256L;
		descriptor.lFirmCode = 251357L;
		descriptor.lUserCode = 0L;
		descriptor.idNetUser = 65535;
		descriptor.pszAppName = new StringBuffer(appName);

		long accessHandle = WkJavaApi.WkbAccess2(258L, descriptor);
		if (0L == accessHandle) {
			return -1L;
		}
		return accessHandle;
	}

	public static void releaseHandle(long accessHandle) {
		WkJavaApi.WkbRelease2(accessHandle);
	}
}
