/*
 * Wraps WkJavaApi calls for network protection devices. registerApp and openHandle return -1
 * instead of throwing when the native call returns 0, while the enumeration and reading methods
 * throw BKError on a failed call. listDevices returns port/serial pairs whose first and second
 * values match the port and serial arguments of readDecrypted. readDecrypted reads a length header
 * and then 32-byte pages through one handle, and decrypts the assembled bytes through the other.
 * getServerName caches the first enumerated server in a static field.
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
 * 加密狗设备枚举类
 */
final class ProtectedDevices {
    /**
     * 加密狗服务器名称
     */
    private static String serverName = null;

    /**
     * 枚举用户加密狗输出列表
     */
    public static Vector listDevices(long handle) {
        // The buffer filled by WkbEnumPorts2 is split on "|" into port tokens; a return of 0 is
        // treated as failure.
        StringBuffer outputBuffer = new StringBuffer();
        // 枚举用户加密狗输出列表
        if (0 == WkJavaApi.WkbEnumPorts2(handle, 256L, outputBuffer,
                0)) {
            throw new BKError("请连接网络加密狗"); // 枚举用户加密狗失败
        }
        Vector outputVector = new Vector();
        Vector os = new Vector();
        // 列出所有输出
        Vector protectedDeviceList = splitTokens(outputBuffer, "|");
        for (int i = 0; i < protectedDeviceList.size(); ++i) {
            // 列出某一特定输出上的加密狗
            WKBBOXLIST wboxList = new WKBBOXLIST();
            // Only slot 0 is allocated for the first query of each port. When cBox is above 1, the
            // array is rebuilt with exactly cBox entries and the port is queried again, so each
            // box has an allocated entry.
            wboxList.awkbsr = new WKBSERIAL[10];
            wboxList.awkbsr[0] = new WKBSERIAL();
            if (0 == WkJavaApi.WkbListPort2(handle, 256L, protectedDeviceList
                    .elementAt(i).toString(), wboxList, 0)) {
                // 读取加密狗列表
                throw new BKError("请连接网络加密狗");
            }
            // A port that reports no boxes adds nothing to the result.
            if (wboxList.cBox > 0) {
                // 客户端有加密狗接入
                if (wboxList.cBox > 1) {
                    // 一个客户端接入多个加密狗
                    short nSerial = wboxList.cBox;
                    // 重新分配序号表
                    wboxList.awkbsr = new WKBSERIAL[nSerial];
                    for (int k = 0; k < nSerial; ++k) {
                        wboxList.awkbsr[k] = new WKBSERIAL();
                    }
                    // 填充序号表
                    if (0 == WkJavaApi.WkbListPort2(handle, 256L,
                            protectedDeviceList.elementAt(i).toString(), wboxList,
                            0)) {
                        // 读取加密狗列表
                        throw new BKError("请连接网络加密狗");
                    }
                    for (int k = 0; k < nSerial; ++k) {
                        // 序列号
                        WKBSERIAL wbserial = wboxList.awkbsr[k];
                        // 端口/序列号 对
                        ObjectPair13 pso = new ObjectPair13();
                        pso.first = protectedDeviceList.get(i);
                        pso.second = wbserial;
                        // A pair whose serial matches WIBU_DEFAULT_SN is dropped, so the result
                        // holds only the other devices.
                        if (!isTargetDevice(pso))
                            outputVector.add(pso);
                    }
                } else {
                    // 一个客户端接入一个加密狗
                    // 序列号
                    WKBSERIAL wbserial = wboxList.awkbsr[0];
                    // 端口/序列号 对
                    ObjectPair13 pso = new ObjectPair13();
                    pso.first = protectedDeviceList.get(i);
                    pso.second = wbserial;
                    if (!isTargetDevice(pso))
                        outputVector.add(pso);
                }
            }
        }
        return outputVector;
    }

