/*
 * Reads and decrypts a data block from a WibuKey network dongle through WkJavaApi, and enumerates
 * the dongles reachable on a dongle server. getServerName finds the server once and caches it in
 * the static serverName. listDongles pairs each port with each serial found on it, leaving out one
 * fixed default dongle. openAccess and openDongle turn a zero WkJavaApi handle into -1, so callers
 * must test for -1. readEncryptedData takes an access handle and a separate control handle.
 * closeDongle and releaseDongle pass a handle back to the API. Failed enumeration and read calls
 * throw BKError.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

/**
 * 远程加密狗操作类
 */
public final class Dongle {

	Dongle() {
	}

	/**
	 * 列出所有远程加密狗
	 * 
	 * @param hServer
	 * @return vecDongleInfo 加密狗列表 formly like:Vector(ObjectPair25,ObjectPair25...)
	 */
	public static Vector listDongles(long hServer) {
		// get dongle list 端口+系列号+掩码
		StringBuffer sb = new StringBuffer();
		// WkbEnumPorts2 writes the port names into sb, separated by "|", and a zero return is
		// treated as failure.
		int ret = WkJavaApi.WkbEnumPorts2(hServer, 256L, sb, 0);
		if (ret != 0) {
			Vector vecDongleInfo = new Vector();
			Vector<String> vectorSeries = new Vector<String>();

			Vector vecPorts = Dongle.splitList(sb, "|");

			for (int i = 0; i < vecPorts.size(); i++) {

				// The first listing is only a probe to learn cBox: it gets a 10-slot array with
				// only slot 0 allocated.
				WkJavaApi.WKBBOXLIST stRemoteBoxList = new WkJavaApi.WKBBOXLIST();
				stRemoteBoxList.awkbsr = new WkJavaApi.WKBSERIAL[0x0A];
				WkJavaApi.WKBSERIAL stDummySerial = new WkJavaApi.WKBSERIAL();
				stRemoteBoxList.awkbsr[0] = stDummySerial;
				ret = WkJavaApi.WkbListPort2(hServer, 256L, vecPorts.elementAt(i).toString(), stRemoteBoxList, 0);
				if (ret != 0) {
					if (stRemoteBoxList.cBox > 0) {
						// With more than one box, the array is rebuilt with exactly cBox filled
						// slots and the port is listed again. For example, cBox = 3 gives three
						// slots and up to three pairs.
						if (stRemoteBoxList.cBox > 1) {
							short cBox;
							cBox = stRemoteBoxList.cBox;
							stRemoteBoxList.awkbsr = new WkJavaApi.WKBSERIAL[cBox];
							// 为 awkbsr 的每个元素分配对象
							for (int j = 0; j < cBox; j++) {
								WkJavaApi.WKBSERIAL stTemp = new WkJavaApi.WKBSERIAL();
								stRemoteBoxList.awkbsr[j] = stTemp;
							}
							ret = WkJavaApi.WkbListPort2(hServer, 256L, vecPorts.elementAt(i).toString(), stRemoteBoxList, 0);
							if (ret != 0) {
								for (int j = 0; j < cBox; j++) {
									WkJavaApi.WKBSERIAL stSerial = stRemoteBoxList.awkbsr[j];
									ObjectPair25 oPair = new ObjectPair25();
									oPair.first = vecPorts.get(i);
									oPair.second = stSerial;
									// A pair is skipped when its mask and serial match the default
									// dongle.
									if (!Dongle.isDefaultDongle(oPair)) {
										vecDongleInfo.add(oPair);
									}
								}
							} else {
								throw new BKError("请连接网络加密狗");
							}
						} else {
							WkJavaApi.WKBSERIAL stSerial = stRemoteBoxList.awkbsr[0];
							ObjectPair25 oPair = new ObjectPair25();
							oPair.first = vecPorts.get(i);
							oPair.second = stSerial;
							if (!Dongle.isDefaultDongle(oPair)) {
								vecDongleInfo.add(oPair);
							}
						}
					} else {
						// A port with no boxes is skipped. A failed listing call on any port
						// aborts the whole enumeration with BKError.
						continue;
					}
				} else {
					throw new BKError("请连接网络加密狗");
				}
			}
			return vecDongleInfo;
		} else {
			throw new BKError("请连接网络加密狗");
		}
	}

