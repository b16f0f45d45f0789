/*
 * Works with network license boxes through the native WkJavaApi calls: it finds a server, logs in
 * or opens a session, lists the boxes on each port, reads a paged data block from one box and
 * decrypts it, and releases handles. Failed enumeration, listing, reading or decryption throw
 * BKError, while a failed login or open returns -1 instead. The server name is kept in a static
 * field after the first successful lookup. Handles from login and openSession are released through
 * logout and closeSession.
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

public final class NetLicenseHelper {
	/**
	 * Stays null until getServerName finds at least one server, so lookups are repeated until one
	 * succeeds.
	 */
	private static String cachedServer = null;

	NetLicenseHelper() {
	}


	/**
	 * Returns port and box serial pairs for the boxes on every listed port, leaving out the entry
	 * isExcludedEntry rejects; a port with no boxes adds nothing.
	 */
	public static Vector findLicenses(long sessionHandle) {
		StringBuffer portBuffer = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumPorts2(sessionHandle, 256L, portBuffer, 0)) {
			throw new BKError("请连接网络加密狗");
		}
		Vector result = new Vector();
		new Vector();
		Vector portList = splitList(portBuffer, "|");

		for (int k = 0; k < portList.size(); k++) {
			WkJavaApi.WKBBOXLIST boxList = new WkJavaApi.WKBBOXLIST();
			// The first listing uses a 10-slot array with only slot 0 filled, enough to learn the
			// box count and read a single box.
			boxList.awkbsr = new WkJavaApi.WKBSERIAL[10];
			boxList.awkbsr[0] = new WkJavaApi.WKBSERIAL();
			String portName = portList.elementAt(k).toString();
			if (0 == WkJavaApi.WkbListPort2(sessionHandle, 256L, portName, boxList, 0)) {
				throw new BKError("请连接网络加密狗");
			}

			if (boxList.cBox > 0) {
				// With several boxes the array is rebuilt with exactly cBox filled entries and the
				// port listed again, so for cBox 3 three serials are read and up to three pairs
				// added.
				if (boxList.cBox > 1) {
					short boxCount = boxList.cBox;
					boxList.awkbsr = new WkJavaApi.WKBSERIAL[boxCount];

					int i;
					for (i = 0; i < boxCount; i++) {
						boxList.awkbsr[i] = new WkJavaApi.WKBSERIAL();
					}

					if (0 == WkJavaApi.WkbListPort2(sessionHandle, 256L, portName, boxList, 0)) {
						throw new BKError("请连接网络加密狗");
					}

					for (i = 0; i < boxCount; i++) {
						ObjectPair26 op = new ObjectPair26();
						op.first = portList.get(k);
						op.second = boxList.awkbsr[i];
						if (!isExcludedEntry(op)) {
							result.add(op);
						}
					}
				} else {
					ObjectPair26 op = new ObjectPair26();
					op.first = portList.get(k);
					op.second = boxList.awkbsr[0];
					if (!isExcludedEntry(op)) {
						result.add(op);
					}
				}
			}
		}

		return result;
	}


	/**
	 * True only when the box's mask and serial, joined as "mask-serial", equal this fixed string
	 * ignoring case; that box is then skipped by findLicenses.
	 */
	private static boolean isExcludedEntry(ObjectPair26 entry) {
		StringBuffer sb = new StringBuffer();
		sb.append(((WkJavaApi.WKBSERIAL) entry.second).usMask);
		sb.append("-");
		sb.append(((WkJavaApi.WKBSERIAL) entry.second).ulSerial);
		if ("10-10431250".equalsIgnoreCase(sb.toString())) {
			return true;
		}
		return false;
	}


	/**
	 * Splits on a one-character separator, since start moves one past each match; empty input
	 * gives an empty Vector. For "A|B|C" lastIndex is 3: the loop adds "A" and "B", stops once
	 * start reaches 4, and the tail adds "C".
	 */
	private static Vector splitList(StringBuffer sb, String separator) {
		Vector result = new Vector();
		String str = sb.toString();
		if (str.length() > 0) {
			if (str.indexOf(separator) == -1) {
				result.add(str.toString());
			} else {
				int start = 0;
				int end = str.indexOf(separator);
				int lastIndex = str.lastIndexOf(separator);

				while (lastIndex > start) {
					result.add(str.substring(start, end));
					start = end + 1;
					end = str.indexOf(separator, start);
				}

				result.add(str.substring(start, str.length()));
			}
		}

		return result;
	}


	/**
	 * Opens a session on the given port with fixed option values; a zero handle from the native
	 * call becomes -1.
	 */
	public static long openSession(long port) {
		long id = WkJavaApi.WkbOpen2(port, 7L, null, 251357L, 0L, null);
		if (0L == id) {
			return -1L;
		}
		return id;
	}


	/**
	 * Reads a length-prefixed block from one box and returns it decrypted. Page 0 carries the
	 * length in its first four bytes; data follows in 32-byte pages. For a length of 70, remainder
	 * is 6 and pageCount 3, so two full pages copy 64 bytes and a third copies 6, giving 70.
	 */
	public static byte[] readEncryptedBlock(long portHandle, long sessionHandle, String applicationName, Object serialNumber) {
		WkJavaApi.WKBEXTMEM mem = new WkJavaApi.WKBEXTMEM();
		// iPage starts at 0 so this first read returns the header page holding the length.
		mem.fsCtrl = 1;
		mem.abSignature[0] = 0;
		mem.abSignature[1] = 0;
		mem.abSignature[2] = 0;
		mem.abSignature[3] = 0;
		mem.abSignature[4] = 0;
		mem.abSignature[5] = 0;
		mem.abSignature[6] = 0;
		mem.abSignature[7] = 0;
		mem.iPage = 0;
		if (0L == WkJavaApi.WkbListBox2(portHandle, 0L, applicationName, (WkJavaApi.WKBSERIAL) serialNumber, mem)) {
			throw new BKError("读取网络加密狗时失败");
		}

		// A negative length from the header would make the array allocation throw.
		int dataLength = readInt32(mem.abData);
		byte[] tempBuffer = new byte[dataLength];
		int remainder = dataLength % 32;
		int pageCount = dataLength / 32;
		if (remainder > 0) {
			++pageCount;
		}

		int byteIndex = 0;
		// full 32-byte pages; a trailing partial page is read separately
		int fullPages = pageCount;
		if (remainder > 0) {
			--fullPages;
		}

		int page;
		for (page = 0; page < fullPages; ++page) {
			// iPage is advanced before each read, so data pages start at 1, after the header page.
			++mem.iPage;
			if (0L == WkJavaApi.WkbListBox2(portHandle, 0L, applicationName, (WkJavaApi.WKBSERIAL) serialNumber, mem)) {
				throw new BKError("读取网络加密狗时失败");
			}

			for (int k = 0; k < 32; ++k) {
				tempBuffer[byteIndex] = mem.abData[k];
				++byteIndex;
			}
		}

		if (remainder > 0) {
			++mem.iPage;
			if (0L == WkJavaApi.WkbListBox2(portHandle, 0L, applicationName, (WkJavaApi.WKBSERIAL) serialNumber, mem)) {
				throw new BKError("读取网络加密狗时失败");
			}

			for (page = 0; page < remainder; ++page) {
				tempBuffer[byteIndex] = mem.abData[page];
				++byteIndex;
			}
		}

		byte[] result = new byte[dataLength];
		for (page = 0; page < dataLength; ++page) {
			result[page] = tempBuffer[page];
		}

		WkJavaApi.WKBAREA area = new WkJavaApi.WKBAREA();
		area.flCtrl = 257L;
		area.flSelCtrl = 256L;
		area.ulSelectCode = 1L;
		area.pvCtrl = null;
		// The same array given to WkbCrypt2 is returned, so the caller gets what that call leaves
		// in it; a zero result throws BKError.
		if (WkJavaApi.WkbCrypt2(sessionHandle, 256L, result, area, new WkJavaApi.pInt()) == 0) {
			throw new BKError("解密网络加狗数据时失败");
		}

		return result;
	}


	/**
	 * Reads the first four bytes as a big-endian int, so 00 00 01 02 gives 258; masking with 255
	 * stops negative bytes from sign-extending over higher bits.
	 */
	private static int readInt32(byte[] data) {
		int result = 0;

		for (int k = 0; k < 4; ++k) {
			result <<= 8;
			result |= data[k] & 255;
		}

		return result;
	}


	public static void closeSession(long sessionHandle) {
		WkJavaApi.WkbClose2(sessionHandle);
	}


	/**
	 * Returns the cached name when set; otherwise lists servers, caches the first and returns it,
	 * or returns null when the list comes back empty.
	 */
	public static String getServerName() {
		if (cachedServer != null) {
			return cachedServer;
		}
		StringBuffer serverBuffer = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumServers2(0L, serverBuffer, 0)) {
			throw new BKError("请连接网络加密狗");
		}
		Vector serverList = splitList(serverBuffer, "|");
		if (serverList != null && !serverList.isEmpty()) {
			cachedServer = serverList.get(0).toString();
		}

		return cachedServer;
	}


	/**
	 * Logs in with the given application name and fixed access values; a zero handle from
	 * WkbAccess2 becomes -1.
	 */
	public static long login(String applicationName) {
		new WkJavaApi();
		WkJavaApi.WKBACCESS access = new WkJavaApi.WKBACCESS();
		access.flCtrl = 256L;
		access.flStdCtrl = 256L;
		access.lFirmCode = 251357L;
		access.lUserCode = 0L;
		access.idNetUser = '\uffff';
		access.pszAppName = new StringBuffer(applicationName);
		long handle = WkJavaApi.WkbAccess2(258L, access);
		if (0L == handle) {
			return -1L;
		}
		return handle;
	}


	public static void logout(long sessionHandle) {
		WkJavaApi.WkbRelease2(sessionHandle);
	}
}
