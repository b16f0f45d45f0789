/*
 * Checks a license by starting a local helper executable once and then exchanging an encrypted CPU
 * id with it over a TCP socket. verifyLicense starts the helper on the port from getPort, encrypts
 * the CPU id with a key that fillKeyBytes builds from the current date and the keyChars table, and
 * wraps the 48-byte ciphertext between three-byte markers. It then decrypts the helper's reply
 * with the same cipher. The static port and initialized fields are shared by all instances and are
 * set under double-checked locking on the class, so the helper is launched and the port resolved
 * only once.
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

import lombok.SneakyThrows;

public class DesignerLicenseChecker {
   // characters from which fillKeyBytes derives the session key
   private static Character keyChar1 = 'X';
   /**
    * Zero means the port has not been resolved yet; getPort replaces it on first use.
    */
   private static int port = 0;
   /**
    * Becomes true only after the helper process has been started, so a failed launch is retried on
    * the next call.
    */
   private static boolean initialized = false;
   private static Character keyChar2 = 'X';
   private static Character keyChar4 = 'X';
   private static Character keyChar0 = 'X';
   private static Character keyChar3 = 'X';
   private static Character keyChar9 = 'X';
   private static Character keyChar5 = 'X';
   private static Character keyChar6 = 'X';
   private static Character keyChar7 = 'X';
   private static Character keyChar11 = 'X';
   private static Character keyChar8 = 'X';
   private static Character keyChar10 = 'X';
   /**
    * Built from the keyChar fields once, at class initialisation, in index order 0 to 11;
    * fillKeyBytes reads it by index.
    */
   private static Character[] keyChars = new Character[]{keyChar0, keyChar1, keyChar2, keyChar3, keyChar4, keyChar5, keyChar6, keyChar7, keyChar8, keyChar9, keyChar10, keyChar11};

   DesignerLicenseChecker() {
   }

   /**
    * Resolves the port once: the re-check inside the lock keeps two threads from both parsing the
    * setting, and later calls return the cached value without locking.
    */
   private static int getPort() {
      if (port == 0) {
         synchronized(DesignerLicenseChecker.class) {
            if (port == 0) {
               String configuredPort;
               // Uses the configured login-UI setting only when it is numeric; a missing or
               // non-numeric value falls through to the default.
               if (StringUtil.isNumeric(configuredPort = IniUtil.getLoginUIIni(NumberCodec.decodeEncodedText("228083137752266629797476"), NumberCodec.decodeEncodedText("208044782196")))) {
                  port = Integer.valueOf(configuredPort);
               } else {
                  port = 23333;
               }
            }
         }
      }

      return port;
   }

   @SneakyThrows
   public final boolean verifyLicense(MBillContext context) {
      if (!initialized) {
         synchronized(DesignerLicenseChecker.class) {
            if (!initialized) {
               String osName = System.getProperty(NumberCodec.decodeEncodedText("3490134879492992357")).toLowerCase();
               String osArch = System.getProperty("os.arch");
               String exePath;
               // Picks the 32-bit helper only when the OS name test matches and os.arch is exactly
               // x86 (case-insensitive); every other platform gets the 64-bit helper.
               if (osName.contains(NumberCodec.decodeEncodedText("3492375958901454707")) && osArch.equalsIgnoreCase("x86")) {
                  exePath = MachineIdUtil2.verifyLibFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
               } else {
                  exePath = MachineIdUtil2.verifyLibFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
               }

               // launches the helper process that listens on the local port
               Process process = Runtime.getRuntime().exec("\"" + exePath + "\" -l 127.0.0.1 -e " + getPort());
               // Only in the new designer is the process handed to ProcessRegistry.
               if (DataConstant.isNewDesigner) {
                  ProcessRegistry.instance.register(process);
               }

               initialized = true;
            }
         }
      }

      // The CPU id is read on every call, not cached with the helper launch.
      String cpuId = MachineIdUtil2.getCpuId();
      Socket socket;
      (socket = new Socket(NumberCodec.decodeEncodedText("227581100048964821986865"), getPort())).setSoTimeout(5000);
      OutputStream outputStream = socket.getOutputStream();
      BlockCipher cipher = new BlockCipher();
      byte[] cipherText = new byte[48];
      byte[] key = new byte[17];
      byte[] plainText = new byte[48];

      // Zeroes the whole plaintext so the bytes after the CPU id are padding.
      for(int i = 0; i < 48; ++i) {
         plainText[i] = 0;
      }

      fillKeyBytes(key);
      // The CPU id and its terminating zero byte must fit in 48 bytes, so the id must be shorter
      // than 48 characters. The copy length is the character count, which equals the byte count
      // only for single-byte characters.
      System.arraycopy(cpuId.getBytes(), 0, plainText, 0, cpuId.length());
      plainText[cpuId.length()] = 0;
      // The key comes from fillKeyBytes, so it changes with the day of the month and the month.
      cipher.init(key, BlockCipher.DEFAULT_IV, 16, 16);
      cipher.encrypt(plainText, cipherText, 48, 0);
      // Request layout: three marker bytes, 48 bytes of ciphertext at offset 3, three marker bytes
      // at offsets 51 to 53.
      byte[] request = new byte[54];
      System.arraycopy(cipherText, 0, request, 3, 48);
      // frame markers "BOF" and "EOF"
      request[0] = 66;
      request[1] = 79;
      request[2] = 70;
      request[51] = 69;
      request[52] = 79;
      request[53] = 70;
      outputStream.write(request);
      InputStream inputStream = socket.getInputStream();
      byte[] response = new byte[54];
      byte[] responseBody = new byte[48];
      // The reply is expected in the same 54-byte layout; only bytes 3 to 50 are decrypted.
      inputStream.read(response);
      System.arraycopy(response, 3, responseBody, 0, 48);
      new String(response);
      // Decrypts into the cipherText buffer, overwriting the ciphertext that was sent.
      cipher.decrypt(responseBody, cipherText, 48, 0);
      return new String(cipherText).startsWith(cpuId);
   }

   /**
    * Builds a 17-byte key. Bytes 0 to 11 are each keyChar ANDed with the day of the month, then
    * the 0-based month is added. Bytes 12 to 15 are 65 and byte 16 is zero. Example: with 'X' (88)
    * and day 15, 88 & 15 = 8, and in March (month 2) each of the first 12 bytes becomes 10.
    */
   private static void fillKeyBytes(byte[] target) {
      Date now = new Date();
      byte[] buffer = new byte[20];
      GregorianCalendar calendar;
      (calendar = new GregorianCalendar()).setTime(now);
      // Field 1 is Calendar.YEAR, and field 5 below is Calendar.DAY_OF_MONTH.
      int year = calendar.get(1);
      byte day = (byte) calendar.get(5);
      buffer[3] = (byte) (keyChars[3].charValue() & day);
      buffer[11] = (byte) (keyChars[11].charValue() & day);
      buffer[1] = (byte) (keyChars[1].charValue() & day);
      buffer[10] = (byte) (keyChars[10].charValue() & day);

      // Outer values 19 to 22 pass i / 23 == 0 and reach j == 36, so entries 2, 5, 9 and 4 are
      // assigned the same day-masked values each time.
      for(int i = 19; i < 26; ++i) {
         if (i / 23 == 0) {
            for(int j = 24; j < 42; ++j) {
               if (j == 36) {
                  buffer[2] = (byte) (keyChars[2].charValue() & day);
                  buffer[5] = (byte) (keyChars[5].charValue() & day);
                  buffer[9] = (byte) (keyChars[9].charValue() & day);
                  buffer[4] = (byte) (keyChars[4].charValue() & day);
               }
            }
         }
      }

      buffer[0] = (byte) (keyChars[0].charValue() & day);
      buffer[7] = (byte) (keyChars[7].charValue() & day);
      buffer[6] = (byte) (keyChars[6].charValue() & day);
      buffer[8] = (byte) (keyChars[8].charValue() & day);

      // The body only runs in a year divisible by 357; in any other year this loop leaves buffer
      // unchanged.
      for(int i = 0; i < year; ++i) {
         if (year % 357 == 0) {
            for(int j = 0; j < 12; ++j) {
               if (j % 2 == 0) {
                  ++buffer[i];
               } else {
                  --buffer[i];
               }
            }
         }
      }

      // Field 2 is Calendar.MONTH, which is 0-based (January is 0).
      int month = calendar.get(2);

      for(int i = 0; i < 12; ++i) {
         buffer[i] = (byte)(buffer[i] + month);
      }

      buffer[12] = 65;
      buffer[13] = 65;
      buffer[14] = 65;
      buffer[15] = 65;
      buffer[16] = 0;
      // The target must have room for at least 17 bytes.
      System.arraycopy(buffer, 0, target, 0, 17);
   }
}
