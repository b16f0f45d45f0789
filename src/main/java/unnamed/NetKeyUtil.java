/*
 * Static wrappers around WkJavaApi network-key calls. login and openSession turn a 0 API result
 * into -1, while the listing and reading methods throw BKError on 0. listBoxes and getServerName
 * both split the API's '|'-separated name lists with splitTokens. getServerName keeps the first
 * server name in a static field that nothing here resets. readCryptBlock reads a length from page
 * 0, copies the following 32-byte pages, and decrypts the copy with a control handle.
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

/**
 * 该类提供对网络加密狗操作的接口
 */
public final class NetKeyUtil {
	/**
	 * 缓存的服务名称
	 */
	private static String serverName = null;

	NetKeyUtil() {

	}

	/**
	 * 列出所有锁
	 * 
	 * @param sessionID
	 * @return ObjectPair5 first = 端口名称, second = WKBSERIAL
	 * */
	public static Vector listBoxes(long sessionID) {

		// WkbEnumPorts2 fills this buffer with port names, which are then split on '|'.
		StringBuffer ppszPortName = new StringBuffer();

		// 列出所有端口名称
		if (0 == WkJavaApi.WkbEnumPorts2(sessionID, 256L, ppszPortName, 0)) {
			throw new BKError("请连接网络加密狗");
		}

		Vector boxList = new Vector();
		Vector prtNameList = new Vector();

		prtNameList = splitTokens(ppszPortName, "|");

		for (int i = 0; i < prtNameList.size(); i++) {
			WKBBOXLIST wkbbl = new WKBBOXLIST();
			// The first listing of each port fills only slot 0, and its cBox tells how many keys
			// that port holds.
			wkbbl.awkbsr = new WKBSERIAL[10];
			wkbbl.awkbsr[0] = new WKBSERIAL();

			// 列出每个端口上的锁，wkbbl.cBox为端口上锁的数量
			if (0 == WkJavaApi.WkbListPort2(sessionID, 256L, prtNameList.elementAt(i).toString(), wkbbl, 0)) {
				throw new BKError("请连接网络加密狗");
			}

			// 说明端口上有锁
			if (wkbbl.cBox > 0) {
				// 说明端口上有多个锁，需按数量重新读取
				if (wkbbl.cBox > 1) {
					// With more than one key, the array is rebuilt to exactly cBox filled entries
					// and the port is listed again. For example, cBox 3 gives three WKBSERIAL
					// slots, all read by the second call.
					short _cboxcount = wkbbl.cBox;

					wkbbl.awkbsr = new WKBSERIAL[_cboxcount];
					for (int j = 0; j < _cboxcount; j++) {
						wkbbl.awkbsr[j] = new WKBSERIAL();
					}

					if (0 == WkJavaApi.WkbListPort2(sessionID, 256L, prtNameList.elementAt(i).toString(), wkbbl, 0)) {
						throw new BKError("请连接网络加密狗");
					}

					for (int j = 0; j < _cboxcount; j++) {
						WKBSERIAL ws = wkbbl.awkbsr[j];

						// Each result pairs the port name (first) with its WKBSERIAL (second);
						// keys matched by isExcludedBox are left out.
						ObjectPair5 lockname = new ObjectPair5();
						lockname.first = prtNameList.get(i);
						lockname.second = ws;

						if (!isExcludedBox(lockname)) {
							boxList.add(lockname);
						}
					}
				} else {
					WKBSERIAL ws = wkbbl.awkbsr[0];

					ObjectPair5 lockname = new ObjectPair5();
					lockname.first = prtNameList.get(i);
					lockname.second = ws;

					if (!isExcludedBox(lockname)) {
						boxList.add(lockname);
					}
				}
			}
		}

		return boxList;
	}