    /**
     * Builds "usMask-ulSerial" in decimal from the pair's WKBSERIAL and compares it with
     * WIBU_DEFAULT_SN, ignoring case.
     */
    private static boolean isTargetDevice(ObjectPair13 pso) {
        ObjectPair13 tmp_pso = pso;

        StringBuffer outputsb = new StringBuffer();
        outputsb.append(((WKBSERIAL)tmp_pso.second).usMask);
        outputsb.append("-");
        outputsb.append(((WKBSERIAL)tmp_pso.second).ulSerial);
        if (WIBU_DEFAULT_SN.equalsIgnoreCase(outputsb.toString())) {
            return true;
        }

        return false;
    }

    /**
     * Splits the text on delim. For "a|b|c": i=0, j=1 gives "a"; i=2, j=3 gives "b"; then i=4 ends
     * the loop because the last delimiter at 3 is not past i, and the tail "c" is added. Empty
     * text gives an empty vector, text without delim gives one token, and "a|" gives "a" and "".
     */
    private static Vector splitTokens(StringBuffer os, String delim) {
        String s;
        Vector<String> v = new Vector<String>();

        s = os.toString();
        if (s.length() > 0) {
            if (s.indexOf(delim) != -1) {
                int i = 0;
                int j = s.indexOf(delim);
                while (s.lastIndexOf(delim) > i) {
                    v.add(s.substring(i, j));
                    i = j + 1;
                    j = s.indexOf(delim, i);
                }
                v.add(s.substring(i, s.length()));
            } else {
                v.add(s.toString());
            }
        }

        return v;
    }

    /**
     * 打开联网加密锁句柄
     */
    public static long openHandle(long handle) {
        // 打开联网加密锁句柄
        long hBox = WkJavaApi.WkbOpen2(handle, 7L, null,
                251357L, 0L, null);
        // A zero handle from WkbOpen2 is reported as -1, so callers must test for -1, not 0.
        if (0L == hBox) {
            // 打开联网加密锁句柄失败
            return -1;
        }
        return hBox;
    }

    /**
     * 读取网络加密锁上的扩展数据
     */
    public static byte[] readDecrypted(long handle, long handle1, String port,
            Object object) {
        // 读取网络加密锁上的扩展数据
        WKBEXTMEM extmem = new WKBEXTMEM();
        extmem.fsCtrl = 1;
        extmem.abSignature[0] = RSA_SALT[0];
        extmem.abSignature[1] = RSA_SALT[1];
        extmem.abSignature[2] = RSA_SALT[2];
        extmem.abSignature[3] = RSA_SALT[3];
        extmem.abSignature[4] = RSA_SALT[4];
        extmem.abSignature[5] = RSA_SALT[5];
        extmem.abSignature[6] = RSA_SALT[6];
        extmem.abSignature[7] = RSA_SALT[7];
        // Page 0 is read first; bytesToInt takes the payload length from the first four bytes of
        // its abData, and that length sizes the buffer.
        extmem.iPage = 0;
        if (0L == WkJavaApi.WkbListBox2(handle, 0L, port,
                (WKBSERIAL)object, extmem)) {
            throw new BKError("读取网络加密狗时失败"); // 读取网络加密锁上的扩展数据失败
        }
        // 分配空间来保存被预加密及经过加密后的数据
        byte[] bo = new byte[bytesToInt(extmem.abData)];
        // 数据大小不为页大小32的倍数时不是整页
        int j = bo.length % 32;
        // 页数
        int k = bo.length / 32;
        // 不是整页时，页数加1
        if (j > 0) {
            ++k;
        }
        int m = 0;
        // For length 70, j=6 and k becomes 3. The n=2 full pages fill offsets 0–31 and 32–63, then
        // the partial third page copies 6 bytes to offsets 64–69. A length of 0 reads nothing past
        // page 0.
        int n = (j > 0) ? k - 1 : k;
        // 分页读取网加扩展数据
        for (int i = 0; i < n; ++i) {
            // iPage is incremented before each read, so data pages start at 1, after the page-0
            // header.
            extmem.iPage++;
            if (0L == WkJavaApi.WkbListBox2(handle, 0L, port,
                    (WKBSERIAL)object, extmem)) {
                throw new BKError("读取网络加密狗时失败");
            }
            int p = m;
            for (int jj = 0; jj < 32; ++jj) {
                bo[p++] = extmem.abData[jj];
            }
            m += 32;
        }
        if (j > 0) {
            extmem.iPage++;
            if (0L == WkJavaApi.WkbListBox2(handle, 0L, port,
                    (WKBSERIAL)object, extmem)) {
                throw new BKError("读取网络加密狗时失败");
            }
            int p = m;
            for (int jj = 0; jj < j; ++jj) {
                bo[p++] = extmem.abData[jj];
            }
        }

        // The assembled bytes are copied into a separate array. That array is passed to WkbCrypt2
        // with handle1 and is returned once the call succeeds.
        byte[] encryptedData = new byte[bo.length];
        for (int i = 0; i < encryptedData.length; ++i)
            encryptedData[i] = bo[i];

        WKBAREA area = new WKBAREA();
        area.flCtrl = 257L;
        area.flSelCtrl = 256L;
        area.ulSelectCode = 1L;
        area.pvCtrl = null;
        pInt IivData = new pInt();

        // 解密数据
        if (0 == WkJavaApi.WkbCrypt2(handle1, 256L, encryptedData, area,
                IivData)) {
            throw new BKError("解密网络加狗数据时失败"); // 解密网络加狗数据时失败
        }
        return encryptedData;
    }

