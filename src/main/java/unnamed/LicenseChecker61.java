/*
 * Checks the licence through a local helper process. The first verify call starts a
 * platform-specific helper executable, located by MachineCode.verifyLibrary and listening on a
 * port read from the login ini. Every call then connects to the helper and sends the CPU id,
 * encrypted with a key derived from today's date, inside a framed packet. It decrypts the reply
 * with the same key and passes when the plain text starts with that CPU id. helperLaunched and
 * cachedPort are static, so one helper and one port serve every instance.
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

public class LicenseChecker61 {

    /**
     * Checked twice, once outside and once inside the class lock, so concurrent first calls start
     * only one process.
     */
    private static boolean helperLaunched = false;
    private static int cachedPort = 0;
    private static Character keyChar1 = 'X';
    private static Character keyChar2 = 'X';
    private static Character keyChar3 = 'X';
    private static Character keyChar4 = 'X';
    private static Character keyChar5 = 'X';
    private static Character keyChar6 = 'X';
    private static Character keyChar7 = 'X';
    private static Character keyChar8 = 'X';
    private static Character keyChar9 = 'X';
    private static Character keyChar10 = 'X';
    private static Character keyChar11 = 'X';
    private static Character keyChar0 = 'X';
    /**
     * Read by weet, where entry k feeds byte k of the key material.
     */
    private static Character[] keyChars =
            new Character[]{
                    keyChar0, keyChar1, keyChar2, keyChar3, keyChar4, keyChar5, keyChar6, keyChar7, keyChar8, keyChar9, keyChar10, keyChar11
            };

    private static int getPort() {
        if (0 == cachedPort) {
            synchronized (LicenseChecker61.class) {
                if (0 == cachedPort) {
                    String port =
                        IniUtil.getLoginUIIni(StringCodec.decode("228083137752266629797476"), StringCodec.decode("208044782196"));
                    // Any setting that StringUtil does not accept as numeric falls back to port
                    // 23333.
                    if (StringUtil.isNumeric(port)) {
                        cachedPort = Integer.valueOf(port);
                    } else {
                        cachedPort = Integer.valueOf("23333");
                    }
                }
            }
        }
        return cachedPort;
    }

    LicenseChecker61() {
        // Nothing
    }

    public final boolean verify(MBillContext mBillContext) {
        try {
            // init the check process
            if (!helperLaunched) {
                synchronized (LicenseChecker61.class) {
                    if (!helperLaunched) {
                        String systemValue = System.getProperty(StringCodec.decode("3490134879492992357")).toLowerCase();
                        String osArch = System.getProperty("os.arch");
                        String helperPath;
                        // The x86 helper is chosen only when the lower-cased system property
                        // contains the decoded marker and os.arch equals x86, ignoring case. Every
                        // other combination gets the x64 helper.
                        if (systemValue.contains(StringCodec.decode("3492375958901454707")) &&
                            osArch.equalsIgnoreCase("x86")) {
                            helperPath =
                                    MachineCode.verifyLibrary("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
                        } else {
                            helperPath =
                                    MachineCode.verifyLibrary("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
                        }
                        // The path is quoted so that spaces survive, and the helper receives the
                        // loopback address and the port as arguments.
                        Process helperProcess = Runtime.getRuntime().exec("\"" + helperPath + "\" -l 127.0.0.1 -e " + getPort());
                        if (DataConstant.isNewDesigner) {
                            ProcessRegistry.instance.register(helperProcess);
                        }
                        helperLaunched = true;
                    }
                }
            }

            // get the machine code
            String mc = MachineCode.getCpuId();
            // send to helper process
            Socket socket = new Socket(StringCodec.decode("227581100048964821986865"), getPort());
            // Reads on this socket stop after 5000 ms with a timeout exception, which reaches the
            // caller through rethrow.
            socket.setSoTimeout(5000);
            OutputStream outputStream = socket.getOutputStream();

            // encode
            final String mId = mc;
            BlockCipher cipher = new BlockCipher();
            // The plain block is 48 zero-filled bytes holding the machine-code bytes and a zero
            // terminator; it is encrypted in one 48-byte call.
            byte[] ccip = new byte[48];
            byte[] sweet = new byte[17];
            byte[] prot = new byte[48];
            for (int i = 0; i < 48; i++) {
                prot[i] = 0;
            }
            weet(sweet);
            System.arraycopy(mId.getBytes(), 0, prot, 0, mId.length());
            prot[mId.length()] = 0;
            cipher.init(sweet, BlockCipher.DEFAULT_IV, 16, 16);
            cipher.encrypt(prot, ccip, 48, 0);

            // The packet layout is BOF, then 48 cipher bytes, then EOF: 3 + 48 + 3 = 54 bytes.
            byte[] send = new byte[ccip.length + 3 + 3];
            System.arraycopy(ccip, 0, send, 3, ccip.length);
            send[0] = 'B';
            send[1] = 'O';
            send[2] = 'F';
            send[send.length-3] = 'E';
            send[send.length-2] = 'O';
            send[send.length-1] = 'F';
            outputStream.write(send);

            InputStream inputStream = socket.getInputStream();

            byte[] toCompare = new byte[send.length];
            byte[] res = new byte[ccip.length];
            inputStream.read(toCompare);
            // Bytes 3 to 50 of the reply, the part between the three-byte frame markers, are
            // decrypted back into ccip by the same cipher object.
            System.arraycopy(toCompare, 3, res, 0,ccip.length);

            String result = new String(toCompare);
            cipher.decrypt(res, ccip, 48, 0);
            result = new String(ccip);
            // check result.
            if (result.startsWith(mc)) {
                return true;
            }
            return false;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Fills the 17-byte key material. Bytes 0 to 11 are keyChars[k] ANDed with the day of the
     * month and then raised by the zero-based month, so in March each byte gains 2. Bytes 12 to 15
     * are 'A' and byte 16 is zero, so the key changes with the calendar date.
     */
    private static void weet(byte[] swee) {
        Date d = new Date();
        byte[] eswe = new byte[20];
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(d);
        int year = gc.get(GregorianCalendar.YEAR);
        byte dayOfMonth = (byte) gc.get(GregorianCalendar.DAY_OF_MONTH);
        eswe[3] = (byte) (keyChars[3] & dayOfMonth);
        eswe[11] = (byte) (keyChars[11] & dayOfMonth);
        eswe[1] = (byte) (keyChars[1] & dayOfMonth);
        eswe[10] = (byte) (keyChars[10] & dayOfMonth);
        // For i from 19 to 22, i / 23 is zero and the inner loop reaches j == 36, so bytes 2, 4, 5
        // and 9 are set here on every call.
        for (int i = 19; i < 26; i++) {
            if (i / 23 == 0) {
                for (int j = 24; j < 42; j++) {
                    if (j == 36) {
                        eswe[2] = (byte) (keyChars[2] & dayOfMonth);
                        eswe[5] = (byte) (keyChars[5] & dayOfMonth);
                        eswe[9] = (byte) (keyChars[9] & dayOfMonth);
                        eswe[4] = (byte) (keyChars[4] & dayOfMonth);
                    }
                }
            }
        }

        eswe[0] = (byte) (keyChars[0] & dayOfMonth);
        eswe[7] = (byte) (keyChars[7] & dayOfMonth);
        eswe[6] = (byte) (keyChars[6] & dayOfMonth);
        eswe[8] = (byte) (keyChars[8] & dayOfMonth);

        for (int i = 0; i < year; i++) {
            if (year % 357 == 0) {
                for (int j = 0; j < 12; j++) {
                    if (j % 2 == 0) {
                        eswe[i]++;
                    } else eswe[i]--;
                }
            }
        }

        int gcm = gc.get(GregorianCalendar.MONTH);
        for (int i = 0; i < 12; i++) {
            eswe[i] += gcm;
        }
        eswe[12] = 'A';
        eswe[13] = 'A';
        eswe[14] = 'A';
        eswe[15] = 'A';
        eswe[16] = 0;

        System.arraycopy(eswe, 0, swee, 0, 17);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast is unchecked and nothing needs declaring. The RuntimeException
        // return type lets callers write throw rethrow(x), so the compiler sees that branch end.
        throw (T) thrown;
    }

}
