/*
 * Static helpers over the WkJavaApi network dongle API: listing ports and the devices on them,
 * opening and closing device handles, authenticating the application, and reading and decrypting a
 * data area stored in 32-byte pages. A WkJavaApi return value of 0 means failure. The listing and
 * reading methods then throw BKError, while openHandle and authenticateApp return -1. Handles from
 * authenticateApp and openHandle have matching release methods, releaseHandle and closeHandle. The
 * first server name found is cached in a static field for later calls.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

public final class WibuLicenseUtil3 {

	/**
	 * Set by getServerName on the first successful lookup; it stays null when no server is listed,
	 * so the lookup repeats on the next call.
	 */
	private static String serverName = null;

	WibuLicenseUtil3() {
	}

	/**
	 * @param license 体系加密码句柄
	 */
	public static Vector listDevices(long license) {
		// 加密狗集合
		Vector deviceList = new Vector();

		StringBuffer portList = new StringBuffer();

		// Ports come back as one '|'-separated string in portList, split below into one entry per
		// port.
		int listPortEvent = WkJavaApi.WkbEnumPorts2(license, 256L, portList, 0);
		if (0 == listPortEvent) {
			throw new BKError("请连接网络加密狗");
		}

		Vector portVec = new Vector();
		portVec = splitTokens(portList, "|");

		for (int i = 0; i < portVec.size(); i++) {
			// 返回关于服务器设备状态和转储信息的参数地址
			WkJavaApi.WKBBOXLIST wkbBoxList = new WkJavaApi.WKBBOXLIST(); // local default 10.
			// The first listing uses a 10-slot array with only slot 0 allocated; the call reports
			// the number of boxes on the port in cBox.
			wkbBoxList.awkbsr = new WkJavaApi.WKBSERIAL[10];
			wkbBoxList.awkbsr[0] = new WkJavaApi.WKBSERIAL();
			listPortEvent = WkJavaApi.WkbListPort2(license, 256L, portVec.elementAt(i).toString(), wkbBoxList, 0);
			if (0 == listPortEvent) {
				throw new BKError("请连接网络加密狗");
			}

			if (wkbBoxList.cBox <= 0) {
				continue;
			}

			// With more than one box, the port is listed again with an array sized exactly to cBox
			// and every slot allocated, so all serials are filled in; for example, cBox 3 yields
			// three port/serial pairs.
			if (wkbBoxList.cBox > 1) {
				int size = wkbBoxList.cBox;
				wkbBoxList.awkbsr = new WkJavaApi.WKBSERIAL[size];
				for (int j = 0; j < size; j++) {
					wkbBoxList.awkbsr[j] = new WkJavaApi.WKBSERIAL();
				}

				listPortEvent = WkJavaApi.WkbListPort2(license, 256L, portVec.elementAt(i).toString(), wkbBoxList, 0);
				if (0 == listPortEvent) {
					throw new BKError("请连接网络加密狗");
				}

				for (int j = 0; j < size; j++) {
					ObjectPair9 dg = new ObjectPair9();
					dg.first = portVec.get(i);
					dg.second = wkbBoxList.awkbsr[j];
					// Each pair holds the port name as first and its WKBSERIAL as second; a device
					// matched by isTargetDevice is left out of the list.
					if (!isTargetDevice(dg)) {
						deviceList.add(dg);
					}
				}

			} else {
				ObjectPair9 dg = new ObjectPair9();
				dg.first = portVec.get(i);
				dg.second = wkbBoxList.awkbsr[0];
				if (!isTargetDevice(dg)) {
					deviceList.add(dg);
				}
			}

		}

		return deviceList;
	}

	/**
	 * 判断Wibu加密狗是否为固定编号
	 * 
	 * @param dg 加密狗关系
	 * @return true=编号为10-10431250的加密狗
	 */
	private static boolean isTargetDevice(ObjectPair9 dg) {
		StringBuffer buff = new StringBuffer();
		// Builds "usMask-ulSerial" text (mask 5 and serial 1234 give "5-1234") and compares it,
		// ignoring case, with the fixed string.
		buff.append(((WkJavaApi.WKBSERIAL) dg.second).usMask);
		buff.append("-");
		buff.append(((WkJavaApi.WKBSERIAL) dg.second).ulSerial);

		if ("10-10431250".equalsIgnoreCase(buff.toString())) {
			return true;
		}

		return false;
	}

	/**
	 * 按分隔符拆分字符串，各分隔符之间的字符串组成记录集合
	 * 
	 * @param sourceStr 待处理字符串
	 * @param token 分隔符
	 * @return 分析后的记录集合
	 */
	private static Vector splitTokens(StringBuffer sourceStr, String token) {
		Vector resultVec = new Vector();
		String tmpStr = sourceStr.toString();
		// Empty input returns an empty vector.
		if (tmpStr.length() > 0) {
			// 不存在分隔符时，不需要进行分析
			if (tmpStr.indexOf(token) == -1) {
				resultVec.add(tmpStr.toString());

			} else {
				int startPos = 0;
				int tmpPos = tmpStr.indexOf(token);

				// Loops while the last separator lies beyond startPos, taking the text up to the
				// next separator on each pass; startPos advances one character past it, so the
				// token is treated as one character. Trace for "a|b|c": "a", then "b", then the
				// tail "c" is added after the loop.
				for (; tmpStr.lastIndexOf(token) > startPos;) {
					resultVec.add(tmpStr.substring(startPos, tmpPos));

					startPos = tmpPos + 1;
					tmpPos = tmpStr.indexOf(token, startPos);
				}

				// 最后一段加入结果集合
				resultVec.add(tmpStr.substring(startPos, tmpStr.length()));
			}
		}

		return resultVec;
	}

	/**
	 * @param device 加密狗编号
	 * @return 指定加密狗的WIBU句柄，如果句柄获取失败返回-1
	 */
	public static long openHandle(long device) {
		long iRet = WkJavaApi.WkbOpen2(device, 7L, null, 251357L, (long) 0,
				null);
		if (0 == iRet) {
			return -1;
		}

		return iRet;
	}

	/**
	 * 从指定端口的加密狗读取数据页并解密，返回字节数组
	 * 
	 */
	public static byte[] readEncryptedData(long accessHandle, long cryptHandle, String portName, Object firstOnly) {
		byte[] resultBytes = null;

		WkJavaApi.WKBEXTMEM wkbExtMem = new WkJavaApi.WKBEXTMEM();
		wkbExtMem.fsCtrl = 1;
		wkbExtMem.abSignature[0] = (byte) 0xe7; // PWS签名
		wkbExtMem.abSignature[1] = (byte) 0x71;
		wkbExtMem.abSignature[2] = (byte) 0xc8;
		wkbExtMem.abSignature[3] = (byte) 0x19;
		wkbExtMem.abSignature[4] = (byte) 0xe2;
		wkbExtMem.abSignature[5] = (byte) 0x0c;
		wkbExtMem.abSignature[6] = (byte) 0x82;
		wkbExtMem.abSignature[7] = (byte) 0x2f;
		// 保护项页面
		wkbExtMem.iPage = 0;

		// Page 0 is read first; the first four bytes of its data give the length of the data
		// stored in pages 1 onward.
		long flCtrl = 0L;
		long iRet = WkJavaApi.WkbListBox2(accessHandle, flCtrl, portName, (WkJavaApi.WKBSERIAL) firstOnly, wkbExtMem);
		if (0 == iRet) {
			throw new BKError("读取网络加密狗时失败");
		}

		int encryptLength = bytesToInt(wkbExtMem.abData);
		byte[] buf = new byte[encryptLength];

		// 一页数据固定的为32个字节
		int pageLength = 32;
		// When there is a remainder, cycleTimes is raised and then lowered again, so the loop
		// reads only full pages and the partial last page is read separately. For example, a
		// length of 70 gives 2 full pages (64 bytes) in the loop plus one page from which 6 bytes
		// are taken.
		int divMod = encryptLength % pageLength;
		int cycleTimes = encryptLength / pageLength;
		if (divMod > 0) {
			cycleTimes = cycleTimes + 1;
		}

		int bufCursor = 0;
		if (divMod > 0) {
			cycleTimes = cycleTimes - 1;
		}
		for (int i = 0; i < cycleTimes; i++) {
			wkbExtMem.iPage++;
			iRet = WkJavaApi.WkbListBox2(accessHandle, flCtrl, portName, (WkJavaApi.WKBSERIAL) firstOnly, wkbExtMem);
			if (0 == iRet) {
				throw new BKError("读取网络加密狗时失败");
			}

			for (int j = 0; j < pageLength; j++) {
				buf[bufCursor] = wkbExtMem.abData[j];
				bufCursor++;
			}
		}

		// 不满一页的剩余部分
		if (divMod > 0) {
			wkbExtMem.iPage++;
			iRet = WkJavaApi.WkbListBox2(accessHandle, flCtrl, portName, (WkJavaApi.WKBSERIAL) firstOnly, wkbExtMem);
			if (0 == iRet) {
				throw new BKError("读取网络加密狗时失败");
			}

			for (int j = 0; j < divMod; j++) {
				buf[bufCursor] = wkbExtMem.abData[j];
				bufCursor++;
			}
		}

		// The array passed to WkbCrypt2 is the one returned, so its contents after that call are
		// the result.
		resultBytes = new byte[encryptLength];
		for (int i = 0; i < encryptLength; i++) {
			resultBytes[i] = buf[i];
		}

		WkJavaApi.WKBAREA wkbArea = new WkJavaApi.WKBAREA();
		wkbArea.flCtrl = 257L;
		wkbArea.flSelCtrl = 256L;
		wkbArea.ulSelectCode = 1;
		wkbArea.pvCtrl = null;
		WkJavaApi.pInt piRet = new WkJavaApi.pInt();

		iRet = WkJavaApi.WkbCrypt2(cryptHandle, 256L, resultBytes, wkbArea, piRet);
		if (0 == iRet) {
			throw new BKError("解密网络加狗数据时失败");
		}

		return resultBytes;
	}

	/**
	 * byte数组转换成整型
	 */
	private static int bytesToInt(byte[] bytes) {
		int addr = 0;
		for (int i = 0; i < 4; i++) {
			// Big-endian; each byte is masked to 0–255, so bytes 00 00 01 02 give 258.
			addr = addr << 8 | (bytes[i] & 0xff);
		}
		return addr;
	}

	/**
	 * wibu句柄释放
	 * 
	 * @param cryptHandle Wibu句柄
	 */
	public static void closeHandle(long cryptHandle) {
		WkJavaApi.WkbClose2(cryptHandle);
	}

	/**
	 * 封装提取的网络加密狗服务器名
	 * 
	 */
	public static String getServerName() {
		if (serverName != null) {
			return serverName;
		}

		StringBuffer serverList = new StringBuffer();

		int listServerEvent = WkJavaApi.WkbEnumServers2(0, serverList, 0);
		if (0 == listServerEvent) {
			throw new BKError("请连接网络加密狗");
		}

		Vector serverVec = new Vector();
		serverVec = splitTokens(serverList, "|");

		// Only the first listed server is kept and cached.
		if (serverVec != null && !serverVec.isEmpty()) {
			serverName = serverVec.get(0).toString();
		}

		return serverName;

	}

	/**
	 * @param libraryPath 传给WkbAccess2的应用名
	 * @return 授权句柄，失败返回-1
	 */
	public static long authenticateApp(String libraryPath) {
		WkJavaApi wkjApi = new WkJavaApi();
		WkJavaApi.WKBACCESS wkbAccess = new WkJavaApi.WKBACCESS();
		wkbAccess.flCtrl = 256L;
		wkbAccess.flStdCtrl = 256L;
		wkbAccess.lFirmCode = 251357L;
		wkbAccess.lUserCode = 0;
		wkbAccess.idNetUser = 0xffff;
		wkbAccess.pszAppName = new StringBuffer(libraryPath);

		long flCtrl = 258L;
		long iRet = WkJavaApi.WkbAccess2(flCtrl, wkbAccess);
		if (0 == iRet) {
			return -1;
		}

		return iRet;
	}

	/**
	 * @param authenticHandle 授权句柄
	 */
	public static void releaseHandle(long authenticHandle) {
		WkJavaApi.WkbRelease2(authenticHandle);
	}
}
