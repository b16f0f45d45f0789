/*
 * Server authorization check. On the first call in the process, it starts a helper executable
 * chosen by OS and architecture and passes it the loopback address and a port. Each call then
 * opens a socket on that port and sends a 54-byte frame: the CPU id, block-encrypted under a key
 * built from the current date. It decrypts the 48-byte reply with the same cipher and returns true
 * only if the plain text starts with the CPU id. Any failure is rethrown unchecked.
 */
package unnamed;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dispatch.IniUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 服务端授权代码
 */
public class ServerAuthChecker
{
    /**
     * Cached port; 0 means it has not been read yet.
     */
    private static int port = 0;
    private static boolean clientStarted = false;

    ServerAuthChecker()
    {
    }

    public final boolean verifyServer(MBillContext ctx)
    {
        try
        {
            // Double-checked locking: the outer test skips the lock once the helper is running,
            // and the inner test ensures only one thread starts it.
            if (!clientStarted)
            {
                synchronized (ServerAuthChecker.class)
                {
                    if (!clientStarted)
                    {
                        String oser = System.getProperty(StringDecoder.decodeBigString("3490134879492992357")).toLowerCase();
                        String temp_ = System.getProperty("os.arch");
                        String fname = "7F76767E845D43A888E3DC91088CD15";
                        String javaFile = "";
                        if (oser.contains(StringDecoder.decodeBigString("3492375958901454707")) && temp_.equalsIgnoreCase("x86"))
                        {
                            javaFile = "javadocx86.exe";
                            // verifyFile returns the file name used in the command, so fname is
                            // replaced before the command is built.
                            fname = HardwareIdUtil3.verifyFile(javaFile, fname);
                        }
                        else
                        {
                            javaFile = "javadocx64.exe";

                            fname = HardwareIdUtil3.verifyFile(javaFile, "C3A42214B361769F8A746B4A3E1C456");

                        }

                        String cmdStr = "\"" + fname + "\" -l 127.0.0.1 -e " + getPort();

                        Process ll = Runtime.getRuntime().exec(cmdStr);
                        // The process is registered only when the new-designer flag is set.
                        if (DataConstant.isNewDesigner)
                        {
                            ProcessRegistry.instance.register(ll);
                        }

                        // Set only after exec returns, so if exec throws, a later call tries
                        // again.
                        clientStarted = true;

                    }
                }
            }

            // The CPU id is both the encrypted payload and the prefix expected in the decrypted
            // reply.
            String encipherMacAddress = HardwareIdUtil3.getCpuId();
            Socket client;

            client = new Socket(StringDecoder.decodeBigString("227581100048964821986865"), getPort());

            // Reads wait at most 5 seconds; a timeout is rethrown through the catch below.
            client.setSoTimeout(5000);

            OutputStream os = client.getOutputStream();
            byte[] sBuff = new byte[48];
            byte[] rBuff = new byte[48];

            byte[] data = new byte[48];


            BlockCipher cipher = new BlockCipher();

            for (int i = 0; i < 48; i++)
                data[i] = 0x00;

            byte[] tokenBytes = new byte[17];

            buildToken(tokenBytes);

            // The id's bytes go at the start of the 48-byte block and are followed by a zero byte.
            System.arraycopy(encipherMacAddress.getBytes(), 0, data, 0, encipherMacAddress.length());

            data[encipherMacAddress.length()] = 0;

            // The key is the date token from buildToken, which must be built before init. The same
            // cipher object later decrypts the reply.
            cipher.init(tokenBytes, BlockCipher.DEFAULT_IV, 16, 16);
            cipher.encrypt(data, sBuff, 48, 0);




            // Frame layout: "BOF" at bytes 0 to 2, ciphertext at bytes 3 to 50, and "EOF" at bytes
            // 51 to 53.
            byte[] fmsg = new byte[54];

            System.arraycopy(sBuff, 0, fmsg, 3, 48);
            fmsg[0] = 'B';
            fmsg[1] = 'O';
            fmsg[2] = 'F';

            fmsg[51] = 'E';
            fmsg[52] = 'O';
            fmsg[53] = 'F';

            os.write(fmsg);

            InputStream is = client.getInputStream();

            fmsg = new byte[54];

            // A single read is made; the reply's ciphertext is taken from the same offsets, 3 to
            // 50.
            is.read(fmsg);

            System.arraycopy(fmsg, 3, rBuff, 0, 48);
            String tt = new String(fmsg);

            // Decrypts into sBuff, overwriting the request ciphertext held there.
            cipher.decrypt(rBuff, sBuff, sBuff.length, 0);

            tt = new String(sBuff);

            return tt.startsWith(encipherMacAddress);
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }


    /**
     * Reads the port from the login ini once, falling back to 23333 when the value is not numeric,
     * and caches it under the same double-checked lock as verifyServer.
     */
    private static int getPort()
    {
        if (port == 0)
        {
            synchronized (ServerAuthChecker.class)
            {
                if (port == 0)
                {
                    String iniPort = IniUtil.getLoginUIIni(StringDecoder.decodeBigString("228083137752266629797476"),
                            StringDecoder.decodeBigString("208044782196"));
                    if (StringUtil.isNumeric(iniPort))
                    {
                        port = Integer.valueOf(iniPort);
                    }
                    else
                    {
                        port = 23333;
                    }
                }
            }
        }
        return port;
    }



    /**
     * Builds the 17-byte cipher key from today's date. Byte k, for k from 0 to 11, is the day of
     * month ANDed with keyChars[k], plus the zero-based month. Bytes 12 to 15 are 0x41 and byte 16
     * is zero. The nested loops always reach the inner assignments, because i is below 23 when j
     * is 36.
     */
    private static void buildToken(byte[] rs)
    {
        Date date = new Date();

        byte[] tRaw = new byte[20];
        byte dayOfMonthNum = 0;
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        int yearNum = calendar.get(Calendar.YEAR);

        dayOfMonthNum = (byte) calendar.get(Calendar.DAY_OF_MONTH);

        // Example: day 5 ANDed with 'E' (0x45) gives 5; in March (month 2) the later loop makes it
        // 7.
        tRaw[3] = (byte) (dayOfMonthNum & keyChars[3]);
        tRaw[11] = (byte) (dayOfMonthNum & keyChars[11]);
        tRaw[1] = (byte) (dayOfMonthNum & keyChars[1]);
        tRaw[10] = (byte) (dayOfMonthNum & keyChars[10]);


        for (int i = 19; i < 25 + 1; i++)
        {
            if (i / 23 == 0)
            {
                for (int j = 24; j < 41 + 1; j++)
                {
                    if (j == 36)
                    {
                        tRaw[2] = (byte) (dayOfMonthNum & keyChars[2]);
                        tRaw[5] = (byte) (dayOfMonthNum & keyChars[5]);
                        tRaw[9] = (byte) (dayOfMonthNum & keyChars[9]);
                        tRaw[4] = (byte) (dayOfMonthNum & keyChars[4]);
                    }
                }
            }
        }

        tRaw[0] = (byte) (dayOfMonthNum & keyChars[0]);
        tRaw[7] = (byte) (dayOfMonthNum & keyChars[7]);
        tRaw[6] = (byte) (dayOfMonthNum & keyChars[6]);
        tRaw[8] = (byte) (dayOfMonthNum & keyChars[8]);

        for (int rk = 0; rk < yearNum; rk++)
        {
            if (yearNum % 357 == 0)
            {
                // Six increments and six decrements per byte cancel, so a byte touched here ends
                // unchanged.
                for (int rj = 0; rj < 12; rj++)
                {
                    if (rj % 2 == 0)
                    {
                        tRaw[rk]++;
                    }
                    else
                    {
                        tRaw[rk]--;
                    }
                }
            }
        }

        byte monthNum = (byte) calendar.get(Calendar.MONTH);

        // Calendar.MONTH is zero-based, so January adds 0.
        for (int i = 0; i < 12; i++)
        {
            tRaw[i] += monthNum;
        }

        tRaw[12] = 0x41;
        tRaw[13] = 0x41;
        tRaw[14] = 0x41;
        tRaw[15] = 0x41;
        tRaw[16] = 0x00;

        System.arraycopy(tRaw, 0, rs, 0, 17);
    }

    // 以非受检方式抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * These characters are used only to fill keyChars.
     */
    private static Character tagCharA = 'O';

    private static Character tagCharD = 'K';

    private static Character tagCharE = 'S';

    private static Character tagCharF = 'B';
    private static Character tagCharG = 'E';

    private static Character tagCharH = 'C';

    private static Character tagCharI = 'O';

    private static Character tagCharJ = 'F';

    private static Character tagCharK = 'T';
    private static Character tagCharL = 'M';

    private static Character tagCharM = '.';
    private static Character tagCharN = 'O';

    /**
     * Entry k is the AND mask for token byte k; the day of month fits in the low five bits.
     */
    private static Character[] keyChars = new Character[]
    {
        tagCharF, tagCharA, tagCharD, tagCharG, tagCharE, tagCharI, tagCharJ, tagCharK, tagCharM, tagCharH, tagCharN, tagCharL
    };
}