	/**
	 * 是否是默认加密狗
	 * 
	 * @param oPair
	 *            ObjectPair25 (port+series+mask)
	 * @return
	 */
	private static boolean isDefaultDongle(ObjectPair25 oPair) {
		// Builds the text "mask-serial" and compares it, ignoring case, with a fixed value.
		StringBuffer sb = new StringBuffer();
		sb.append(((WkJavaApi.WKBSERIAL) oPair.second).usMask);
		sb.append("-");
		sb.append(((WkJavaApi.WKBSERIAL) oPair.second).ulSerial);
		if (("10-10431250").equalsIgnoreCase(sb.toString())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param sb
	 * @param delimiter
	 * @return Vector
	 */
	private static Vector splitList(StringBuffer sb, String delimiter) {
		// The delimiter must be one character, because the next search starts at b + 1. Empty
		// input gives an empty vector. For "A|B|C", "A" and "B" are added in the loop and "C"
		// after it. Input "A|" gives "A" followed by an empty element.
		Vector vec = new Vector();
		int a, b;

		String strList = sb.toString();
		if (strList.length() <= 0) {
			return vec;
		}
		if (strList.indexOf(delimiter) == -1) {
			vec.add(strList.toString());
			return vec;
		}
		a = 0;
		b = strList.indexOf(delimiter);
		while (strList.lastIndexOf(delimiter) > a) {
			vec.add(strList.substring(a, b));
			a = b + 1;
			b = strList.indexOf(delimiter, a);
		}
		vec.add(strList.substring(a, strList.length()));
		return vec;
	}

	/**
	 * open Dongle,get handle
	 * 
	 * @param hAccess
	 * @return handle, or -1 on failure
	 */
	public static long openDongle(long hAccess) {
		// WkbOpen2 returns 0 on failure. That value is mapped to -1.
		long hBox = WkJavaApi.WkbOpen2(hAccess, 7L, null, 251357L, 0x00000000, null);
		if (0L == hBox) {
			return -1;
		}
		return hBox;

	}

	/**
	 * read dongle data and decrypt it
	 * 
	 * @param hAccess
	 * @param hCtrl
	 *            handle used for decryption
	 * @param serverName
	 * @param stSerial
	 *            the serial parameter taken from the WkbListPort2
	 * @return byte[]: decrypted data
	 */
	public static byte[] readEncryptedData(long hAccess, long hCtrl, String serverName, Object stSerial) {
		// 获得需要对比的加密狗信息

		WkJavaApi.WKBEXTMEM stExt = new WkJavaApi.WKBEXTMEM();
		stExt.fsCtrl = 1;
		stExt.abSignature[0] = (byte) 0x00;
		stExt.abSignature[1] = (byte) 0x00;
		stExt.abSignature[2] = (byte) 0x00;
		stExt.abSignature[3] = (byte) 0x00;
		stExt.abSignature[4] = (byte) 0x00;
		stExt.abSignature[5] = (byte) 0x00;
		stExt.abSignature[6] = (byte) 0x00;
		stExt.abSignature[7] = (byte) 0x00;
		stExt.iPage = 0; // request first page

		// Page 0 carries no payload: the first four bytes of its abData hold the data length.
		long lRetListBox = WkJavaApi.WkbListBox2(hAccess, 0x00000000, serverName, (WkJavaApi.WKBSERIAL) stSerial, stExt);
		// if the call failed, throw
		if (0L == lRetListBox) {
			throw new BKError("读取网络加密狗时失败");
		}
		// get binary data length to create an array
		int iBinLength;
		byte[] abCrypted;
		// Example: abData starting 00 00 00 46 gives a length of 70 bytes.
		iBinLength = Dongle.bytesToInt(stExt.abData);
		abCrypted = new byte[iBinLength];
		int iLastPage;
		int iRemainder;

		// For a length of 70: the remainder is 6, iLastPage is 3 and iCycle is 2. Pages 1 and 2
		// are copied whole, then page 3 gives 6 bytes. For a length of 64 the remainder is 0, so
		// the two full pages are all that is read.
		iRemainder = iBinLength % 32;
		iLastPage = iBinLength / 32;
		if (iRemainder > 0) {
			iLastPage += 1;
		}
		int iCounter = 0;
		int iCycle = iLastPage;
		if (iRemainder > 0) {
			iCycle -= 1;
		}
		// iPage keeps rising across both loops. iCounter is the write position in abCrypted and
		// ends equal to iBinLength.
		for (int i = 0; i < iCycle; i++) {
			stExt.iPage += 1;
			lRetListBox = WkJavaApi.WkbListBox2(hAccess, 0x00000000, serverName, (WkJavaApi.WKBSERIAL) stSerial, stExt);
			if (0L == lRetListBox) {
				throw new BKError("读取网络加密狗时失败");
			} else {
				for (int j = 0; j < 32; j++) {
					abCrypted[iCounter] = stExt.abData[j];
					iCounter += 1;
				}
			}
		}

		if (iRemainder > 0) {
			stExt.iPage += 1;
			lRetListBox = WkJavaApi.WkbListBox2(hAccess, 0x00000000, serverName, (WkJavaApi.WKBSERIAL) stSerial, stExt);
			// if the call failed, throw
			if (0L == lRetListBox) {
				throw new BKError("读取网络加密狗时失败");
			} else {
				for (int i = 0; i < iRemainder; i++) {
					abCrypted[iCounter] = stExt.abData[i];
					iCounter += 1;
				}
			}
		}

		// abRes is passed to WkbCrypt2 and then returned. If decryption fails, a BKError is
		// thrown.
		byte[] abRes = new byte[iBinLength];

		for (int i = 0; i < iBinLength; i++) {

			abRes[i] = abCrypted[i];
		}

		// stBA and riDataLength are passed to WkbCrypt2 together with abRes.
		WkJavaApi.WKBAREA stBA = new WkJavaApi.WKBAREA();
		stBA.flCtrl = 257L;
		stBA.flSelCtrl = 256L;
		stBA.ulSelectCode = 1L;
		stBA.pvCtrl = null;
		WkJavaApi.pInt riDataLength = new WkJavaApi.pInt();

		// decrypt data
		if (0 == WkJavaApi.WkbCrypt2(hCtrl, 256L, abRes, stBA, riDataLength)) {
			throw new BKError("解密网络加狗数据时失败");

		}

		return abRes;
	}

	/**
	 * 字节数组变为整型
	 * 
	 * @param abBytes
	 * @return
	 */
	private static int bytesToInt(byte[] abBytes) {
		// The first four bytes are read big-endian, so abBytes needs at least four bytes. Example:
		// 00 00 01 02 gives 258. The 0xff mask stops a byte such as 0x80 from sign-extending to
		// -128 and setting the high bits.
		int iTmp = 0;
		int iRes = 0;
		for (int i = 0; i < 4; i++) {
			iTmp = (abBytes[i] & 0xff);
			iRes = (iRes << 8) | iTmp;
		}
		return iRes;
	}

	/**
	 * 关闭远程加密狗
	 * 
	 * @param hAccess
	 */
	public static void closeDongle(long hAccess) {
		WkJavaApi.WkbClose2(hAccess);
	}

	/**
	 * Set by the first successful getServerName call, then returned on every later call.
	 */
	private static String serverName = null;

	/**
	 * get SERVER NAME 获取服务器名称
	 * 
	 * @return serverName
	 */
	public static String getServerName() {
		if (serverName != null) {
			return serverName;
		}

		StringBuffer psz = new StringBuffer();
		// A zero count throws BKError. Otherwise the first server in the "|"-separated list is
		// kept.
		int iDongleNum = WkJavaApi.WkbEnumServers2(0, psz, 0);
		if (0 == iDongleNum) {
			throw new BKError("请连接网络加密狗");
		}
		Vector lists = Dongle.splitList(psz, "|");
		if (lists != null && !lists.isEmpty()) {
			serverName = lists.get(0).toString();
		}
		return serverName;
	}

	/**
	 * OPEN ACCESS
	 * 
	 * @param AppName
	 * @return handle, or -1 on failure
	 */
	public static long openAccess(String AppName) {
		WkJavaApi jniWibuJava = new WkJavaApi();

		WkJavaApi.WKBACCESS stAccess = new WkJavaApi.WKBACCESS();
		// A zero handle from WkbAccess2 becomes -1, as in openDongle.
		stAccess.flCtrl = 256L;
		stAccess.flStdCtrl = 256L;
		stAccess.lFirmCode = 251357L;
		stAccess.lUserCode = 0x00000000; // no usercode
		stAccess.idNetUser = 0xFFFF;
		stAccess.pszAppName = new StringBuffer(AppName);

		// OPEN THE ACCESS
		long hAccess = WkJavaApi.WkbAccess2(258L, stAccess);
		if (0L == hAccess) {
			return -1;
		}
		return hAccess;
	}

	/**
	 * 释放狗
	 * 
	 * @param hAccess
	 */
	public static void releaseDongle(long hAccess) {
		// release handle
		WkJavaApi.WkbRelease2(hAccess);
	}
}
