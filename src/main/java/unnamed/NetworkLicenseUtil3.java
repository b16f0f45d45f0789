/*
 * Talks to license dongles through WkJavaApi. It obtains an access handle by application name,
 * finds a server, lists the boxes on that server's ports, opens a box, and reads and decrypts a
 * length-prefixed block from its extended memory. closeSession pairs with openSession and
 * releaseSession with accessByAppName. The first server name is cached in a static field shared by
 * all callers. Failed enumeration, read and crypt calls throw BKError, while open and access
 * failures are returned as -1.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

public final class NetworkLicenseUtil3 {
    NetworkLicenseUtil3() {
    }

    /**
     * Cache for firstServerName; it stays null until an enumeration returns at least one name.
     */
    private static String serverName = null;

    /**
     * Enumerates the ports of hServer as a "|"-separated list, asks each port for its boxes, and
     * returns Pair5 entries of port name and WKBSERIAL, leaving out any device that isTargetDevice
     * matches. A zero return from any API call throws BKError, so one failing port aborts the
     * whole listing.
     */
    public static Vector listLicenseDevices(long hServer) {
        StringBuffer pbuf = new StringBuffer();
        long iRet = WkJavaApi.WkbEnumPorts2(hServer, 256L, pbuf, 0);
        if (0 == iRet) {
            throw new BKError("请连接网络加密狗");
        }
        Vector<Pair5> vecret = new Vector<Pair5>();
        Vector<Pair5> tmp = new Vector<Pair5>();
        Vector<Object> vecPorts = null;
        vecPorts = splitByDelimiter(pbuf, "|");
        int i = 0;
        while (i < vecPorts.size()) {
            // The first query uses a 10-slot array with only slot 0 allocated. That is enough for
            // a single box and reports cBox when there are more.
            WkJavaApi.WKBBOXLIST boxlist = new WkJavaApi.WKBBOXLIST();
            boxlist.awkbsr = new WkJavaApi.WKBSERIAL[10];
            boxlist.awkbsr[0] = new WkJavaApi.WKBSERIAL();
            iRet =
                WkJavaApi.WkbListPort2(hServer, 256L,
                    vecPorts.elementAt(i).toString(), boxlist, 0);

            if (0 == iRet) {
                throw new BKError("请连接网络加密狗");
            }

            if (boxlist.cBox > 0) {
                // With several boxes the array is replaced by one of exactly cBox entries and the
                // port is queried again, so every serial gets filled in.
                if (boxlist.cBox > 1) {
                    short boxCount = boxlist.cBox;
                    boxlist.awkbsr =
                            new WkJavaApi.WKBSERIAL[boxCount];
                    for (int j = 0; j < boxCount; j++) {
                        boxlist.awkbsr[j] = new WkJavaApi.WKBSERIAL();
                    }
                    iRet =
                        WkJavaApi.WkbListPort2(hServer,
                            256L,
                            vecPorts.elementAt(i).toString(), boxlist, 0);

                    if (0 == iRet) {
                        throw new BKError("请连接网络加密狗");
                    }
                    for (int j = 0; j < boxCount; j++) {
                        WkJavaApi.WKBSERIAL boxserial = boxlist.awkbsr[j];
                        Pair5 pair = new Pair5();
                        pair.first = vecPorts.get(i);
                        pair.second = boxserial;
                        boolean b = isTargetDevice(pair);
                        if (!b) {
                            vecret.add(pair);
                        }
                    }
                } else {
                    WkJavaApi.WKBSERIAL boxserial = boxlist.awkbsr[0];
                    Pair5 pair = new Pair5();
                    pair.first = vecPorts.get(i);
                    pair.second = boxserial;
                    boolean b = isTargetDevice(pair);
                    if (!b) {
                        vecret.add(pair);
                    }
                }

            }

            i++;
        }
        return vecret;
    }

    /**
     * Formats the serial as "mask-serial" and compares it, ignoring case, with one fixed code.
     * pair.second must be a WKBSERIAL or the cast throws.
     */
    private static boolean isTargetDevice(Pair5 pair) {
        StringBuffer devcode = new StringBuffer();
        devcode.append(((WkJavaApi.WKBSERIAL) pair.second).usMask);
        devcode.append("-");
        devcode.append(((WkJavaApi.WKBSERIAL) pair.second).ulSerial);

        if ("10-10431250".equalsIgnoreCase(devcode.toString())) {
            return true;
        }

        return false;
    }

    /**
     * Splits at each delimiter and moves one character past each match, which fits
     * single-character delimiters such as "|". For example, "a|b|c" yields a, b, c; "a|" yields
     * "a" and an empty string; an empty buffer yields an empty Vector.
     */
    private static Vector<Object> splitByDelimiter(StringBuffer mainStr,
            String delimiter) {
        Vector<Object> vecReturn = new Vector<Object>();
        String mainStr2 = mainStr.toString();
        if (mainStr2.length() > 0) {
            if (mainStr2.indexOf(delimiter) == -1) {
                vecReturn.add(mainStr2.toString());
            } else {
                int pos1 = 0;
                int pos2 = mainStr2.indexOf(delimiter);
                while (mainStr2.lastIndexOf(delimiter) > pos1) {
                    vecReturn.add(mainStr2.substring(pos1, pos2));
                    pos1 = pos2 + 1;
                    pos2 = mainStr2.indexOf(delimiter, pos1);
                }
                vecReturn.add(mainStr2.substring(pos1, mainStr2.length()));
            }
        }
        return vecReturn;
    }

    /**
     * Opens a box using the same firm code as accessByAppName, and returns -1 instead of the zero
     * handle on failure.
     */
    public static long openSession(long accessHandler) {
        long hBox =
            WkJavaApi.WkbOpen2(accessHandler, 7L, null,
                251357L, 0L, null);
        if (0 == hBox) {
            return -1;
        }
        return hBox;
    }

    /**
     * Page 0 of the box's extended memory holds the length in its first 4 bytes. The data follows
     * on pages 1 onward, 32 bytes per page. After copying, the bytes go to WkbCrypt2 with the
     * selection settings below, and that same array is returned.
     */
    public static byte[] readAndDecrypt(long hServer, long accessHandler,
            String netcard,
            Object boxcardSerial) {

        WkJavaApi.WKBEXTMEM exMem = new WkJavaApi.WKBEXTMEM();
        exMem.fsCtrl = 0x0001;
        // 扩展内存签名
        exMem.abSignature[0] = 0x00;
        exMem.abSignature[1] = 0x00;
        exMem.abSignature[2] = 0x00;
        exMem.abSignature[3] = 0x00;
        exMem.abSignature[4] = 0x00;
        exMem.abSignature[5] = 0x00;
        exMem.abSignature[6] = 0x00;
        exMem.abSignature[7] = 0x00;
        exMem.iPage = 0;
        long iRet =
            WkJavaApi.WkbListBox2(hServer, 0, netcard,
                (WkJavaApi.WKBSERIAL) boxcardSerial,
                exMem);

        if (0 == iRet) {
            throw new BKError("读取网络加密狗时失败");
        }
        // 从exMem.abData[0]，共4个字节读出要解密的整个长度值

        int dataLength = bytesToInt(exMem.abData);
        // 后续各页为加密的数据，长度单位为：字节

        byte[] data = new byte[dataLength];
        // 每unit长度为32个字节 固定 按32个字节读
        // 最后不足32的倍数的，按全部读出得到相差于读出的字节数
        int unit = 32;

        // Example: 70 bytes gives num = 6 and count = 3, so the loop copies dataNum = 2 full pages
        // (64 bytes) and a third page supplies the last 6.
        int num = dataLength % unit;
        int count = dataLength / unit;
        if (num > 0) {
            count += 1;// 不足一页的剩余字节也占一页
        }
        int dataNum = 0;

        if (num > 0) {
            dataNum = count - 1;
        } else {
            dataNum = count;
        }

        int i = 0;
        int k = 0;
        while (i < dataNum) {// 每页读取32个字节
            // The page number is advanced before each read because page 0 held only the length.
            exMem.iPage++;
            iRet =
                WkJavaApi.WkbListBox2(hServer, 0, netcard,
                    (WkJavaApi.WKBSERIAL) boxcardSerial,
                    exMem);

            if (0 == iRet) {
                throw new BKError("读取网络加密狗时失败");
            }

            for (int j = 0; j < unit; j++) {
                data[k++] = exMem.abData[j];
            }

            i++;
        }

        if (num > 0) {
            exMem.iPage++;
            // 后面剩余的不足32个字节的数据，按整页从exMem中读出
            iRet =
                WkJavaApi.WkbListBox2(hServer, 0, netcard,
                    (WkJavaApi.WKBSERIAL) boxcardSerial,
                    exMem);

            if (0 == iRet) {
                throw new BKError("读取网络加密狗时失败");
            }
            // num是上面刚刚再读出来所有数据，其中有效的长度值
            for (int j = 0; j < num; j++) {
                data[k++] = exMem.abData[j];
            }
        }

        // 得到下来要解密的只保留真正有效数据
        byte[] bytes = new byte[dataLength];
        for (i = 0; i < dataLength; i++) {
            bytes[i] = data[i];
        }

        final long WKB_ENCR_MAGIC = 0x00000001;
        final long WKB_SELECT_ALGORITHM = 0x00000100;
        WkJavaApi.WKBAREA wkbarea = new WkJavaApi.WKBAREA();
        wkbarea.flCtrl = 257L;
        wkbarea.flSelCtrl = WKB_SELECT_ALGORITHM;
        wkbarea.ulSelectCode = WKB_ENCR_MAGIC;
        wkbarea.pvCtrl = null;
        WkJavaApi.pInt pSize = new WkJavaApi.pInt();
        iRet = WkJavaApi.WkbCrypt2(accessHandler, 0x100, bytes, wkbarea, pSize);
        if (0 == iRet) {
            throw new BKError("解密网络加狗数据时失败");
        }
        return bytes;
    }

    /**
     * Reads the first four bytes big-endian; masking with 0xFF stops sign extension, so 00 00 01
     * 00 gives 256. A value with the top bit set comes out negative, and allocating the array in
     * readAndDecrypt then throws.
     */
    private static int bytesToInt(byte[] bytes) {
        int b = 0;
        for (int i = 0; i < 4; i++) {
            b <<= 8;
            b |= bytes[i] & 0xFF;
        }
        return b;
    }

    /**
     * Frees a box handle from openSession; access handles go to releaseSession instead.
     */
    public static void closeSession(long hBox) {
        WkJavaApi.WkbClose2(hBox);
    }

    /**
     * Returns the cached name when there is one; otherwise it enumerates all servers and caches
     * the first. If none is found it returns null, and the next call enumerates again.
     */
    public static String firstServerName() {
        if (serverName != null)
            return serverName;
        final int WKB_ENUM_LIST_ALL = 0x00000000;
        StringBuffer pbuf = new StringBuffer();

        long iRet = WkJavaApi.WkbEnumServers2(WKB_ENUM_LIST_ALL, pbuf, 0);
        if (0 == iRet) {
            throw new BKError("请连接网络加密狗");
        }
        Vector<Object> vecServers = null;
        vecServers = splitByDelimiter(pbuf, "|");
        if (vecServers != null && !vecServers.isEmpty()) {
            serverName = vecServers.get(0).toString();
        }
        return serverName;

    }

    /**
     * Fills an access request with the firm code, user code 0 and the given application name. A
     * zero handle is returned as -1.
     */
    public static long accessByAppName(String appName) {
        WkJavaApi jni = new WkJavaApi();

        WkJavaApi.WKBACCESS Access = new WkJavaApi.WKBACCESS();

        Access.flCtrl = 256L;

        Access.flStdCtrl = 0x00000100;

        Access.lFirmCode = 251357L;
        Access.lUserCode = 0;
        Access.idNetUser = 65535;
        Access.pszAppName = new StringBuffer(appName);
        long jAccess = WkJavaApi.WkbAccess2(258L, Access);
        if (0 == jAccess) {
            return -1;
        }
        return jAccess;
    }

    public static void releaseSession(long jAccess) {
        WkJavaApi.WkbRelease2(jAccess);
    }
}
