/*
 * Static helpers over the WkJavaApi dongle library: find a server, get access, enumerate ports and
 * the boxes on them, open a box, read a length-prefixed block page by page and decrypt it, then
 * close and release. Failed enumeration, reads or decryption throw BKError, while a failed access
 * or open returns -1 instead of a handle. readEncrypted uses its first handle for page reads and
 * its second for decryption. getServerName keeps the first server found in a static field and
 * returns it on later calls without querying again.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBSERIAL;

import java.util.Vector;

public final class DongleUtil6 {
	/**
	 * Set by the first getServerName call that finds a server; it stays null if the server list
	 * comes back empty.
	 */
	private static String cachedServer = null;

	DongleUtil6() {
	}

	/**
	 * Returns ObjectPair6 entries, port name as first and WKBSERIAL as second, for each box on
	 * each reported port except the excluded one; ports without boxes add nothing, so the result
	 * can be empty.
	 */
	public static Vector listDongles(long paramLong) {
		StringBuffer localStringBuffer = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumPorts2(paramLong, 256L, localStringBuffer, 0)) {
			throw new BKError("请连接网络加密狗");
		}
		Vector localVector1 = new Vector();
		new Vector();
		Vector localVector2 = splitList(localStringBuffer, "|");
		for (int i = 0; i < localVector2.size(); i++) {
			// The first listing uses a 10-slot array with only slot 0 filled, which is enough to
			// learn cBox and read a port with a single box.
			WkJavaApi.WKBBOXLIST localWKBBOXLIST = new WkJavaApi.WKBBOXLIST();
			localWKBBOXLIST.awkbsr = new WkJavaApi.WKBSERIAL[10];
			localWKBBOXLIST.awkbsr[0] = new WkJavaApi.WKBSERIAL();
			if (0 == WkJavaApi.WkbListPort2(paramLong, 256L, localVector2.elementAt(i).toString(), localWKBBOXLIST, 0)) {
				throw new BKError("请连接网络加密狗");
			}
			if (localWKBBOXLIST.cBox > 0)
				if (localWKBBOXLIST.cBox > 1) {
					// More than one box on this port: list again with room for all of them
					int j = localWKBBOXLIST.cBox;
					// Each slot gets its own WKBSERIAL before the second listing, so the library
					// has an object to fill for every box.
					localWKBBOXLIST.awkbsr = new WkJavaApi.WKBSERIAL[j];
					for (int m = 0; m < j; m++)
						localWKBBOXLIST.awkbsr[m] = new WkJavaApi.WKBSERIAL();
					if (0 == WkJavaApi.WkbListPort2(paramLong, 256L, localVector2.elementAt(i).toString(), localWKBBOXLIST,
							0)) {
						throw new BKError("请连接网络加密狗");
					}
					for (int m = 0; m < j; m++) {
						WKBSERIAL localWKBSERIAL = localWKBBOXLIST.awkbsr[m];
						Object localObject = localVector2.get(i);
						ObjectPair6 localObjectPair6 = new ObjectPair6();
						localObjectPair6.first = localObject;
						localObjectPair6.second = localWKBSERIAL;
						if (!isExcludedDongle(localObjectPair6)) {
							localVector1.add(localObjectPair6);
						}
					}
				} else {
					WKBSERIAL localWKBSERIAL = localWKBBOXLIST.awkbsr[0];
					Object localObject = localVector2.get(i);
					ObjectPair6 localObjectPair6 = new ObjectPair6();
					localObjectPair6.first = localObject;
					localObjectPair6.second = localWKBSERIAL;
					if (!isExcludedDongle(localObjectPair6)) {
						localVector1.add(localObjectPair6);
					}
				}
		}
		return localVector1;
	}

	// True for the one box whose mask and serial are skipped
	private static boolean isExcludedDongle(ObjectPair6 paramObjectPair6) {
		ObjectPair6 localObjectPair6 = paramObjectPair6;
		StringBuffer localStringBuffer = new StringBuffer();
		// The key is usMask, a dash, then ulSerial, compared case-insensitively with one fixed
		// value.
		localStringBuffer.append(((WKBSERIAL) localObjectPair6.second).usMask);
		localStringBuffer.append("-");
		localStringBuffer.append(((WKBSERIAL) localObjectPair6.second).ulSerial);
		if ("10-10431250".equalsIgnoreCase(localStringBuffer.toString())) {
			return true;
		}
		return false;
	}

	/**
	 * Splits the buffer on the delimiter. Empty input gives an empty vector, and input without the
	 * delimiter gives one element. For "a|b|c" the loop adds "a" and "b", stops once i passes the
	 * last delimiter, and the tail adds "c". A trailing delimiter adds an empty last element, and
	 * "|a" is returned whole because its only delimiter is at index 0.
	 */
	private static Vector splitList(StringBuffer paramStringBuffer, String paramString) {
		Vector localVector = new Vector();
		String str = paramStringBuffer.toString();
		if (str.length() > 0) {
			if (str.indexOf(paramString) == -1) {
				localVector.add(str.toString());
			} else {
				int i = 0;
				int j = 0;
				j = str.indexOf(paramString);
				while (str.lastIndexOf(paramString) > i) {
					localVector.add(str.substring(i, j));
					i = j + 1;
					j = str.indexOf(paramString, i);
				}
				localVector.add(str.substring(i, str.length()));
			}
		}
		return localVector;
	}

	/**
	 * Opens a box with the same firm code that accessDongle uses; a zero handle from the library
	 * is turned into -1, so callers must test for -1.
	 */
	public static long openDongle(long paramLong) {
		long l = WkJavaApi.WkbOpen2(paramLong, 7L, null, 251357L, 0L, null);
		if (0L == l) {
			return -1L;
		}
		return l;
	}

	public static byte[] readEncrypted(long paramLong1, long paramLong2, String paramString, Object paramObject) {
		WkJavaApi.WKBEXTMEM localWKBEXTMEM = new WkJavaApi.WKBEXTMEM();
		localWKBEXTMEM.fsCtrl = 1;
		localWKBEXTMEM.abSignature[0] = 0;
		localWKBEXTMEM.abSignature[1] = 0;
		localWKBEXTMEM.abSignature[2] = 0;
		localWKBEXTMEM.abSignature[3] = 0;
		localWKBEXTMEM.abSignature[4] = 0;
		localWKBEXTMEM.abSignature[5] = 0;
		localWKBEXTMEM.abSignature[6] = 0;
		localWKBEXTMEM.abSignature[7] = 0;
		localWKBEXTMEM.iPage = 0;
		// Page 0 starts with the big-endian length of the data that follows on the next pages
		if (0L == WkJavaApi.WkbListBox2(paramLong1, 0L, paramString, (WKBSERIAL) paramObject, localWKBEXTMEM)) {
			throw new BKError("读取网络加密狗时失败");
		}
		// The length is taken from the first four bytes of page 0's abData.
		int k = bytesToInt(localWKBEXTMEM.abData);
		byte[] arrayOfByte = new byte[k];

		// Length 70 gives n = 3 pages, m = 6 and i2 = 2: two full 32-byte pages fill 64 bytes,
		// then a third page supplies the last 6. Length 64 reads two full pages and no partial
		// one, and length 0 reads no further pages.
		int m = k % 32;
		int n = k / 32;
		if (m > 0)
			n++;
		int i1 = 0;
		int i2 = n;
		if (m > 0)
			i2--;
		for (int i = 0; i < i2; i++) {
			localWKBEXTMEM.iPage += 1;
			if (0L == WkJavaApi.WkbListBox2(paramLong1, 0L, paramString, (WKBSERIAL) paramObject, localWKBEXTMEM)) {
				throw new BKError("读取网络加密狗时失败");
			}
			for (int j = 0; j < 32; j++) {
				arrayOfByte[i1] = localWKBEXTMEM.abData[j];
				i1++;
			}
		}
		if (m > 0) {
			localWKBEXTMEM.iPage += 1;
			if (0L == WkJavaApi.WkbListBox2(paramLong1, 0L, paramString, (WKBSERIAL) paramObject, localWKBEXTMEM)) {
				throw new BKError("读取网络加密狗时失败");
			}
			for (int i = 0; i < m; i++) {
				arrayOfByte[i1] = localWKBEXTMEM.abData[i];
				i1++;
			}
		}
		// This copy of the gathered bytes is what WkbCrypt2 is given and what the method returns.
		byte[] arrayOfByte2 = new byte[k];
		for (i2 = 0; i2 < k; i2++) {
			arrayOfByte2[i2] = arrayOfByte[i2];
		}
		WKBAREA localWKBAREA = new WKBAREA();
		localWKBAREA.flCtrl = 257L;
		localWKBAREA.flSelCtrl = 256L;
		localWKBAREA.ulSelectCode = 1L;
		localWKBAREA.pvCtrl = null;
		if (WkJavaApi.WkbCrypt2(paramLong2, 256L, arrayOfByte2, localWKBAREA, new WkJavaApi.pInt()) == 0) {
			throw new BKError("解密网络加狗数据时失败");
		}
		return arrayOfByte2;
	}

	/**
	 * Big-endian: the bytes 00 00 01 02 give 258, and the 0xFF mask stops bytes of 0x80 or more
	 * from sign-extending into the higher bits.
	 */
	private static int bytesToInt(byte[] paramArrayOfByte) {
		int i = 0;
		for (int j = 0; j < 4; j++)
			i = i << 8 | paramArrayOfByte[j] & 0xFF;
		return i;
	}

	public static void closeDongle(long paramLong) {
		WkJavaApi.WkbClose2(paramLong);
	}

	/**
	 * Only the first entry of the enumerated server list is used, because the loop breaks after
	 * one pass.
	 */
	public static String getServerName() {
		if (cachedServer != null) {
			return cachedServer;
		}
		StringBuffer localStringBuffer = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumServers2(0L, localStringBuffer, 0)) {
			throw new BKError("请连接网络加密狗");
		}
		Vector localVector = null;
		if ((localVector = splitList(localStringBuffer, "|")) != null) {
			if (!localVector.isEmpty()) {
				for (int i = 0; i < localVector.size(); i++) {
					cachedServer = localVector.get(i).toString();
					break;
				}
			}
		}
		return cachedServer;
	}

	/**
	 * Requests access for the named application with a fixed firm code and user code 0; a zero
	 * handle becomes -1, and the handle is later given to releaseDongle.
	 */
	public static long accessDongle(String paramString) {
		WkJavaApi localWkJavaApi = new WkJavaApi();
		WkJavaApi.WKBACCESS localWKBACCESS = new WkJavaApi.WKBACCESS();
		localWKBACCESS.flCtrl = 256L;
		localWKBACCESS.flStdCtrl = 256L;
		localWKBACCESS.lFirmCode = 251357L;
		localWKBACCESS.lUserCode = 0L;
		localWKBACCESS.idNetUser = 65535;
		localWKBACCESS.pszAppName = new StringBuffer(paramString);
		long l = WkJavaApi.WkbAccess2(258L, localWKBACCESS);
		if (0L == l) {
			return -1L;
		}
		return l;
	}

	public static void releaseDongle(long paramLong) {
		WkJavaApi.WkbRelease2(paramLong);
	}
}
