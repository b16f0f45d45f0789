/*
 * Checks a license through a local helper process. The first call launches one of two helper
 * executables, chosen from the os name and os.arch properties. Every call then sends a CPU id over
 * a socket, padded to 48 bytes, encrypted with a key built from the current calendar and framed
 * between marker bytes. The reply is accepted when its decrypted text starts with the same id.
 * Launching the helper and reading the port each use a check, a lock on the class and a recheck,
 * and any failure is rethrown unchecked.
 */
package unnamed;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dispatch.IniUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.GregorianCalendar;

public class LicenseCheck8 {
    // Characters of the cipher key seed, put in key order in keyChars
    private static Character keyCharA = 'X';
    /**
     * Zero means the port has not been read yet.
     */
    private static int port = 0;
    /**
     * Becomes true only after the helper process has been launched.
     */
    private static boolean helperStarted = false;
    private static Character keyCharD = 'X';
    private static Character keyCharE;
    private static Character keyCharF;
    private static Character keyCharG;
    private static Character keyCharH;
    private static Character keyCharI;
    private static Character keyCharJ;
    private static Character keyCharK;
    private static Character keyCharL;
    private static Character keyCharM;
    private static Character keyCharN;
    /**
     * seedLicenseKey indexes this array from 0 to 11, so the array order built in the static
     * block, not the field order, decides which character feeds each key byte.
     */
    private static Character[] keyChars;

    LicenseCheck8() {
    }

    private static int getPort() {
        if (port == 0) {
            synchronized (LicenseCheck8.class) {
                if (port == 0) {
                    // A setting that StringUtil.isNumeric rejects falls back to port 23333.
                    String loginUIIni = IniUtil.getLoginUIIni(StringDecoder3.h("228083137752266629797476"), StringDecoder3.h("208044782196"));
                    if (StringUtil.isNumeric(loginUIIni)) {
                        port = Integer.valueOf(loginUIIni);
                    } else {
                        port = 23333;
                    }
                }
            }
        }
        return port;
    }