    /**
     * Reads the first four bytes big-endian, so {0,0,1,2} gives 258; the array must hold at least
     * four bytes.
     */
    private static int bytesToInt(byte[] bo) {
        int value = 0;
        for (int i = 0; i < 4; ++i) {
            value = (value << 8) | (bo[i] & 0xff);
        }
        return value;
    }

    /**
     * 关闭联网加密锁句柄
     */
    public static void closeHandle(long handle) {
        // 关闭联网加密锁句柄
        WkJavaApi.WkbClose2(handle);
    }

    /**
     * 获取服务器名称
     */
    public static String getServerName() {
        // serverName is cached only once a server is found. If enumeration yields no token, it
        // stays null, null is returned, and the next call enumerates again.
        if (null != serverName) {
            return serverName;
        }
        StringBuffer outputBuffer = new StringBuffer();
        // 枚举全部用户加密狗
        if (0 == WkJavaApi.WkbEnumServers2(0L, outputBuffer, 0)) {
            // 枚举加密狗服务器失败
            throw new BKError("请连接网络加密狗");
        }
        Vector protectedSerialList = splitTokens(outputBuffer, "|");
        if (protectedSerialList != null && false == protectedSerialList.isEmpty()) {
            serverName = protectedSerialList.get(0).toString();
        }
        return serverName;
    }

    /**
     * 注册应用程序
     */
    public static long registerApp(String appName) {
        new WkJavaApi();
        WKBACCESS wbaccess = new WKBACCESS();
        wbaccess.flCtrl = 256L;
        wbaccess.flStdCtrl = 256L;
        wbaccess.lFirmCode = 251357L;
        wbaccess.lUserCode = 0L;
        wbaccess.idNetUser = 0xFFFF;
        wbaccess.pszAppName = new StringBuffer(appName);
        long hBox = com.wibu.WkJavaApi.WkbAccess2(
                258L, wbaccess);
        // As in openHandle, failure is signalled by -1 rather than by an exception.
        if (0L == hBox) {
            // 注册应用程序失败
            return -1;
        }
        return hBox;
    }

    /**
     * 释放句柄
     */
    public static void releaseHandle(long handle) {
        // 释放句柄
        WkJavaApi.WkbRelease2(handle);
    }
    /** 枚举时跳过的加密狗序列号 */
    private static final String WIBU_DEFAULT_SN = "10-10431250";
    /** 默认密码 */
    private static final byte[] RSA_SALT = { 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00 };
}
