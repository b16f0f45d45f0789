/*
 * Static helpers over the WkJavaApi native calls for network protection boxes: get an access
 * handle, list the boxes on each port, open a crypt handle, read a box's extended memory page by
 * page and decrypt it, then close and release the handles. The native calls report failure by
 * returning 0, which these helpers turn into a BKError or a -1 handle. Port and server lists
 * arrive as '|'-separated text and are split by splitString, and the first server name found is
 * cached in a static field.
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

public final class NetworkLicenseUtil2 {
	NetworkLicenseUtil2() {
	}

	/**
	 * Returns a Vector of ObjectPair14 whose first is the port name and second the WKBSERIAL of
	 * one box on that port, leaving out the entry isExcludedEntry rejects. Each port is queried
	 * once with a ten-slot array whose first slot is filled; when it reports more than one box it
	 * is queried again with an array sized exactly to cBox. A 0 return from any enumeration call
	 * aborts with BKError, and ports reporting no boxes add nothing.
	 */
	public static Vector listLicenses(long nWinHandle) {
		StringBuffer ports = new StringBuffer();
		int tmpa = WkJavaApi.WkbEnumPorts2(nWinHandle, 256L, ports, 0);
		if(0 == tmpa) {
			throw new BKError("请连接网络加密狗");
		} else {
			Vector result = new Vector();
			Vector readkeyinfo = new Vector();
			readkeyinfo = splitString(ports, "|");

			for(int i = 0; i < readkeyinfo.size(); ++i) {
				WkJavaApi.WKBBOXLIST boxList;
				(boxList = new WkJavaApi.WKBBOXLIST()).awkbsr = new WkJavaApi.WKBSERIAL[10];
				boxList.awkbsr[0] = new WkJavaApi.WKBSERIAL();
				tmpa = WkJavaApi.WkbListPort2(nWinHandle, 256L, readkeyinfo.elementAt(i).toString(), boxList, 0);
				if(0 == tmpa) {
					throw new BKError("请连接网络加密狗");
				}

				if(boxList.cBox > 0) {
					int j;
					if(boxList.cBox > 1) {
						short boxCount = boxList.cBox;
						// One fresh WKBSERIAL per reported box is created so the second query has
						// a slot to fill for each.
						boxList.awkbsr = new WkJavaApi.WKBSERIAL[boxCount];

						for(j = 0; j < boxCount; ++j) {
							boxList.awkbsr[j] = new WkJavaApi.WKBSERIAL();
						}

						tmpa = WkJavaApi.WkbListPort2(nWinHandle, 256L, readkeyinfo.elementAt(i).toString(), boxList, 0);
						if(0 == tmpa) {
							throw new BKError("请连接网络加密狗");
						}

						for(j = 0; j < boxCount; ++j) {
							WkJavaApi.WKBSERIAL serial = boxList.awkbsr[j];
							Object port = readkeyinfo.get(i);
							ObjectPair14 pair;
							(pair = new ObjectPair14()).first = port;
							pair.second = serial;
							if(!isExcludedEntry(pair)) {
								result.add(pair);
							}
						}
					} else {
						// A single box is already in slot 0 from the first query, so no second
						// call is made.
						WkJavaApi.WKBSERIAL serial = boxList.awkbsr[0];
						Object port = readkeyinfo.get(i);
						ObjectPair14 pair;
						(pair = new ObjectPair14()).first = port;
						pair.second = serial;
						if(!isExcludedEntry(pair)) {
							result.add(pair);
						}
					}
				}
			}

			return result;
		}
	}

	/**
	 * Builds a key of the serial's mask and number joined by a hyphen and compares it, ignoring
	 * case, with one fixed key; only a box matching that key is left out of the list.
	 */
	private static boolean isExcludedEntry(ObjectPair14 entry) {
		ObjectPair14 pair = entry;
		StringBuffer key;
		(key = new StringBuffer()).append(((WkJavaApi.WKBSERIAL)pair.second).usMask);
		key.append("-");
		key.append(((WkJavaApi.WKBSERIAL)pair.second).ulSerial);
		if("10-10431250".equalsIgnoreCase(key.toString())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Splits the buffer on the separator and keeps empty pieces: an empty buffer gives an empty
	 * Vector, and text without the separator gives one element. start moves one character past
	 * each match, so the separator is treated as a single character; tracing "a|b|" gives a, b and
	 * a trailing empty string.
	 */
	private static Vector splitString(StringBuffer buffer, String separator) {
		Vector result = new Vector();
		String text;
		if((text = buffer.toString()).length() > 0) {
			int start;
			if(text.indexOf(separator) == -1) {
				result.add(text.toString());
			} else {
				int end = start = 0;

				for(end = text.indexOf(separator); text.lastIndexOf(separator) > start; end = text.indexOf(separator, start)) {
					result.add(text.substring(start, end));
					start = end + 1;
				}

				result.add(text.substring(start, text.length()));
			}
		}

		return result;
	}

	/**
	 * Opens a crypt handle through WkbOpen2 with a fixed mode and filter and no device string; a 0
	 * result is mapped to -1, so callers test for -1 rather than 0.
	 */
	public static long openHandle(long nWinHandle) {
		byte MODE = 7;
		int FILTER_CODE = 251357;
		short FILTER_VALUE = 0;
		String DEV_STRING = null;
		long nWinCryptHandle = WkJavaApi.WkbOpen2(nWinHandle, (long)MODE, DEV_STRING, (long)FILTER_CODE, (long)FILTER_VALUE, null);
		return 0L == nWinCryptHandle ? -1L : nWinCryptHandle;
	}

	/**
	 * Reads the box's extended memory and returns its contents decrypted by WkbCrypt2. A failed
	 * read of page 0, of any full page or of the final partial page throws BKError, and so does a
	 * failed decryption.
	 */
	public static byte[] readEncryptedData(long nWinHandle, long nWinCryptHandle, String pSlot, Object pSn) {
		WkJavaApi.WKBEXTMEM extMem;
		(extMem = new WkJavaApi.WKBEXTMEM()).fsCtrl = 1;
		// signature of the extended memory entry (placeholder values)
		extMem.abSignature[0] = 0;
		extMem.abSignature[1] = 0;
		extMem.abSignature[2] = 0;
		extMem.abSignature[3] = 0;
		extMem.abSignature[4] = 0;
		extMem.abSignature[5] = 0;
		extMem.abSignature[6] = 0;
		extMem.abSignature[7] = 0;
		extMem.iPage = 0;
		if(0L == WkJavaApi.WkbListBox2(nWinHandle, 0L, pSlot, (WkJavaApi.WKBSERIAL)pSn, extMem)) {
			throw new BKError("读取网络加密狗时失败");
		} else {
			// the first page holds the data length, the data follows in pages of 32 bytes
			int length;
			// bytesToInt reads only the first four bytes of page 0.
			byte[] buffer = new byte[length = bytesToInt(extMem.abData)];
			// For a length of 70: remainder 6, pageCount 3 and fullPages 2, so pages 1 and 2
			// supply 64 bytes and page 3 supplies the last 6.
			int remainder = length % 32;
			int pageCount = length / 32;
			if(remainder > 0) {
				++pageCount;
			}

			int offset = 0;
			int fullPages = pageCount;
			if(remainder > 0) {
				fullPages = pageCount - 1;
			}

			int page = 0;

			// Each pass moves iPage forward before reading, so full pages arrive in order from
			// page 1; a failed read breaks out to the BKError after the loop.
			while(true) {
				if(page >= fullPages) {
					if(remainder > 0) {
						++extMem.iPage;
						if(0L == WkJavaApi.WkbListBox2(nWinHandle, 0L, pSlot, (WkJavaApi.WKBSERIAL)pSn, extMem)) {
							throw new BKError("读取网络加密狗时失败");
						}

						// page is reused here as the byte index into the final partial page.
						for(page = 0; page < remainder; ++page) {
							buffer[offset] = extMem.abData[page];
							++offset;
						}
					}

					// The array passed to WkbCrypt2 is the one returned, so whatever that call
					// writes into it is the method's result.
					byte[] data = new byte[length];
					for(int k = 0; k < length; ++k) {
						data[k] = buffer[k];
					}

					WkJavaApi.WKBAREA area;
					(area = new WkJavaApi.WKBAREA()).flCtrl = 257L;
					area.flSelCtrl = 256L;
					area.ulSelectCode = 1L;
					area.pvCtrl = null;
					WkJavaApi.pInt cryptResult = new WkJavaApi.pInt();
					if(WkJavaApi.WkbCrypt2(nWinCryptHandle, 256L, data, area, cryptResult) == 0) {
						throw new BKError("解密网络加狗数据时失败");
					}

					return data;
				}

				++extMem.iPage;
				if(0L == WkJavaApi.WkbListBox2(nWinHandle, 0L, pSlot, (WkJavaApi.WKBSERIAL)pSn, extMem)) {
					break;
				}

				for(int k = 0; k < 32; ++k) {
					buffer[offset] = extMem.abData[k];
					++offset;
				}

				++page;
			}

			throw new BKError("读取网络加密狗时失败");
		}
	}

	/**
	 * Big-endian: bytes 00 00 01 2C give 300. Each step shifts left 8 and ORs in the next byte
	 * masked to 0-255, so a negative byte cannot sign-extend into higher bits.
	 */
	private static int bytesToInt(byte[] bytes) {
		int result = 0;
		int value = 0;

		for(int k = 0; k < 4; ++k) {
			value <<= 8;
			value |= bytes[k] & 255;
		}

		result = value;
		return result;
	}

	public static void closeHandle(long cryptHandle) {
		WkJavaApi.WkbClose2(cryptHandle);
	}

	private static String serverName = null;

	/**
	 * Enumerates servers and caches the first name; while none is found it returns null, and the
	 * next call enumerates again.
	 */
	public static String getServerName() {
		if(serverName != null) {
			return serverName;
		} else {
			StringBuffer servers = new StringBuffer();
			if(0 == WkJavaApi.WkbEnumServers2(0L, servers, 0)) {
				throw new BKError("请连接网络加密狗");
			} else {
				Vector serverList;
				if((serverList = splitString(servers, "|")) != null && !serverList.isEmpty()) {
					serverName = serverList.get(0).toString();
				}

				return serverName;
			}
		}
	}

	/**
	 * Requests access for the named application through WkbAccess2 with fixed control flags and
	 * firm code, user code 0 and network user 65535; a 0 handle becomes -1.
	 */
	public static long openAppAccess(String pAppName) {
		new WkJavaApi();
		WkJavaApi.WKBACCESS access;
		(access = new WkJavaApi.WKBACCESS()).flCtrl = 256L;
		access.flStdCtrl = 256L;
		access.lFirmCode = 251357L;
		access.lUserCode = 0L;
		access.idNetUser = 65535;
		access.pszAppName = new StringBuffer(pAppName);
		long handle = WkJavaApi.WkbAccess2(258L, access);
		return 0L == handle ? -1L : handle;
	}

	public static void releaseHandle(long nWinHandle) {
		WkJavaApi.WkbRelease2(nWinHandle);
	}
}
