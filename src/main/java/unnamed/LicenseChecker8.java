/*
 * Checks a license by exchanging an encrypted CPU identifier with a helper process. On the first
 * verify call it starts a helper executable, chosen by operating system and architecture, with the
 * port from getPort. Every call then encrypts the identifier with a key derived from the current
 * date and sends it between three-byte start and end markers. It decrypts the reply and succeeds
 * only when the reply begins with the same identifier. The character slots filled in the static
 * block feed that key derivation.
 */
package unnamed;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dispatch.IniUtil;
import lombok.SneakyThrows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class LicenseChecker8 {

    private static Character charSlotA = 'O';

    private static int cachedPort = 0;

    private static boolean launched = false;

    private static Character charSlotD = 'K';

    private static Character charSlotE = null;

    private static Character charSlotF = null;

    private static Character charSlotG = null;

    private static Character charSlotH = null;

    private static Character charSlotI = null;

    private static Character charSlotJ = null;

    private static Character charSlotK = null;

    private static Character charSlotL = null;

    private static Character charSlotM = null;

    private static Character charSlotN = null;

    private static Character[] charSlots;

    private static int getPort() {
        // Double-checked lazy loading: 0 means not yet loaded. The port is read once from the
        // login settings and falls back to 23333 when the stored value is not numeric.
        if (cachedPort == 0) {
            synchronized (LicenseChecker8.class) {
                if (cachedPort == 0) {
                    String activeStringPort = IniUtil.getLoginUIIni(
                            EncodingUtil2.decodeBigString("228083137752266629797476"),
                            EncodingUtil2.decodeBigString("208044782196"));

                    if (StringUtil.isNumeric(activeStringPort)) {
                        cachedPort = Integer.valueOf(activeStringPort);
                    }

                    else {

                        cachedPort = 23333;
                    }

                }
            }
        }

        return cachedPort;
    }

    @SneakyThrows
    final public boolean verify(MBillContext billContext) {

        // 首次启动时，进行license服务快速进程的启动
        if(!launched){
            synchronized (LicenseChecker8.class) {
                // Re-checked inside the lock so concurrent first calls start only one helper.
                // launched is set only after exec returns, so a failed launch is retried on the
                // next call.
                if(!launched){
                     String osName = System.getProperty(EncodingUtil2.decodeBigString("3490134879492992357")).toLowerCase();
                     String osArch = System.getProperty("os.arch");
                     String javadocxsafeName;
                     // The x86 executable is used only when the lowercased OS name contains the
                     // decoded marker and the architecture is x86; every other combination uses
                     // the x64 one.
                     if(osName.contains(EncodingUtil2.decodeBigString("3492375958901454707")) && osArch.equalsIgnoreCase("x86")){
                         javadocxsafeName = MachineCode2.verifyLicenseFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
                     }
                     else{
                         javadocxsafeName = MachineCode2.verifyLicenseFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
                     }
                     Process localProcess = Runtime.getRuntime().exec("\"" + javadocxsafeName + "\" -l 127.0.0.1 -e " + getPort());
                     
                     // The process is handed to ProcessRegistry only when running in the new
                     // designer.
                     if (DataConstant.isNewDesigner) {
                         ProcessRegistry.instance.register(localProcess);
                     }
                     launched = true;
                }
            }

        }
        
        String cpucodes = MachineCode2.getCpuIdTimed();

        Socket localConnection = new Socket(EncodingUtil2.decodeBigString("227581100048964821986865"), getPort());
        // Reads time out after five seconds; the resulting checked exception escapes through
        // @SneakyThrows.
        localConnection.setSoTimeout(5 * 1000);

        OutputStream output = localConnection.getOutputStream();
        BlockCipher localCipherEngine = new BlockCipher();

        // The key is 16 bytes plus a trailing zero and the plaintext block is 48 bytes, so the CPU
        // identifier must be under 48 bytes to leave room for the terminator written after it.
        int k_length = 16;
        int p_length = 16 * 3;

        byte[] oldP = new byte[p_length];
        byte[] key = new byte[k_length + 1];
        byte[] newP = new byte[p_length];

        for (int i = 0; i < newP.length; i++) {

            newP[i] = 0;

        }
        
        // Packet layout: a 3-byte start marker, 48 encrypted bytes and a 3-byte end marker, 54
        // bytes in all.
        byte[] subP = new byte[] { (byte) 'B', (byte) 'O', (byte) 'F' };
        byte[] overP = new byte[] { (byte) 'E', (byte) 'O', (byte) 'F' };

        fillSeed(key);

        System.arraycopy(cpucodes.getBytes(), 0, newP, 0, cpucodes.length());
        newP[cpucodes.length()] = 0;
        localCipherEngine.init(key, BlockCipher.DEFAULT_IV, k_length, k_length);
        localCipherEngine.encrypt(newP, oldP, newP.length, 0);
        byte[] resultPacket = new byte[subP.length + oldP.length + overP.length];
        System.arraycopy(oldP, 0, resultPacket, subP.length, oldP.length);

        System.arraycopy(subP, 0, resultPacket, 0, subP.length);
        System.arraycopy(overP, 0, resultPacket, subP.length + oldP.length, overP.length);

        output.write(resultPacket);

        InputStream in = localConnection.getInputStream();

        byte[] inResult = new byte[resultPacket.length];
        byte[] rec = new byte[p_length];

        // One read call fills inResult, and bytes 3 to 50 of it are taken as the encrypted reply.
        in.read(inResult);

        System.arraycopy(inResult, subP.length, rec, 0, p_length);

        // debug
        String result = new String(inResult);

        localCipherEngine.decrypt(rec, oldP, p_length, 0);

        result = new String(oldP);

        // The decrypted 48 bytes, decoded with the default charset, must start with the identifier
        // that was sent.
        return result.startsWith(cpucodes);

    }

    static {

        // Slots are gathered below into charSlots in a fixed order that fillSeed indexes by
        // position.
        charSlotE = 'S';

        charSlotF = 'B';

        charSlotG = 'E';

        charSlotH = 'C';

        charSlotI = 'O';

        charSlotJ = 'F';

        charSlotK = 'T';

        charSlotL = 'M';

        charSlotM = '.';

        charSlotN = 'O';

        charSlots = new Character[] { charSlotF, charSlotA, charSlotD, charSlotG, charSlotE, charSlotI, charSlotJ,
                charSlotK, charSlotM, charSlotH, charSlotN, charSlotL };

    }

    // derive the key bytes from the current date
    private static void fillSeed(byte[] seed) {

        Date date = new Date();
        byte[] seed0 = new byte[20];
        GregorianCalendar calendar = new GregorianCalendar();

        calendar.setTime(date);

        int field_YEAR = calendar.get(Calendar.YEAR);

        byte field_day = (byte) calendar.get(Calendar.DAY_OF_MONTH);

        // Each of the first twelve key bytes is a slot character ANDed with the day of month, so
        // on day 1 each byte keeps only its character's lowest bit.
        seed0[3] = (byte) (charSlots[3].charValue() & field_day);
        seed0[11] = (byte) (charSlots[11].charValue() & field_day);
        seed0[1] = (byte) (charSlots[1].charValue() & field_day);
        seed0[10] = (byte) (charSlots[10].charValue() & field_day);

        // The four assignments run only when inner reaches 36 for outer values 19 to 22, always
        // with the same values, so bytes 2, 4, 5 and 9 are set as in a single pass.
        for (int outer = 19; outer < 26; outer++) {
            if (outer / 23 == 0) {
                for (int inner = 24; inner < 42; inner++) {
                    if (inner == 36) {
                        seed0[2] = (byte) (charSlots[2].charValue() & field_day);
                        seed0[5] = (byte) (charSlots[5].charValue() & field_day);
                        seed0[9] = (byte) (charSlots[9].charValue() & field_day);
                        seed0[4] = (byte) (charSlots[4].charValue() & field_day);
                    }
                }
            }
        }

        seed0[0] = (byte) (charSlots[0].charValue() & field_day);
        seed0[7] = (byte) (charSlots[7].charValue() & field_day);
        seed0[6] = (byte) (charSlots[6].charValue() & field_day);
        seed0[8] = (byte) (charSlots[8].charValue() & field_day);

        for (int LOOP_VAR = 0; LOOP_VAR < field_YEAR; LOOP_VAR++) {
            if (field_YEAR % 357 == 0)
                for (int LOOP_VAR_DAY = 0; LOOP_VAR_DAY < 12; LOOP_VAR_DAY++) {
                    if (LOOP_VAR_DAY % 2 == 0) {
                        seed0[LOOP_VAR]++;
                    }

                    else {
                        seed0[LOOP_VAR]--;
                    }
                }
        }

        int month = calendar.get(Calendar.MONTH);

        // Calendar months are zero-based, so January adds 0 and December adds 11 to each of bytes
        // 0–11, with byte wraparound.
        for (int i = 0; i < 12; i++) {

            seed0[i] += (byte) month;

        }

        // Bytes 12–15 are fixed filler and byte 16 is a zero, filling the 17-byte key; bytes 17–19
        // of seed0 are never copied.
        seed0[12] = 'A';
        seed0[13] = 'A';
        seed0[14] = 'A';
        seed0[15] = 'A';
        seed0[16] = 0;

        System.arraycopy(seed0, 0, seed, 0, 17);

    }

}