	/**
	 * 判别加密狗是否被排除<br>
	 * <br>
	 * 排除的Usermask: <br>
	 * 10-10431250<br>
	 * 
	 * @param box
	 *            ObjectPair5 first = 端口名称, second = WKBSERIAL
	 */
	private static boolean isExcludedBox(ObjectPair5 box) {
		// Builds the text usMask, then '-', then ulSerial, and compares it case-insensitively with
		// one fixed string; a match drops the key from listBoxes.
		StringBuffer sb = new StringBuffer();
		sb.append(((WKBSERIAL) box.second).usMask);
		sb.append("-");
		sb.append(((WKBSERIAL) box.second).ulSerial);
		if ("10-10431250".equalsIgnoreCase(sb.toString())) {
			return true;
		}
		return false;
	}

	/**
	 * Empty input gives an empty Vector, and input without the separator gives one element.
	 * Otherwise it cuts at each separator up to the last one and then adds the tail: "A|B|C" gives
	 * A, B, C, and "A|" gives A and an empty string.
	 */
	private static Vector splitTokens(StringBuffer name, String split) {
		Vector result = new Vector();

		String value = name.toString();

		int len = value.length();
		if (len > 0) {
			// 说明只有一个名称
			if (value.indexOf(split) == -1) {
				result.add(value.toString());
				// 说明有多个名称
			} else {
				int start = 0;
				int end = value.indexOf(split);

				while (value.lastIndexOf(split) > start) {
					result.add(value.substring(start, end));
					start = end + 1;
					end = value.indexOf(split, start);
				}

				result.add(value.substring(start, value.length()));
			}
		}

		return result;
	}

	/**
	 * 打开一个sessionID。sessionID由网络狗返回，失败返回-1
	 */
	public static long openSession(long _sessionId) {
		// Returns WkbOpen2's result as the session id, mapping 0 to -1.
		long sessionID = WkJavaApi.WkbOpen2(_sessionId, 7L, null, 0L /* 厂商代码 */, 0, null);

		if (0 == sessionID) {
			return -1;
		}
		return sessionID;
	}

	/**
	 * 获取加密块
	 * 
	 * @param sessionID
	 * @param ctrlHandle
	 * @param boxname
	 * @param wkbserial
	 */
	public static byte[] readCryptBlock(long sessionID, long ctrlHandle, String boxname, Object wkbserial) {
		// mem carries the control flag, the eight-byte signature and the current page between
		// calls; after each call its abData holds the page that was read.
		WKBEXTMEM mem = new WKBEXTMEM();
		mem.fsCtrl = 1;
		// 扩展存储区签名
		byte[] signature = { 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < signature.length; ++i) {
			mem.abSignature[i] = signature[i];
		}
		mem.iPage = 0; // 0 页读取信息

		// 首先读取0页内容，获取加密块长度
		if (0 == WkJavaApi.WkbListBox2(sessionID, 0, boxname, (WKBSERIAL) wkbserial, mem)) {
			throw new BKError("读取网络加密狗时失败");
		}

		byte[] retData = null; // 返回值

		// The first four bytes of page 0 give the block length.
		int blocklenth = readBigEndianInt(mem.abData); // 加密块长度
		retData = new byte[blocklenth];

		// The page count is length/32 rounded up. For length 70: remainder 6, three pages, two
		// copied whole and the last only 6 bytes. A length of 0 reads no further pages.
		int yushu = blocklenth % 32;
		int pages = 0;
		if (yushu > 0) {
			pages = blocklenth / 32 + 1;
		} else {
			pages = blocklenth / 32;
		}

		int iData = 0;
		int retDataPos = 0;
		int minPage = (yushu > 0) ? pages - 1 : pages;

		for (int ip = 0; ip < minPage; ++ip) {
			// iPage is advanced before each read, so data pages start at 1, right after the length
			// page.
			mem.iPage += 1;
			iData = 0;

			if (0 == WkJavaApi.WkbListBox2(sessionID, 0, boxname, (WKBSERIAL) wkbserial, mem)) {
				throw new BKError("读取网络加密狗时失败");
			}

			// 每页数据放在32个字节的byte[]中
			while (iData < 32) {
				retData[retDataPos++] = mem.abData[iData++];
			}
		}

		if (yushu > 0) {
			mem.iPage += 1;
			iData = 0;

			if (0 == WkJavaApi.WkbListBox2(sessionID, 0, boxname, (WKBSERIAL) wkbserial, mem)) {
				throw new BKError("读取网络加密狗时失败");
			}

			while (iData < yushu) {
				retData[retDataPos++] = mem.abData[iData++];
			}
		}

		// 将读出来的密文进行解密
		byte[] msg = new byte[blocklenth];
		for (int i = 0; i < blocklenth; i++) {
			msg[i] = retData[i];
		}

		WKBAREA wkbarea = new WKBAREA();
		wkbarea.flCtrl = 257L;
		wkbarea.flSelCtrl = 256L;
		wkbarea.ulSelectCode = 1;
		wkbarea.pvCtrl = null;
		pInt pi = new pInt();
		// WkbCrypt2 works on msg with the given control handle, and that same array is returned. A
		// 0 result throws BKError.
		long retval = WkJavaApi.WkbCrypt2(ctrlHandle, 256L, msg, wkbarea, pi);
		if (retval == 0) {
			throw new BKError("解密网络加狗数据时失败");
		} else {
			return msg;
		}
	}

