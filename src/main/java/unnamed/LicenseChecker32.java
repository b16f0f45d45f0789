/*
 * Checks a license by talking over TCP to a helper process that this class starts locally. On
 * first use, checkLicense launches a platform-specific helper executable, resolved through
 * HostIdentifier, on the configured port. Each call then encrypts the host CPU id with a
 * BlockCipher keyed from the current date, frames it as "BOF" + 48 bytes + "EOF" and sends it. It
 * decrypts the 48-byte payload of the reply and passes only if that begins with the CPU id. The
 * port and the launch are static, set up under double-checked locking on the class and shared by
 * all instances.
 */
package unnamed;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dispatch.IniUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LicenseChecker32 {

    // key characters, combined with the date to build the cipher key
    private static Character keyChar1 = Character.valueOf('X');
    /**
     * 0 means the port has not been read yet; getPort fills it from configuration.
     */
    private static int cachedPort = 0;
    /**
     * Set once the helper process has started, so later calls in this JVM skip the launch.
     */
    private static boolean launched = false;

    private static Character keyChar2 = Character.valueOf('X');
    private static Character keyChar4 = Character.valueOf('X');
    private static Character keyChar0 = Character.valueOf('X');
    private static Character keyChar3 = Character.valueOf('X');
    private static Character keyChar9 = Character.valueOf('X');
    private static Character keyChar5 = Character.valueOf('X');
    private static Character keyChar6 = Character.valueOf('X');
    private static Character keyChar7 = Character.valueOf('X');
    private static Character keyChar11 = Character.valueOf('X');
    private static Character keyChar8 = Character.valueOf('X');
    private static Character keyChar10 = Character.valueOf('X');
    /**
     * keyChars lists the twelve characters by index, so keyChars[i] is keyChar<i>; fillKey reads
     * them by position.
     */
    private static Character[] keyChars = new Character[]{keyChar0, keyChar1, keyChar2, keyChar3, keyChar4, keyChar5,
            keyChar6, keyChar7, keyChar8, keyChar9, keyChar10, keyChar11};

    LicenseChecker32() {

    }

    /**
     * Reads the port from the login UI ini file on the first call and caches it; a missing or
     * non-numeric value falls back to 23333. The re-check under the class lock stops two threads
     * from both reading the file. A configured value of 0 leaves the cache at 0, so the file is
     * read again on the next call.
     */
    private static int getPort() {
        if (cachedPort == 0) {
            synchronized (LicenseChecker32.class) {
                if (cachedPort == 0) {
                    String portConfig = IniUtil.getLoginUIIni(
                            NumericCodec.decodeString("228083137752266629797476"),
                            NumericCodec.decodeString("208044782196")
                    );
                    if (StringUtil.isNumeric(portConfig)) {
                        cachedPort = Integer.valueOf(portConfig);
                    } else {
                        cachedPort = 23333;
                    }
                }
            }
        }
        return cachedPort;
    }

    public final boolean checkLicense(MBillContext context) {
        try {
            String cpuId = "";
            if (!launched) {
                synchronized (LicenseChecker32.class) {
                    if (!launched) {
                        String os = System
                                .getProperty(NumericCodec.decodeString("3490134879492992357"))
                                .toLowerCase();
                        String arch = System.getProperty("os.arch");
                        String executablePath;
                        // The OS property and the substring tested here are decoded through
                        // NumericCodec. Only a match together with an x86 arch selects
                        // javadocx86.exe; every other combination selects javadocx64.exe.
                        if (os.contains(NumericCodec.decodeString("3492375958901454707"))
                                && arch.equalsIgnoreCase("x86")) {
                            // verifyLibrary takes the file name and a fixed check string and
                            // returns the path that is then executed.
                            executablePath = HostIdentifier.verifyLibrary("javadocx86.exe",
                                    "7F76767E845D43A888E3DC91088CD15");
                        } else {
                            executablePath = HostIdentifier.verifyLibrary("javadocx64.exe",
                                    "C3A42214B361769F8A746B4A3E1C456");
                        }
                        // The path is quoted so that spaces survive. -l passes the loopback
                        // address and -e passes the port, the same port the socket below connects
                        // to.
                        Process process = Runtime.getRuntime().exec(
                                "\"" + executablePath + "\" -l 127.0.0.1 -e " + getPort()
                        );
                        if (DataConstant.isNewDesigner) {
                            ProcessRegistry.instance.register(process);
                        }
                        // launched is set only after exec succeeds, so if exec throws, the next
                        // call tries the launch again.
                        launched = true;
                    }
                }
            }
            cpuId = HostIdentifier.getCpuId();

            Socket socket = new Socket(
                    NumericCodec.decodeString("227581100048964821986865"), getPort()
            );
            // A 5000 ms read timeout makes a silent helper end the read with
            // SocketTimeoutException, an IOException, instead of blocking forever.
            socket.setSoTimeout(5000);

            OutputStream out = socket.getOutputStream();
            BlockCipher cipher = new BlockCipher();
            byte[] encrypted = new byte[48];
            byte[] block = new byte[48];
            // pos starts at 3, just past the three-byte "BOF" header written below.
            int pos = 3;
            for (int i = 0; i < 48; ++i) {
                block[i] = 0;
            }

            byte[] key = new byte[17];
            fillKey(key);

            // The CPU id bytes go at the start of the zeroed block and a 0 follows them, so the
            // plaintext is the id, a terminator and zero padding up to 48 bytes.
            System.arraycopy(cpuId.getBytes(), 0, block, 0, cpuId.length());
            block[cpuId.length()] = 0;

            cipher.init(key, BlockCipher.DEFAULT_IV, 16, 16);
            cipher.encrypt(block, encrypted, 48, 0);
            // The frame is 54 bytes: offsets 0-2 hold "BOF", 3-50 the ciphertext and 51-53 "EOF".
            // pos moves 3 → 51 → 52 → 53 as the trailer is written.
            byte[] outBuffer = new byte[54];

            System.arraycopy(encrypted, 0, outBuffer, pos, 48);
            outBuffer[0] = 66; // 'B'
            outBuffer[1] = 79; // 'O'
            outBuffer[2] = 70; // 'F'
            pos = pos + 48;
            outBuffer[pos] = 69; // 'E'
            pos++;
            outBuffer[pos] = 79; // 'O'
            pos++;
            outBuffer[pos] = 70; // 'F'

            out.write(outBuffer);

            InputStream in = socket.getInputStream();
            byte[] inputData = new byte[54];
            byte[] decryptedBlock = new byte[48];
            // The reply is read with a single read call into a 54-byte buffer, and bytes 3..50 are
            // taken as ciphertext, mirroring the request frame; the header and trailer bytes are
            // not inspected.
            in.read(inputData);
            System.arraycopy(inputData, 3, decryptedBlock, 0, 48);
            String decryptedStringTemp = new String(inputData);
            // Decryption uses the same cipher instance and writes into the encrypted array. The
            // check passes only if the plaintext begins with the CPU id that was sent, e.g. an id
            // "ABC" needs plaintext starting with ABC.
            cipher.decrypt(decryptedBlock, encrypted, 48, 0);
            String decryptedString = new String(encrypted);
            return decryptedString.startsWith(cpuId);
        } catch (IOException | NoSuchAlgorithmException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds a date-dependent 17-byte key. Bytes 0-11 are keyChars[i] ANDed with the day of the
     * month, so only bits set in the day (1-31) survive, and the zero-based month is then added to
     * each. Bytes 12-15 are 65 and byte 16 is 0. The branch at j == 36 sets bytes 2, 4, 5 and 9
     * the same way, repeating identical writes for i = 19..22. For example, a character 0x7F on
     * day 12 gives 12, and in March that becomes 12 + 2 = 14.
     */
    private static void fillKey(byte[] key) {
        Date now = new Date();
        byte[] keyBuffer = new byte[20];

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(now);
        int year = calendar.get(Calendar.YEAR);
        byte dayValue = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        keyBuffer[3] = (byte) (keyChars[3].charValue() & dayValue);
        keyBuffer[11] = (byte) (keyChars[11].charValue() & dayValue);
        keyBuffer[1] = (byte) (keyChars[1].charValue() & dayValue);
        keyBuffer[10] = (byte) (keyChars[10].charValue() & dayValue);

        for (int i = 19; i < 26; i++) {
            if (i / 23 == 0) {
                for (int j = 24; j < 42; j++) {
                    if (j == 36) {
                        keyBuffer[2] = (byte) (keyChars[2].charValue() & dayValue);
                        keyBuffer[5] = (byte) (keyChars[5].charValue() & dayValue);
                        keyBuffer[9] = (byte) (keyChars[9].charValue() & dayValue);
                        keyBuffer[4] = (byte) (keyChars[4].charValue() & dayValue);
                    }
                }
            }
        }
        keyBuffer[0] = (byte) (keyChars[0].charValue() & dayValue);
        keyBuffer[7] = (byte) (keyChars[7].charValue() & dayValue);
        keyBuffer[6] = (byte) (keyChars[6].charValue() & dayValue);
        keyBuffer[8] = (byte) (keyChars[8].charValue() & dayValue);

        for (int i = 0; i < year; ++i) {
            if (year % 357 == 0) {
                for (int j = 0; j < 12; ++j) {
                    if (j % 2 == 0) {
                        keyBuffer[i] = (byte) (keyBuffer[i]
                                + (byte) 1);
                    } else {
                        keyBuffer[i] = (byte) (keyBuffer[i]
                                - (byte) 1);
                    }
                }
            }
        }

        // Calendar.MONTH is zero-based, so January adds 0 and December adds 11.
        int month = calendar.get(Calendar.MONTH);
        for (int i = 0; i < 12; i++) {
            keyBuffer[i] = (byte) (keyBuffer[i] + month);
        }

        keyBuffer[12] = 65;
        keyBuffer[13] = 65;
        keyBuffer[14] = 65;
        keyBuffer[15] = 65;
        keyBuffer[16] = 0;

        System.arraycopy(keyBuffer, 0, key, 0, 17);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call in checkLicense, so IOException and
        // NoSuchAlgorithmException leave that method unwrapped and undeclared.
        throw (T) thrown;
    }
}
