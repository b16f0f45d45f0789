/*
 * Static helpers over the WkJavaApi network dongle calls. They open the access system and
 * sessions, find the server, list the dongles on each port, and read and decrypt a dongle's stored
 * data. openAccess and openSession turn a zero result into -1, while enumeration, reading and
 * decryption throw BKError when a call returns 0. getServerName keeps the first server found in a
 * static field, so later calls skip the lookup.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

/**
 * <p>Title: WibuNetKeyHelper</p>
 * <p>Description: 加密狗相关的操作</p>
 */
public final class WibuNetKeyHelper {

	/** 服务器名称 */
	private static String cachedServerName = null;

	/**
	 * 构造方法
	 */
	WibuNetKeyHelper() {
	}

	/**
	 * 枚举设备列表
	 * @param netDogHandle
	 * @return
	 */
	public static Vector enumerateDevices(long netDogHandle) {
		
		StringBuffer sbStr = new StringBuffer();
		// A zero return is treated as no dongle connected; on success sbStr holds the port names
		// separated by "|".
		int rc = WkJavaApi.WkbEnumPorts2(netDogHandle, 0x100L, sbStr, 0); 
		if (0 == rc) {
			throw new BKError("请连接网络加密狗");
		}

		Vector devices = new Vector();		// 输出
		Vector tmp = new Vector();			// 临时变量
		WkJavaApi.WKBBOXLIST boxList = null;
		Vector ports = splitList(sbStr, "|");
		for (int i = 0; i < ports.size(); i++) {
			// Each port is first listed into a ten-slot array with only slot 0 filled, which is
			// enough when the port holds at most one dongle.
			boxList = new WkJavaApi.WKBBOXLIST();
			boxList.awkbsr = new WkJavaApi.WKBSERIAL[10];
			boxList.awkbsr[0] = new WkJavaApi.WKBSERIAL();
			rc = WkJavaApi.WkbListPort2(netDogHandle, 0x100L, ports.elementAt(i).toString(), boxList, 0); 
			if (0 == rc) {
				throw new BKError("请连接网络加密狗");
			}
			if (boxList.cBox > 0) {
				if (boxList.cBox > 1) {	// 若端口上有多个加密狗
					short num = boxList.cBox;
					// For more dongles the array is rebuilt with one filled slot per reported box
					// and the port is listed again, so that every serial can be read.
					boxList.awkbsr = new WkJavaApi.WKBSERIAL[num];
					for (int j = 0; j < num; j++) {
						boxList.awkbsr[j] = new WkJavaApi.WKBSERIAL();
					}
					rc = WkJavaApi.WkbListPort2(netDogHandle, 0x100L, ports.elementAt(i).toString(), boxList, 0); 
					if (0 == rc) {
						throw new BKError("请连接网络加密狗");
					}
					// 逐个添加新探测到的加密狗
					for (int j = 0; j < num; j++) {
						WkJavaApi.WKBSERIAL currSerial = boxList.awkbsr[j];
						// Each result pairs the port name, as first, with its WKBSERIAL, as
						// second.
						ObjectPair obj = new ObjectPair();
						obj.first = ports.get(i);
						obj.second = currSerial;
						if (!isExcludedDevice(obj)) {
							devices.add(obj);
						}
					}
				} else {	// 只有一个加密狗
					WkJavaApi.WKBSERIAL currSerial = boxList.awkbsr[0];
					ObjectPair obj = new ObjectPair();
					obj.first = ports.get(i);
					obj.second = currSerial;
					if (!isExcludedDevice(obj)) {
						devices.add(obj);
					}
				}
			}
		}

		return devices;
	}
	
