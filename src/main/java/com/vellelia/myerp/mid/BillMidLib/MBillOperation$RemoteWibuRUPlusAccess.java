/*
 * Finds network dongle servers, lists the boxes reachable on each port and reads and decrypts a
 * data block stored on a chosen box, all through the WkJavaApi static calls. The handle returned
 * by openAppAccess is the value listBoxItems, openSession and readEncryptedData take as their
 * handle argument. openSession turns that handle into a session id for the decrypt step.
 * closeSession and releaseSession hand the session and the handle back to the API. The only shared
 * state is the cached server name.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBACCESS;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBBOXLIST;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

final class MBillOperation$RemoteWibuRUPlusAccess {
    /**
     * Holds the first server name once getServerName has found one; while it is null, each call
     * enumerates the servers again.
     */
    private static String serverName = null;

    /**
     * Returns one BoxItem per box found on every port, with the port name in first and the
     * WKBSERIAL in second. A failed API call throws BKError instead of returning a partial list.
     */
    public static Vector listBoxItems(long handleNr) {
        final StringBuffer sbNames = new StringBuffer();
        // Port names come back in one '|'-separated buffer. A zero return means enumeration failed
        // and is reported as a missing network dongle, not as an empty list.
        if (0 == WkJavaApi.WkbEnumPorts2(handleNr, 256L,
                sbNames, 0)) {
            throw new BKError("请连接网络加密狗");
        }
        final Vector boxItems = new Vector();
        final Vector portNames = splitTokens(sbNames, "|");
        int numPort = 0;
        for (; numPort < portNames.size(); numPort++) {
            final WkJavaApi.WKBBOXLIST bl = new WkJavaApi.WKBBOXLIST();
            // The first pass allocates ten slots but fills only slot 0, which is enough when a
            // port has at most one box; bl.cBox then tells how many boxes the port holds.
            bl.awkbsr = new WkJavaApi.WKBSERIAL[10];
            bl.awkbsr[0] = new WkJavaApi.WKBSERIAL();
            if (0 == WkJavaApi.WkbListPort2(handleNr,
                    256L, portNames.elementAt(numPort)
                            .toString(), bl, 0)) {
                throw new BKError("请连接网络加密狗");

            }
            // A port reporting zero boxes adds nothing, so the result can be empty without any
            // error being raised.
            if (bl.cBox > 0) {
                if (bl.cBox > 1) {
                    // more than one box: list the port again with room for all of them
                    final short countBox = bl.cBox;
                    bl.awkbsr = new WkJavaApi.WKBSERIAL[countBox];
                    for (int b = 0; b < countBox; b++) {
                        bl.awkbsr[b] = new WkJavaApi.WKBSERIAL();
                    }
                    if (0 == WkJavaApi.WkbListPort2(handleNr,
                            256L, portNames
                                    .elementAt(numPort).toString(), bl, 0)) {
                        throw new BKError("请连接网络加密狗");
                    }
                    for (int b = 0; b < countBox; b++) {
                        final WkJavaApi.WKBSERIAL wkbSerial = bl.awkbsr[b];
                        // Every box on the same port shares that port name as first, each with its
                        // own serial as second.
                        final Object portIdentifier = portNames.get(numPort);
                        final MBillOperation$BoxItem boxItem = new MBillOperation$BoxItem();
                        boxItem.first = portIdentifier;
                        boxItem.second = wkbSerial;
                        if (!isExcludedBox(boxItem)) {
                            boxItems.add(boxItem);
                        }
                    }
                } else {
                    final WkJavaApi.WKBSERIAL wkbSerial = bl.awkbsr[0];
                    final Object portIdentifier = portNames.get(numPort);
                    final MBillOperation$BoxItem boxItem = new MBillOperation$BoxItem();
                    boxItem.first = portIdentifier;
                    boxItem.second = wkbSerial;
                    if (!isExcludedBox(boxItem)) {
                        boxItems.add(boxItem);
                    }
                }
            }
        }
        return boxItems;
    }

    // the box with this mask and serial is never reported
    private static boolean isExcludedBox(final MBillOperation$BoxItem boxItem) {
        // The key is usMask, '-', then ulSerial, the same format getSerialKey builds in the other
        // class; a mask of 10 and serial 10431250 give exactly the excluded value.
        final StringBuffer serialCD = new StringBuffer();
        serialCD.append(((WkJavaApi.WKBSERIAL) boxItem.second).usMask);
        serialCD.append("-");
        serialCD.append(((WkJavaApi.WKBSERIAL) boxItem.second).ulSerial);
        if ("10-10431250".equalsIgnoreCase(serialCD.toString())) {
            return true;
        }
        return false;
    }

    /**
     * Splits on every separator. "A|B|C" yields A and B inside the loop, then C from the
     * remainder. A string without the separator yields itself, an empty string yields an empty
     * Vector, and a trailing separator yields a final empty token.
     */
    private static Vector splitTokens(final StringBuffer sbData,
                                      final String seperator) {
        final Vector tokens = new Vector();
        final String portsString = sbData.toString();
        if (portsString.length() > 0) {
            if (portsString.indexOf(seperator) == -1) {
                tokens.add(portsString.toString());
            } else {
                int startIndex = 0;
                int endIndex = portsString.indexOf(seperator);
                while (portsString.lastIndexOf(seperator) > startIndex) {
                    tokens.add(portsString.substring(startIndex, endIndex));
                    startIndex = endIndex + 1;
                    endIndex = portsString.indexOf(seperator, startIndex);
                }
                tokens.add(portsString.substring(startIndex,
                        portsString.length()));
            }
        }
        return tokens;
    }

    /**
     * Returns -1, not 0, when the API gives no session, so callers must test for -1.
     */
    public static long openSession(final long handleNr) {
        final long sessionID = WkJavaApi.WkbOpen2(handleNr,
                7L, null, 251357L,
                0L, null);
        if (0 == sessionID) {
            return -1;
        }
        return sessionID;
    }

    /**
     * Reads page 0 to learn the data length, then reads that many bytes page by page. It then
     * decrypts the copy through the session and returns it; any read or decrypt failure throws
     * BKError.
     */
    public static byte[] readEncryptedData(final long handle,
                                           final long nrSession, final String portName,
                                           final Object serialData) {
        final WkJavaApi.WKBEXTMEM mem = new WkJavaApi.WKBEXTMEM();
        // The same WKBEXTMEM is reused for every call: fsCtrl and the signature stay set and only
        // iPage changes. Because abData is overwritten on each read, every page is copied out
        // before the next one is fetched.
        mem.fsCtrl = 1;
        mem.abSignature[0] = (byte) 0xE7;
        mem.abSignature[1] = (byte) 0x71;
        mem.abSignature[2] = (byte) 0xC8;
        mem.abSignature[3] = (byte) 0x19;
        mem.abSignature[4] = (byte) 0xE2;
        mem.abSignature[5] = (byte) 0x0C;
        mem.abSignature[6] = (byte) 0x82;
        mem.abSignature[7] = (byte) 0x2F;
        mem.iPage = (short) 0;

        // page 0 holds the data length, the data follows in pages of 32 bytes
        if (0 == WkJavaApi.WkbListBox2(handle,
                0L, portName,
                (WkJavaApi.WKBSERIAL) serialData, mem)) {
            throw new BKError("读取网络加密狗时失败");
        }
        // The length is a big-endian int from the first four bytes of page 0. With 70 bytes,
        // lastCount is 6 and readCycleCount becomes 3. A length with the top bit set is negative
        // and makes the array allocation throw.
        final byte[] encryptedData = new byte[readInt32(mem.abData)];
        int lastCount = encryptedData.length % 32;
        int readCycleCount = encryptedData.length / 32;
        if (lastCount > 0) {
            readCycleCount++;
        }
        // Full 32-byte pages run here: for 70 bytes that is pages 1 and 2 into indices 0 to 63.
        // For 64 bytes lastCount is 0, so both pages run here and the tail step is skipped.
        for (int c = 0; c < (lastCount > 0 ? readCycleCount - 1
                : readCycleCount); c++) {
            int index = c * 32;
            mem.iPage += 1;
            if (0 == WkJavaApi.WkbListBox2(handle,
                    0L, portName,
                    (WkJavaApi.WKBSERIAL) serialData, mem)) {
                throw new BKError("读取网络加密狗时失败");
            }
            for (int b = 0; b < 32; b++) {
                encryptedData[index] = mem.abData[b];
                index++;
            }
        }

        if (lastCount > 0) {
            mem.iPage += 1;
            if (0 == WkJavaApi.WkbListBox2(handle,
                    0L, portName,
                    (WkJavaApi.WKBSERIAL) serialData, mem)) {
                throw new BKError("读取网络加密狗时失败");
            }
            // The tail goes after the last full page: for 70 bytes, page 3 fills indices 64 to 69
            // from the first 6 bytes of abData.
            int index = (readCycleCount - 1) * 32;
            for (int b = 0; b < lastCount; b++) {
                encryptedData[index] = mem.abData[b];
                index++;
            }
        }
        final byte[] data = new byte[encryptedData.length];
        for (int b = 0; b < encryptedData.length; b++) {
            data[b] = encryptedData[b];
        }

        final WkJavaApi.WKBAREA wkbSelectAreaTestDecrypt = new WkJavaApi.WKBAREA();
        wkbSelectAreaTestDecrypt.flCtrl = 257L;
        wkbSelectAreaTestDecrypt.flSelCtrl = 256L;
        wkbSelectAreaTestDecrypt.ulSelectCode = 1L;
        wkbSelectAreaTestDecrypt.pvCtrl = null;

        // data is passed to WkbCrypt2 and then returned unchanged by this method, so any decrypted
        // result comes back through that array. A zero return throws BKError.
        if (WkJavaApi.WkbCrypt2(nrSession, 256L,
                data, wkbSelectAreaTestDecrypt,
                new WkJavaApi.pInt()) == 0) {
            throw new BKError("解密网络加狗数据时失败");
        }
        return data;
    }

    // big-endian int from the first four bytes
    private static int readInt32(final byte[] bData) {
        int ret = 0;
        for (int b = 0; b < 4; b++) {
            // The byte is sign-extended when widened to int, so the & 0xFF below is needed: byte
            // 0x80 would otherwise OR in -128 and set every high bit. Bytes 00 00 01 02 give 258.
            final int moveInt = bData[b];
            final int moveBytes = (3 - b) * 8;
            ret |= (moveInt & 0xFF) << moveBytes;
        }
        return ret;
    }

    public static void closeSession(final long nrSession) {
        WkJavaApi.WkbClose2(nrSession);
    }

    /**
     * Returns the cached name when present; otherwise enumerates servers, and a zero return throws
     * BKError.
     */
    public static String getServerName() {
        if (serverName != null) {
            return serverName;
        }

        final StringBuffer serverNames = new StringBuffer();
        if (0 == WkJavaApi.WkbEnumServers2(0L, serverNames,
                0)) {
            throw new BKError("请连接网络加密狗");
        }

        final Vector tokens = splitTokens(serverNames, "|");
        // splitTokens never returns null, so only the empty check matters. With no server listed,
        // the cache stays null, null is returned and the next call retries.
        if (tokens != null && !tokens.isEmpty()) {
            serverName = tokens.get(0).toString();
        }

        return serverName;
    }

    /**
     * Builds a WKBACCESS that carries nodeName as the application name and the same firm code that
     * openSession passes.
     */
    public static long openAppAccess(final String nodeName) {
        // instance created only for its side effects
        new WkJavaApi();

        final WkJavaApi.WKBACCESS wkbAccess = new WkJavaApi.WKBACCESS();
        wkbAccess.flCtrl = 256L;
        wkbAccess.flStdCtrl = 256L;
        wkbAccess.lFirmCode = 251357L;
        wkbAccess.lUserCode = 0L;
        wkbAccess.idNetUser = 65535;
        wkbAccess.pszAppName = new StringBuffer(nodeName);

        final long wibuFlags = 258L;

        // As with openSession, failure is signalled by -1 rather than by the API's 0.
        final long handleNr = WkJavaApi.WkbAccess2(wibuFlags, wkbAccess);
        if (0 == handleNr) {
            return -1;
        }

        return handleNr;
    }

    /**
     * Hands the handle back to the API; call it after closeSession for any session opened on this
     * handle.
     */
    public static void releaseSession(final long handleNr) {
        WkJavaApi.WkbRelease2(handleNr);
    }
}
