/*
 * Static helpers around the WkJavaApi library for a network dongle: listing ports and the boxes on
 * them, finding the server, opening or accessing a session, reading and decrypting a
 * length-prefixed block from box memory, and closing or releasing the session. The native calls
 * signal failure by returning 0. enumerateLicenses, readEncryptedData and getServerName turn that
 * into a BKError, while openSession and login return -1 instead.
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

public final class WibuLicenseClient {
	/**
	 * Server name cached by the first getServerName call that finds one; never cleared.
	 */
	private static String pri = null;

	WibuLicenseClient() {
	}

	/**
	 * Returns ObjectPair12 entries, each pairing a port name with one box serial found on it, and
	 * leaves out any box that isTargetLicense matches. An empty port list gives an empty Vector,
	 * and ports with no boxes add nothing.
	 */
	public static Vector enumerateLicenses(long dwError) {
		StringBuffer pszPortNameBuffer = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumPorts2(dwError, 0x100,
				pszPortNameBuffer, 0)) {
			throw new BKError("请连接网络加密狗");
		}
		Vector portVector = new Vector();
		Vector serialVector = new Vector();
		Vector portNameVector = splitTokens(pszPortNameBuffer, "|");
		for (int i = 0; i < portNameVector.size(); i++) {
			WKBBOXLIST aWKBBOXLIST;
			aWKBBOXLIST = new WKBBOXLIST();
			aWKBBOXLIST.awkbsr = new WKBSERIAL[10];
			aWKBBOXLIST.awkbsr[0] = new WKBSERIAL();

			if (0 == WkJavaApi.WkbListPort2(dwError, 0x100,
					portNameVector.elementAt(i).toString(), aWKBBOXLIST, 0)) {
				throw new BKError("请连接网络加密狗");
			}
			if (aWKBBOXLIST.cBox > 0) {
				// The first listing used a 10-slot array with only slot 0 filled. When cBox is
				// above 1, the port is listed again into an array of exactly cBox filled slots.
				if (aWKBBOXLIST.cBox > 1) {
					int cBoxLen = aWKBBOXLIST.cBox;
					aWKBBOXLIST.awkbsr = new WKBSERIAL[cBoxLen];
					for (int j = 0; j < cBoxLen; j++) {
						aWKBBOXLIST.awkbsr[j] = new WKBSERIAL();
					}
					if (0 == WkJavaApi.WkbListPort2(dwError,
							0x100, portNameVector.elementAt(i).toString(),
							aWKBBOXLIST, 0)) {
						throw new BKError("请连接网络加密狗");
					}
					for (int k = 0; k < cBoxLen; k++) {
						WKBSERIAL aWKBSERIAL = aWKBBOXLIST.awkbsr[k];
						Object port = portNameVector.get(i);
						ObjectPair12 serialPair = new ObjectPair12();
						serialPair.first = port;
						serialPair.second = aWKBSERIAL;
						if (!isTargetLicense(
								serialPair)) {
							portVector.add(serialPair);
						}
					}
				} else {
					WKBSERIAL aWKBSERIAL = aWKBBOXLIST.awkbsr[0];
					Object port = portNameVector.get(i);
					ObjectPair12 serialPair = new ObjectPair12();
					serialPair.first = port;
					serialPair.second = aWKBSERIAL;
					if (!isTargetLicense(serialPair)) {
						portVector.add(serialPair);
					}
				}
			}
		}

		return portVector;
	}

	/**
	 * Builds the text mask, "-", serial, and compares it case-insensitively with one fixed value.
	 */
	private static boolean isTargetLicense(ObjectPair12 serialPair) {
		StringBuffer buf = new StringBuffer();
		buf.append(((WKBSERIAL) serialPair.second).usMask);
		buf.append("-");
		buf.append(((WKBSERIAL) serialPair.second).ulSerial);
		if ("10-10431250".equalsIgnoreCase(buf.toString())) {

			return true;
		}
		return false;
	}

	/**
	 * Splits on sep: "a|b|c" gives [a, b, c], "a|" gives [a, ""], and an empty buffer gives an
	 * empty Vector. The loop runs while a separator still lies past begin, and then the text after
	 * the last separator becomes the final token.
	 */
	private static Vector splitTokens(StringBuffer strBuffer, String sep) {
		Vector tokensVector = new Vector();
		String portNameBufTag = strBuffer.toString();
		if (portNameBufTag.length() > 0) {
			if (portNameBufTag.indexOf(sep) == -1) {
				tokensVector.add(portNameBufTag.toString());
			} else {
				int begin = 0;
				int end = portNameBufTag.indexOf(sep);
				while (portNameBufTag.lastIndexOf(sep) > begin) {
					String temp = portNameBufTag.substring(begin, end);
					tokensVector.add(temp);
					begin = end + 1;
					end = portNameBufTag.indexOf(sep, begin);
				}
				String temp = portNameBufTag.substring(begin, portNameBufTag
						.length());
				tokensVector.add(temp);
			}
		}
		return tokensVector;
	}

	public static long openSession(long handle) {
		// Passes the same firm code that login uses; the native handle comes back, or -1 when the
		// call returns 0.
		long userlogin = WkJavaApi.WkbOpen2(handle, 7,
				null, 251357,
				0, null);
		if (0 == userlogin)
			return -1;
		else
			return userlogin;
	}

	/**
	 * Reads page 0 of the box's extended memory, whose first four bytes give the data length, then
	 * copies that many bytes from the following 32-byte pages. It then decrypts them with a
	 * session handle from openSession or login. A length of 0 reads no further pages and returns
	 * an empty array.
	 */
	public static byte[] readEncryptedData(long handle, long userlogin,
			String portName, Object serialInfo) {
		WKBEXTMEM memInfo = new WKBEXTMEM();
		memInfo.fsCtrl = 1;
		// signature bytes are placeholders
		memInfo.abSignature[0] = 0;
		memInfo.abSignature[1] = 0;
		memInfo.abSignature[2] = 0;
		memInfo.abSignature[3] = 0;
		memInfo.abSignature[4] = 0;
		memInfo.abSignature[5] = 0;
		memInfo.abSignature[6] = 0;
		memInfo.abSignature[7] = 0;
		// Page 0 holds only the length header; the data starts on page 1.
		memInfo.iPage = 0;
		if (0 == WkJavaApi.WkbListBox2(handle,
				0, portName,
				(WKBSERIAL) serialInfo,
				memInfo)) {
			throw new BKError("读取网络加密狗时失败");
		}
		int len = readBigEndianInt(memInfo.abData);
		byte[] soureBytes = new byte[len];
		// For len 70: iPage is 6, and bufLength is 70/32 = 2, raised to 3 and lowered back to 2.
		// Pages 1 and 2 fill 64 bytes and page 3 supplies the last 6. Here iPage counts bytes on
		// the last partial page; it is not a page number.
		int dataLen = 32;
		int iPage = len % dataLen;
		int bufLength = len / dataLen;
		// This increment and the decrement below cancel out, leaving bufLength as the count of
		// full pages.
		if (iPage > 0)
			bufLength++;
		int pos = 0;
		if (iPage > 0)
			bufLength--;
		for (int i = 0; i < bufLength; i++) {
			// memInfo.iPage is advanced before each read, so the first read in this loop fetches
			// page 1.
			memInfo.iPage++;
			if (0 == WkJavaApi.WkbListBox2(
							handle, 0, portName,
							(WKBSERIAL) serialInfo,
							memInfo)) { // 获取加密狗的加密信息
				throw new BKError("读取网络加密狗时失败");
			}
			for (int j = 0; j < dataLen; j++) {
				soureBytes[pos] = memInfo.abData[j];
				pos++;
			}
		}
		if (iPage > 0) {
			memInfo.iPage++;
			if (0 == WkJavaApi.WkbListBox2(
							handle, 0, portName,
							(WKBSERIAL) serialInfo,
							memInfo)) { // 获取加密狗的加密信息
				throw new BKError("读取网络加密狗时失败");
			}
			for (int j = 0; j < iPage; j++) {
				soureBytes[pos] = memInfo.abData[j];
				pos++;
			}
		}

		// This copy is the array given to WkbCrypt2 and returned afterwards.
		byte[] cryptedBytes = new byte[len];
		for (int ii = 0; ii < len; ii++) {
			cryptedBytes[ii] = soureBytes[ii];
		}
		WKBAREA dat = new WKBAREA();
		dat.flCtrl = 257;
		dat.flSelCtrl = 256;
		dat.ulSelectCode = 1;
		dat.pvCtrl = null;
		if (WkJavaApi.WkbCrypt2(
				userlogin,
				0x100, cryptedBytes,
				dat, new pInt()) == 0) {
			throw new BKError("解密网络加狗数据时失败");
		}
		return cryptedBytes;
	}

	/**
	 * Bytes 00 00 01 0A give 266. Masking with 0xff stops negative bytes from sign-extending into
	 * the higher bits.
	 */
	private static int readBigEndianInt(byte[] srcBytes) {
		int curValue = 0;
		for (int i = 0; i < 4; i++) {
			int tmpByte = srcBytes[i] & 0xff;
			curValue = (curValue << 8) | tmpByte;
		}
		return curValue;
	}

	public static void closeSession(long userLogin) {
		WkJavaApi.WkbClose2(userLogin);
	}

	/**
	 * Returns the cached name, or lists the servers and caches the first '|'-separated entry. An
	 * empty list returns null, and the next call lists again.
	 */
	public static String getServerName() {
		if (pri != null) {
			return pri;
		}

		StringBuffer dentifierBuffer = new StringBuffer();
		if (0 == WkJavaApi.WkbEnumServers2(0,
				dentifierBuffer, 0)) {
			throw new BKError("请连接网络加密狗");
		}
		Vector tokens = null;
		if ((tokens = splitTokens(dentifierBuffer, "|")) != null
				&& (!tokens.isEmpty())) {
			pri = tokens.get(0).toString();
		}
		return pri;
	}

	/**
	 * Requests access with roleName as the application name, fixed control flags and the firm code
	 * that openSession uses. Returns the access handle, or -1 when WkbAccess2 returns 0.
	 */
	public static long login(String roleName) {
		WkJavaApi api = new WkJavaApi();
		WKBACCESS lpAccess = new WKBACCESS();
		lpAccess.flCtrl = 0x100;
		lpAccess.flStdCtrl = 0x100;
		lpAccess.lFirmCode = 251357;
		lpAccess.lUserCode = 0;
		lpAccess.idNetUser = 0xffff;
		lpAccess.pszAppName = new StringBuffer(roleName);
		long userlogin = WkJavaApi.WkbAccess2(258, lpAccess);
		if (0 == userlogin)
			return -1;
		else
			return userlogin;
	}

	public static void releaseSession(long userlogin) {
		WkJavaApi.WkbRelease2(userlogin);
	}
}
