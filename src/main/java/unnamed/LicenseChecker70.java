/*
 * Checks a license through a local helper process. The first call picks one of two helper
 * executables based on a system-property test and os.arch, obtains its path from
 * LicenseUtil3.verifyLibraryFile and starts it on the port from getPort. Every call then connects
 * to the helper, sends the CPU id encrypted with a BlockCipher keyed by a date-derived seed,
 * decrypts the reply with the same cipher, and returns whether the result starts with that CPU id.
 * The port and launched flags are static, so they are shared across instances and set under the
 * class lock.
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

public class LicenseChecker70 {
   private static Character keyChar1 = 'X';
   /**
    * 0 means the port has not been read yet.
    */
   private static int port = 0;
   /**
    * Only ever set to true, after the helper process has been started.
    */
   private static boolean launched = false;
   private static Character keyChar2 = 'X';
   private static Character keyChar4;
   private static Character keyChar0;
   private static Character keyChar3;
   private static Character keyChar9;
   private static Character keyChar5;
   private static Character keyChar6;
   private static Character keyChar7;
   private static Character keyChar11;
   private static Character keyChar8;
   private static Character keyChar10;
   private static Character[] keyChars;

   static {
      Character.valueOf('0');
      Character.valueOf('0');
      keyChar4 = 'X';
      Character.valueOf('0');
      keyChar0 = 'X';
      Character.valueOf('0');
      Character.valueOf('0');
      keyChar3 = 'X';
      Character.valueOf('0');
      Character.valueOf('0');
      keyChar9 = 'X';
      Character.valueOf('0');
      Character.valueOf('0');
      keyChar5 = 'X';
      Character.valueOf('0');
      Character.valueOf('0');
      Character.valueOf('0');
      Character.valueOf('0');
      keyChar6 = 'X';
      Character.valueOf('0');
      keyChar7 = 'X';
      Character.valueOf('0');
      keyChar11 = 'X';
      Character.valueOf('0');
      keyChar8 = 'X';
      Character.valueOf('0');
      keyChar10 = 'X';
      Character.valueOf('0');
      // Entry n holds keyCharn, so keyChars[n] in buildDailySeed refers to field keyCharn.
      keyChars = new Character[]{keyChar0, keyChar1, keyChar2, keyChar3, keyChar4, keyChar5, keyChar6, keyChar7, keyChar8, keyChar9, keyChar10, keyChar11};
   }

   LicenseChecker70() {
   }

   /**
    * Double-checked lazy read: takes the ini value if it is numeric, otherwise the default 23333,
    * then caches it in port.
    */
   private static int getPort() {
      if (port == 0) {
         synchronized(LicenseChecker70.class) {
            if (port == 0) {
               String configured;
               if (StringUtil.isNumeric(configured = IniUtil.getLoginUIIni(Base34Codec9.decodeText("228083137752266629797476"), Base34Codec9.decodeText("208044782196")))) {
                  port = Integer.valueOf(configured);
               } else {
                  port = 23333;
               }
            }
         }
      }

      return port;
   }

   public final boolean verifyLicense(MBillContext context) {
      try {
         if (!launched) {
            synchronized(LicenseChecker70.class) {
               if (!launched) {
                  // The property value is lower-cased, so the substring test ignores case, and the
                  // architecture is compared with equalsIgnoreCase.
                  String systemValue = System.getProperty(Base34Codec9.decodeText("3490134879492992357")).toLowerCase();
                  String arch = System.getProperty("os.arch");
                  String helperPath;
                  if (systemValue.contains(Base34Codec9.decodeText("3492375958901454707")) && arch.equalsIgnoreCase("x86")) {
                     helperPath = LicenseUtil3.verifyLibraryFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
                  } else {
                     helperPath = LicenseUtil3.verifyLibraryFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
                  }

                  // The path is quoted so it survives spaces. The helper is given the loopback
                  // address and the same port the socket below connects to.
                  Process process = Runtime.getRuntime().exec("\"" + helperPath + "\" -l 127.0.0.1 -e " + getPort());
                  if (DataConstant.isNewDesigner) {
                     ProcessRegistry.instance.register(process);
                  }

                  // Set only after exec returns, so a failed launch throws, leaves the flag false,
                  // and lets the next call try again.
                  launched = true;
               }
            }
         }

         String cpuId = LicenseUtil3.getCpuId();
         Socket socket;
         (socket = new Socket(Base34Codec9.decodeText("227581100048964821986865"), getPort())).setSoTimeout(5000);
         OutputStream output = socket.getOutputStream();
         BlockCipher cipher = new BlockCipher();
         byte[] buffer = new byte[48];
         byte[] seed = new byte[17];
         byte[] plain = new byte[48];

         for(int i = 0; i < 48; ++i) {
            plain[i] = 0;
         }

         buildDailySeed(seed);
         // cpuId must be at most 47 characters, since the byte after it is set to 0 inside the
         // 48-byte block.
         System.arraycopy(cpuId.getBytes(), 0, plain, 0, cpuId.length());
         plain[cpuId.length()] = 0;
         cipher.init(seed, BlockCipher.DEFAULT_IV, 16, 16);
         cipher.encrypt(plain, buffer, 48, 0);
         // Request layout: a three-byte start marker, the 48-byte ciphertext at offsets 3 to 50,
         // and a three-byte end marker at 51 to 53, for 54 bytes in total.
         byte[] request = new byte[54];
         System.arraycopy(buffer, 0, request, 3, 48);
         request[0] = 66;
         request[1] = 79;
         request[2] = 70;
         request[51] = 69;
         request[52] = 79;
         request[53] = 70;
         output.write(request);
         InputStream input = socket.getInputStream();
         byte[] response = new byte[54];
         byte[] responseBody = new byte[48];
         input.read(response);
         // The reply uses the same 54-byte framing, so its 48-byte body starts at offset 3.
         System.arraycopy(response, 3, responseBody, 0, 48);
         new String(response);
         cipher.decrypt(responseBody, buffer, 48, 0);
         // The decrypted body is turned into a String with the platform default charset before the
         // prefix test against cpuId.
         return (new String(buffer)).startsWith(cpuId);
      } catch (Throwable e) {
         // Any failure, checked or not, propagates to the caller unchanged rather than producing
         // false.
         throw rethrowUnchecked(e);
      }
   }

   // derives the 17-byte key seed from the current date
   private static void buildDailySeed(byte[] seed) {
      Date now = new Date();
      byte[] bytes = new byte[20];
      GregorianCalendar calendar;
      (calendar = new GregorianCalendar()).setTime(now);
      int year = calendar.get(1);
      // Calendar field 5 is DAY_OF_MONTH and field 1 is YEAR. Each of bytes 0 to 11 becomes
      // keyChars[n] ANDed with the day.
      byte day = (byte)calendar.get(5);
      bytes[3] = (byte)(keyChars[3].charValue() & day);
      bytes[11] = (byte)(keyChars[11].charValue() & day);
      bytes[1] = (byte)(keyChars[1].charValue() & day);
      bytes[10] = (byte)(keyChars[10].charValue() & day);

      // The nested loops reach their body only while i is 19 to 22 and j is 36, each time writing
      // the same four values, so the net effect is a single assignment of bytes 2, 4, 5 and 9.
      for(int i = 19; i < 26; ++i) {
         if (i / 23 == 0) {
            for(int j = 24; j < 42; ++j) {
               if (j == 36) {
                  bytes[2] = (byte)(keyChars[2].charValue() & day);
                  bytes[5] = (byte)(keyChars[5].charValue() & day);
                  bytes[9] = (byte)(keyChars[9].charValue() & day);
                  bytes[4] = (byte)(keyChars[4].charValue() & day);
               }
            }
         }
      }

      bytes[0] = (byte)(keyChars[0].charValue() & day);
      bytes[7] = (byte)(keyChars[7].charValue() & day);
      bytes[6] = (byte)(keyChars[6].charValue() & day);
      bytes[8] = (byte)(keyChars[8].charValue() & day);

      for(int i = 0; i < year; ++i) {
         if (year % 357 == 0) {
            for(int j = 0; j < 12; ++j) {
               if (j % 2 == 0) {
                  ++bytes[i];
               } else {
                  --bytes[i];
               }
            }
         }
      }

      int month = calendar.get(2);

      // MONTH is zero-based, so in March each of the first 12 bytes gains 2.
      for(int i = 0; i < 12; ++i) {
         bytes[i] += month;
      }

      // Bytes 12 to 15 are fixed constants and byte 16 is 0; only the first 17 bytes are copied
      // into seed.
      bytes[12] = 65;
      bytes[13] = 65;
      bytes[14] = 65;
      bytes[15] = 65;
      bytes[16] = 0;
      System.arraycopy(bytes, 0, seed, 0, 17);
   }

   /**
    * Casting to the unchecked type parameter lets a checked Throwable be thrown without a throws
    * clause. The declared return type only lets callers write "throw rethrowUnchecked(e)", because
    * the method never returns normally.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
