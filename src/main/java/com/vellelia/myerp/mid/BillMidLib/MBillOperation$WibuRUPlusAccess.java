/*
 * Reads and decrypts a data block from a box whose port name and WKBSERIAL the caller supplies,
 * and builds the mask-serial key used to reject one specific box. The read step asks page 0 for a
 * length, copies the following 32-byte pages into an array and decrypts that copy through the
 * given session. The helper methods keep no state between calls.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

final class MBillOperation$WibuRUPlusAccess {
    // the box with this mask and serial is never accepted
    public static boolean isExcludedBox(final MBillOperation$BoxItem boxItem) {
        // The mask-serial string from getSerialKey is compared with the one excluded key. For
        // example, mask 10 and serial 10431250 produce that key.
        final String serialCD = getSerialKey(boxItem);
        if ("10-10431250".equalsIgnoreCase(serialCD)) {
            return true;
        }
        return false;
    }

    /**
     * Package-private and stateless. "A|B|C" gives A, B and C; an empty buffer gives an empty
     * Vector, and a trailing separator adds an empty last token.
     */
    static Vector splitTokens(final StringBuffer sbData,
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
     * Unlike the remote variant, this takes no handle: each WkbListBox2 call passes the fixed
     * value 1L, and only the session id is supplied for decryption.
     */
    public static byte[] readEncryptedData(final long nrSession,
                                           final String portName, final Object serialData) {
        final WkJavaApi.WKBEXTMEM mem = new WkJavaApi.WKBEXTMEM();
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
        if (0 == WkJavaApi.WkbListBox2(1L,
                0L, portName,
                (WkJavaApi.WKBSERIAL) serialData, mem)) {
            throw new BKError("读取加密狗时失败");
        }
        // The length comes from MBillOperation$LicenseByteUtil.bytesToInt at offset 0 of page 0.
        // It is then split into full 32-byte pages plus a remainder: 40 bytes means one full page
        // and 8 tail bytes.
        final byte[] encryptedData = new byte[MBillOperation$LicenseByteUtil
                .bytesToInt(mem.abData, 0)];
        int lastCount = encryptedData.length % 32;
        int readCycleCount = encryptedData.length / 32;
        if (lastCount > 0) {
            readCycleCount++;
        }
        for (int c = 0; c < (lastCount > 0 ? readCycleCount - 1
                : readCycleCount); c++) {
            int index = c * 32;
            mem.iPage += 1;
            if (0 == WkJavaApi.WkbListBox2(1L,
                    0L, portName,
                    (WkJavaApi.WKBSERIAL) serialData, mem)) {
                throw new BKError("读取加密狗时失败");
            }
            for (int b = 0; b < 32; b++) {
                encryptedData[index] = mem.abData[b];
                index++;
            }
        }

        if (lastCount > 0) {
            mem.iPage += 1;
            if (0 == WkJavaApi.WkbListBox2(1L,
                    0L, portName,
                    (WkJavaApi.WKBSERIAL) serialData, mem)) {
                throw new BKError("读取加密狗时失败");
            }
            // The tail lands after the last full page: for 40 bytes, page 2 fills indices 32 to
            // 39.
            int index = (readCycleCount - 1) * 32;
            for (int b = 0; b < lastCount; b++) {
                encryptedData[index] = mem.abData[b];
                index++;
            }
        }
        // data is a separate copy handed to WkbCrypt2 and then returned unchanged by this method,
        // so any decrypted result arrives through that array.
        final byte[] data = new byte[encryptedData.length];
        for (int b = 0; b < encryptedData.length; b++) {
            data[b] = encryptedData[b];
        }

        final WkJavaApi.WKBAREA wkbSelectAreaTestDecrypt = new WkJavaApi.WKBAREA();
        wkbSelectAreaTestDecrypt.flCtrl = 257L;
        wkbSelectAreaTestDecrypt.flSelCtrl = 256L;
        wkbSelectAreaTestDecrypt.ulSelectCode = 1L;
        wkbSelectAreaTestDecrypt.pvCtrl = null;

        // A zero return from WkbCrypt2 throws BKError, so a returned array has always passed the
        // decrypt call.
        if (WkJavaApi.WkbCrypt2(nrSession, 256L, data,
                wkbSelectAreaTestDecrypt,
                new WkJavaApi.pInt()) == 0) {
            throw new BKError("解密加狗数据时失败");
        }
        return data;
    }

    /**
     * Casts second to WKBSERIAL, so a BoxItem holding anything else throws ClassCastException. The
     * result is usMask, '-', then ulSerial in decimal, for example "10-10431250".
     */
    public static String getSerialKey(final MBillOperation$BoxItem boxItem) {
        final StringBuffer serialCD = new StringBuffer();
        serialCD.append(((WkJavaApi.WKBSERIAL) boxItem.second).usMask);
        serialCD.append("-");
        serialCD.append(((WkJavaApi.WKBSERIAL) boxItem.second).ulSerial);
        return serialCD.toString();
    }
}