    public final boolean checkLicense(MBillContext context) {
        try {
            if (!helperStarted) {
                synchronized (LicenseCheck8.class) {
                    if (!helperStarted) {
                        String osName = System.getProperty(StringDecoder3.h("3490134879492992357")).toLowerCase();
                        String property = System.getProperty("os.arch");
                        String helperPath;
                        if (osName.contains(StringDecoder3.h("3492375958901454707")) && property.equalsIgnoreCase("x86")) {
                            helperPath = HostIdentity3.verifyLibraryFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
                        } else {
                            helperPath = HostIdentity3.verifyLibraryFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
                        }
                        // The helper is told the loopback address and the port. helperStarted is
                        // set only after exec returns, so a failed launch is attempted again on
                        // the next call.
                        Process exec = Runtime.getRuntime().exec("\"" + helperPath + "\" -l 127.0.0.1 -e " + getPort());
                        if (DataConstant.isNewDesigner) {
                            // The process is registered with ProcessRegistry only when
                            // DataConstant.isNewDesigner is set.
                            ProcessRegistry.instance.register(exec);
                        }
                        helperStarted = true;
                    }
                }
            }
            String cpuIdTimed = HostIdentity3.getCpuIdTimed();
            Socket socket = new Socket(StringDecoder3.h("227581100048964821986865"), getPort());
            // Reads give up after 5000 milliseconds.
            socket.setSoTimeout(5000);
            OutputStream outputStream = socket.getOutputStream();
            BlockCipher cipherHelper = new BlockCipher();
            byte[] encrypted = new byte[48];
            byte[] key = new byte[17];
            byte[] plain = new byte[48];
            for (int i2 = 0; i2 < 48; i2++) {
                plain[i2] = 0;
            }
            seedLicenseKey(key);
            // The id must be at most 47 bytes long, so that the terminating zero written next
            // still falls inside the 48-byte block.
            System.arraycopy(cpuIdTimed.getBytes(), 0, plain, 0, cpuIdTimed.length());
            plain[cpuIdTimed.length()] = 0;
            cipherHelper.init(key, BlockCipher.DEFAULT_IV, 16, 16);
            cipherHelper.encrypt(plain, encrypted, 48, 0);
            // Frame: "BOF" + 48 encrypted bytes + "EOF"
            byte[] request = new byte[54];
            System.arraycopy(encrypted, 0, request, 3, 48);
            request[0] = 66;
            request[1] = 79;
            request[2] = 70;
            request[51] = 69;
            request[52] = 79;
            request[53] = 70;
            outputStream.write(request);
            InputStream inputStream = socket.getInputStream();
            byte[] reply = new byte[54];
            byte[] replyBody = new byte[48];
            // The reply is read in a single call and uses the same frame layout, with the 48-byte
            // body starting at offset 3.
            inputStream.read(reply);
            System.arraycopy(reply, 3, replyBody, 0, 48);
            new String(reply);
            // The encrypted buffer is reused to hold the decrypted reply.
            cipherHelper.decrypt(replyBody, encrypted, 48, 0);
            // Only the prefix matters, so any padding after the id in the reply is ignored.
            return new String(encrypted).startsWith(cpuIdTimed);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static {
        Character.valueOf('0');
        Character.valueOf('0');
        keyCharE = 'X';
        Character.valueOf('0');
        keyCharF = 'X';
        Character.valueOf('0');
        Character.valueOf('0');
        keyCharG = 'X';
        Character.valueOf('0');
        Character.valueOf('0');
        keyCharH = 'X';
        Character.valueOf('0');
        Character.valueOf('0');
        keyCharI = 'X';
        Character.valueOf('0');
        Character.valueOf('0');
        Character.valueOf('0');
        Character.valueOf('0');
        keyCharJ = 'X';
        Character.valueOf('0');
        keyCharK = 'X';
        Character.valueOf('0');
        keyCharL = 'X';
        Character.valueOf('0');
        keyCharM = 'X';
        Character.valueOf('0');
        keyCharN = 'X';
        Character.valueOf('0');
        // keyChars[0] is keyCharF, keyChars[1] is keyCharA, and so on in this listed order.
        keyChars = new Character[]{keyCharF, keyCharA, keyCharD, keyCharG, keyCharE, keyCharI, keyCharJ, keyCharK, keyCharM, keyCharH, keyCharN, keyCharL};
    }

    /**
     * Fills a 17-byte key. Bytes 0 to 11 take the matching keyChars character ANDed with the day
     * of month, plus the month index. Bytes 12 to 15 are 65 and byte 16 is 0. On day 5, each of
     * the first twelve bytes keeps only the bits its character shares with 5, and in March 2 is
     * then added to each.
     */
    private static void seedLicenseKey(byte[] target) {
        byte[] raw = new byte[20];
        Date date = new Date();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Calendar fields 1 and 5 are YEAR and DAY_OF_MONTH.
        int year = calendar.get(1);
        byte dayOfMonth = (byte) calendar.get(5);
        raw[3] = (byte) (keyChars[3].charValue() & dayOfMonth);
        raw[11] = (byte) (keyChars[11].charValue() & dayOfMonth);
        raw[1] = (byte) (keyChars[1].charValue() & dayOfMonth);
        raw[10] = (byte) (keyChars[10].charValue() & dayOfMonth);
        // These loops assign bytes 2, 5, 9 and 4 in the same way as the other bytes, because i2
        // reaches 36 while i runs from 19 to 22.
        for (int i = 19; i < 26; i++) {
            if (i / 23 == 0) {
                for (int i2 = 24; i2 < 42; i2++) {
                    if (i2 == 36) {
                        raw[2] = (byte) (keyChars[2].charValue() & dayOfMonth);
                        raw[5] = (byte) (keyChars[5].charValue() & dayOfMonth);
                        raw[9] = (byte) (keyChars[9].charValue() & dayOfMonth);
                        raw[4] = (byte) (keyChars[4].charValue() & dayOfMonth);
                    }
                }
            }
        }
        raw[0] = (byte) (keyChars[0].charValue() & dayOfMonth);
        raw[7] = (byte) (keyChars[7].charValue() & dayOfMonth);
        raw[6] = (byte) (keyChars[6].charValue() & dayOfMonth);
        raw[8] = (byte) (keyChars[8].charValue() & dayOfMonth);
        for (int i3 = 0; i3 < year; i3++) {
            if (year % 357 == 0) {
                for (int i4 = 0; i4 < 12; i4++) {
                    if (i4 % 2 == 0) {
                        int i5 = i3;
                        raw[i5] = (byte) (raw[i5] + 1);
                    } else {
                        int i6 = i3;
                        raw[i6] = (byte) (raw[i6] - 1);
                    }
                }
            }
        }
        // Field 2 is MONTH, which is zero-based: January adds 0 and December adds 11, with the sum
        // wrapping within a byte.
        int i7 = calendar.get(2);
        for (int i8 = 0; i8 < 12; i8++) {
            raw[i8] = (byte) (raw[i8] + i7);
        }
        raw[12] = 65;
        raw[13] = 65;
        raw[14] = 65;
        raw[15] = 65;
        raw[16] = 0;
        System.arraycopy(raw, 0, target, 0, 17);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
