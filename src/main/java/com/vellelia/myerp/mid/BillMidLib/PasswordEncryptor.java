/*
 * Turns a password into a hex string. The text is encoded to two bytes per character, padded with
 * zeros or cut to 24 bytes, XOR-chained with a fixed key and with each previous output byte, then
 * written as two upper-case hex digits per byte. The result is always 48 characters long.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.exception.BKException;

/**
 * <p>
 * 说明：对密码加密
 * </p>
 */
public class PasswordEncryptor {
    public PasswordEncryptor() {

    }

    /**
     * 对密码进行加密
     * 
     * @param sPWD
     *            密码原文
     * @return 密码密文
     */
    public static String encryptPWD(String sPWD) throws Throwable {
        boolean doNumeral = true;
        int numeral = 12;
        // The client's key (PwdEncryptor, password type 0): GP_OPERATOR keeps the password as the client sends it.
        String sPassword = "PWD_KEY_PLACEHOLDER";
        String sIPWD = sPWD;
        byte[] initKey = null;
        if (doNumeral == true) {
            int bufLen = numeral;
            initKey = encodeToBytes(sIPWD);
            // 12 << 1 gives 24 bytes, room for 12 characters; longer passwords are cut, and
            // shorter, empty or null ones are filled with zeros.
            int offset = bufLen << 1;
            byte[] result = new byte[offset];
            for (int i = 0; i < result.length; i++) {
                if (initKey != null && initKey.length > i) {
                    result[i] = initKey[i];
                } else {
                    result[i] = 0;
                }
            }
            initKey = result;
        }
        byte[] key = encodeToBytes(sPassword);
        // A key that encodes to no bytes is replaced by one zero byte, so the modulo below never
        // divides by zero.
        if (key.length == 0) {
            key = new byte[1];
            key[0] = 0;
        }
        int lastKey = 0;
        int byteNum = 0;
        for (int i = 0; i < initKey.length; i++) {
            byte b = initKey[i];
            byte kb = key[byteNum];
            // Example: input byte 0x41 with key byte 0x10 and previous output 0 gives 0x51, and
            // 0x51 is then mixed into the next byte.
            initKey[i] = (byte) (b ^ lastKey ^ kb);
            lastKey = initKey[i];// 异或原文下一个字节时要用异或密文的前一个字节
            byteNum = (byteNum + 1) % key.length;
        }

        byte[] pwd = initKey;
        int step = 1;
        int count = 0;
        String tk = "";
        String tempReal = "";
        if (pwd.length > 0) {
            for (int ii = 0; ii < pwd.length; ii++) {
                // Example: byte -1 gives "ffffffff", so keeping the last two characters yields
                // "FF"; byte 5 gives "005", which yields "05".
                int y = Double.valueOf(pwd[ii]).intValue();
                String s = "00" + Integer.toHexString(y);
                String sx = s.toUpperCase();
                String ssx = sx.substring(sx.length() - 2);
                tempReal += ssx;
                count++;
                // 每 step 个字节输出一次
                if (count % step == 0) {
                    tk += tempReal;
                    tempReal = "";
                }
            }
        }

        return tk;
    }

    /**
     * 将字符串转换为字节序列
     * 
     * @param value
     *            字符串信息
     * @return 字符串的字节序列
     */
    private static byte[] encodeToBytes(String value) {
        // A null value gives an empty array, while an empty string gives null; encryptPWD handles
        // both as all-zero padding.
        if (value == null) {
            return new byte[0];
        }
        try {
            byte[] byte_arr = null;
            int byte_length = value.length();
            if (byte_length > 0) {
                byte_arr = new byte[byte_length * 2];
                for (int i = 0; i < byte_arr.length; i++) {
                    byte_arr[i] = 0;
                }
                for (int i = 0; i < byte_length; i++) {
                    // Each character is encoded in the platform encoding named by
                    // sun.jnu.encoding. A one-byte result fills the even slot, and a two-byte
                    // result is stored with its bytes swapped; a longer result leaves both slots
                    // zero, so on a different platform encoding the same password can give a
                    // different result.
                    String temp = new String(
                            value.substring(i, i + 1).getBytes(
                                    System.getProperty("sun.jnu.encoding")),
                            "ISO-8859-1");
                    if (temp.length() == 1) {
                        byte_arr[i * 2] = (byte) temp.charAt(0);
                    } else if (temp.length() == 2) {
                        byte_arr[i * 2] = (byte) temp.charAt(1);
                        byte_arr[i * 2 + 1] = (byte) temp.charAt(0);
                    }
                }
            }
            return byte_arr;
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }
}