	/**
	 * 需要排除的加密狗
	 * @param devObj
	 * @return
	 */
	private static boolean isExcludedDevice(ObjectPair devObj) {
		// Formats the serial as mask, hyphen, serial number and reports a match against the one
		// fixed value this method excludes.
		StringBuffer strMask = new StringBuffer();
		strMask.append(((WkJavaApi.WKBSERIAL)(devObj.second)).usMask);
		strMask.append("-");
		strMask.append(((WkJavaApi.WKBSERIAL)(devObj.second)).ulSerial);
		if ("10-10431250".equalsIgnoreCase(strMask.toString())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 分割字符串列表
	 * @param Src
	 * @param SplitStr
	 * @return
	 */
	private static Vector splitList(StringBuffer Src, String SplitStr) {
		Vector result = new Vector();
		int index = 0;
		int lastIndex = 0;
		String SrcStr = Src.toString();
		if (SrcStr.length() > 0) {
			if (SrcStr.indexOf(SplitStr) == -1) {
				result.add(SrcStr.toString());
			} else {
				index = 0;
				lastIndex = SrcStr.indexOf(SplitStr);
				// Loops while a separator lies past the current start, so "A|B|C" yields A and B
				// here and C after the loop. Each step skips one character, so the separator
				// should be one character long. An empty source gives an empty list, and "A|"
				// gives A and an empty string.
				while(SrcStr.lastIndexOf(SplitStr) > index) {
					result.add(SrcStr.substring(index, lastIndex));
					index = lastIndex + 1;
					lastIndex = SrcStr.indexOf(SplitStr, index);
				}
				result.add(SrcStr.substring(index, SrcStr.length()));
			}
		}
		return result;
	}

	/**
	 * 打开会话
	 * @param netDogHandle
	 * @return
	 */
	public static long openSession(long netDogHandle) {
		long ctrl = 7L;
		long result = WkJavaApi.WkbOpen2(netDogHandle, ctrl, null, 251357L, 0L, null);
		if (0L == result) {
			return -1;
		} else {
			return result;
		}
	}
	
	/**
	 * 读取加密狗中的数据。
	 * @param netDogServer 网络加密狗服务器
	 * @param cryptHandle 加解密句柄
	 * @param netDogName 网络加密狗名称
	 * @param wkbItem 网络加密狗序列号对象
	 * @return 数据字节数组
	 */
	public static byte[] readDecryptedData(long netDogServer, long cryptHandle, String netDogName, Object wkbItem) {
		WkJavaApi.WKBEXTMEM ext = new WkJavaApi.WKBEXTMEM();
		ext.fsCtrl = 1;
		// 签名占位值
		ext.abSignature[0] = 0;
		ext.abSignature[1] = 0;
		ext.abSignature[2] = 0;
		ext.abSignature[3] = 0;
		ext.abSignature[4] = 0;
		ext.abSignature[5] = 0;
		ext.abSignature[6] = 0;
		ext.abSignature[7] = 0;
		ext.iPage = 0;
		// 第一次读取，读出长度
		long rc = WkJavaApi.WkbListBox2(netDogServer, 0L, netDogName, (WkJavaApi.WKBSERIAL)wkbItem, ext);
		if (0L == rc) {
			throw new BKError("读取网络加密狗时失败");
		}
		int len = bytesToInt(ext.abData);
		byte[] data = new byte[len];
		// Data follows in 32-byte pages from page 1; a length of 70 gives times 3 and cnt 2, so
		// pages 1 and 2 fill bytes 0 to 63 and page 3 supplies the last 6 bytes at 64 to 69.
		int dataLeft = len % 32;			// 剩余数据
		int times = len / 32;				// 总循环次数
		if (dataLeft > 0) {
			times++;
		}

		// 后续几次读取，读出数据
		int cnt = 0;
		if (dataLeft > 0) {
			cnt = times - 1;
		} else {
			cnt = times;
		}
		for (int i = 0; i < (cnt); i++) {
			ext.iPage++;
			rc = WkJavaApi.WkbListBox2(netDogServer, 0L, netDogName, (WkJavaApi.WKBSERIAL)wkbItem, ext);
			if (0L == rc) {
				throw new BKError("读取网络加密狗时失败");
			}
			for (int j = 0; j < 32; j++) {
				data[i * 32 + j] = ext.abData[j];
			}
		}
		if (dataLeft > 0) {
			ext.iPage++;
			rc = WkJavaApi.WkbListBox2(netDogServer, 0L, netDogName, (WkJavaApi.WKBSERIAL)wkbItem, ext);
			if (0L == rc) {
				throw new BKError("读取网络加密狗时失败");
			}
			for (int i = 0; i < dataLeft; i++) {
				data[(times - 1) * 32 + i] = ext.abData[i];
			}
		}

		// 加密狗解密
		WkJavaApi.WKBAREA wkb = new WkJavaApi.WKBAREA();
		wkb.flCtrl = 257L;
		wkb.flSelCtrl = 256L;
		wkb.ulSelectCode = 1L;
		wkb.pvCtrl = null;
		WkJavaApi.pInt rcByte = new WkJavaApi.pInt();
		// WkbCrypt2 decrypts the buffer; the method then returns a copy of data as it stands after
		// this call.
		rc = WkJavaApi.WkbCrypt2(cryptHandle, 256L, data, wkb, rcByte);
		if (rc == 0) {
			throw new BKError("解密网络加狗数据时失败");
		}
		// 返回
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = data[i];
		}
		return result;
	}
	
	/**
	 * 将4字节数组转化为int类型。
	 * @param dataArray 字节数组
	 * @return 解析后生成的数值
	 */
	private static int bytesToInt(byte[] dataArray) {
		int ret = 0;
		for (int i = 0; i < 4; i++) {
			// Masking with 0xFF keeps negative bytes from sign-extending; for example, bytes 0, 0,
			// 1, -1 give 511.
			ret = (ret << 8) | (dataArray[i] & 0xFF);
		}
		return ret;
	}

	/**
	 * 关闭会话
	 * @param netDogHandle
	 */
	public static void closeSession(long netDogHandle) {
		WkJavaApi.WkbClose2(netDogHandle);
	}
	
	/**
	 * 获取加密狗的服务器名称.
	 * @return 服务器名称
	 */
	public static String getServerName() {
		// A found name stays cached; when no server is listed, null is returned and the lookup
		// runs again on the next call.
		if (cachedServerName != null) {
			return cachedServerName;
		}

		StringBuffer sbStr = new StringBuffer();
		int rc = WkJavaApi.WkbEnumServers2(0L, sbStr, 0); 
		if (0 == rc) {
			throw new BKError("请连接网络加密狗");
		}
		Vector tmp = null;
		if ((tmp = splitList(sbStr, "|")) != null && !tmp.isEmpty()) {
			cachedServerName = tmp.get(0).toString();
		}
		return cachedServerName;
	}

	/**
	 * 打开网络加密狗的管理系统
	 * @param appName 应用程序名称
	 * @return 成功以大于0的数值返回，否则返回-1。
	 */
	public static long openAccess(String appName) {
		new WkJavaApi();
		WkJavaApi.WKBACCESS mem = new WkJavaApi.WKBACCESS();
		mem.flCtrl = 256L;
		mem.flStdCtrl = 256L;
		mem.lFirmCode = 251357;			// 固件规范号 Product Code
		mem.lUserCode = 0;				// 用户认证号 User Code
		mem.idNetUser = 65535;			// 应用程序定义的授权号
		mem.pszAppName = new StringBuffer(appName);
		// A zero handle means the access system could not be opened and is reported as -1.
		long netDogHandle2 = WkJavaApi.WkbAccess2(258L, mem);
		if (0L == netDogHandle2) {		// 工具软件打开失败
			return -1;
		} else {
			return netDogHandle2;
		}
	}

	/**
	 * 释放网络加密狗的管理系统
	 * @param accessHandle 工具软件的句柄
	 */
	public static void releaseSession(long accessHandle) {
		WkJavaApi.WkbRelease2(accessHandle);
	}
}