	/**
	 * 将读出来的前4个字节按大端顺序（高字节在前）转换为int
	 * 
	 * @param byteArr
	 *            注意：长度大于4，则取前4个字节
	 */
	private static int readBigEndianInt(byte[] byteArr) {
		int byteLen = 4;
		int len = 0;

		for (int i = 0; i < byteLen; ++i) {
			// Each of the four bytes is shifted in, masked with 0xff so a negative byte is not
			// sign-extended. For example, bytes 00 00 01 02 give 258. The array must hold at least
			// four bytes.
			len = (len << 8) | (byteArr[i] & 0xff);
		}

		return len;
	}

	/**
	 * 关闭一个sessionID
	 */
	public static void closeSession(long sessionID) {
		WkJavaApi.WkbClose2(sessionID);
	}

	/**
	 * 取服务名称<br>
	 * 取枚举到的第一个服务名称并缓存
	 */
	public static String getServerName() {
		// An empty server list leaves serverName null, so null is returned and the next call
		// enumerates again.
		if (serverName != null) {
			return serverName;
		} else {

			StringBuffer ppszServerName = new StringBuffer();
			Vector servernameList = new Vector();

			if (0 == WkJavaApi.WkbEnumServers2(0L, ppszServerName, 0)) {
				throw new BKError("请连接网络加密狗");
			}
			servernameList = splitTokens(ppszServerName, "|");
			if (servernameList != null && !servernameList.isEmpty()) {
				serverName = servernameList.get(0).toString();
			}
			return serverName;
		}
	}

	/**
	 * 访问网络加密狗，失败返回-1
	 */
	public static long login(String appid) {
		WkJavaApi crytApi = new WkJavaApi();

		WKBACCESS wkbparam = new WKBACCESS();
		// Returns WkbAccess2's result as the handle for the given application name, or -1 when it
		// returns 0.
		wkbparam.flCtrl = 256L;
		wkbparam.flStdCtrl = 256L;
		wkbparam.lFirmCode = 0L; // 厂商代码
		wkbparam.lUserCode = 0;
		wkbparam.idNetUser = 0xffff;
		wkbparam.pszAppName = new StringBuffer(appid);

		long retval = WkJavaApi.WkbAccess2(258L, wkbparam);

		if (0 == retval) {
			return -1;
		} else {
			return retval;
		}
	}

	/**
	 * 注销
	 * 
	 * @param sessionID
	 */
	public static void releaseSession(long sessionID) {
		WkJavaApi.WkbRelease2(sessionID);
	}
}
