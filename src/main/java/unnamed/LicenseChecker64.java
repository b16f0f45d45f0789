/*
 * Checks a license by starting a local helper process once per JVM and then exchanging one
 * encrypted token with it over TCP. On the first call, verifyLicense chooses the x86 or x64
 * executable from the OS name and architecture, extracts it through LicenseSupport, and launches
 * it on the port from getPort. In the new designer it also registers the process. Every call then
 * encrypts a fresh token with a date-derived key, sends it in a 54-byte framed request and
 * decrypts the reply's 48-byte body. It succeeds only if that plaintext starts with the token.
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

public class LicenseChecker64 {
   private static Character keyChar1 = 'X';
   /**
    * Zero means not read yet; getPort fills it lazily.
    */
   private static int port = 0;
   /**
    * Set after the helper process has been launched; it is checked again under the class lock.
    */
   private static boolean started = false;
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
   /**
    * Twelve key characters, indexes 0 to 11, read by fillKeyBuffer and assembled in the static
    * initializer.
    */
   private static Character[] keyChars;

   LicenseChecker64() {
   }

   /**
    * Reads the port once from the login UI ini, using decoded section and key names. Any value
    * that StringUtil.isNumeric rejects falls back to 23333. The second check under the class lock
    * keeps concurrent first callers from reading the ini twice.
    */
   private static int getPort() {
      if (port == 0) {
         synchronized(LicenseChecker64.class) {
            if (port == 0) {
               String iniValue;
               if (StringUtil.isNumeric(iniValue = IniUtil.getLoginUIIni(RadixCodec3.decodeText("228083137752266629797476"), RadixCodec3.decodeText("208044782196")))) {
                  port = Integer.valueOf(iniValue);
               } else {
                  port = 23333;
               }
            }
         }
      }

      return port;
   }

   /**
    * Returns true only when the decrypted reply begins with the token just sent. Any exception,
    * including a socket timeout, leaves through rethrow as an undeclared throwable.
    */
   public final boolean verifyLicense(MBillContext context) {
      try {
         if (!started) {
            synchronized(LicenseChecker64.class) {
               if (!started) {
                  String systemProperty = System.getProperty(RadixCodec3.decodeText("3490134879492992357")).toLowerCase();
                  String arch = System.getProperty("os.arch");
                  String executablePath;
                  if (systemProperty.contains(RadixCodec3.decodeText("3492375958901454707")) && arch.equalsIgnoreCase("x86")) {
                     executablePath = LicenseSupport.extractExecutable("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
                  } else {
                     executablePath = LicenseSupport.extractExecutable("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
                  }

                  Process process = Runtime.getRuntime().exec("\"" + executablePath + "\" -l 127.0.0.1 -e " + getPort());
                  if (DataConstant.isNewDesigner) {
                     ProcessRegistry.instance.register(process);
                  }

                  started = true;
               }
            }
         }

         String token = LicenseSupport.createToken();
         Socket socket;
         (socket = new Socket(RadixCodec3.decodeText("227581100048964821986865"), getPort())).setSoTimeout(5000);
         OutputStream outputStream = socket.getOutputStream();
         BlockCipher cipher = new BlockCipher();
         byte[] encrypted = new byte[48];
         byte[] key = new byte[17];
         byte[] plain = new byte[48];

         for(int i = 0; i < 48; ++i) {
            plain[i] = 0;
         }

         fillKeyBuffer(key);
         // The token and its terminating zero must fit the 48-byte plaintext, so at most 47 bytes
         // of token fit.
         System.arraycopy(token.getBytes(), 0, plain, 0, token.length());
         plain[token.length()] = 0;
         // The same cipher instance, keyed once here, encrypts the request and later decrypts the
         // reply.
         cipher.init(key, BlockCipher.DEFAULT_MODE, 16, 16);
         cipher.encrypt(plain, encrypted, 48, 0);
         // request frame: "BOF" + 48 encrypted bytes + "EOF"
         byte[] request = new byte[54];
         System.arraycopy(encrypted, 0, request, 3, 48);
         request[0] = 66;
         request[1] = 79;
         request[2] = 70;
         // Offsets 3 to 50 already hold the ciphertext; offsets 51 to 53 close the frame.
         request[51] = 69;
         request[52] = 79;
         request[53] = 70;
         outputStream.write(request);
         InputStream inputStream = socket.getInputStream();
         byte[] response = new byte[54];
         byte[] responseBody = new byte[48];
         inputStream.read(response);
         // The reply is read with the request's layout, so its bytes 3 to 50 are taken as the
         // encrypted body.
         System.arraycopy(response, 3, responseBody, 0, 48);
         new String(response);
         // The encrypted buffer is reused to receive the decrypted reply.
         cipher.decrypt(responseBody, encrypted, 48, 0);
         return new String(encrypted).startsWith(token);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Builds a 17-byte key from the current local date. Bytes 0 to 11 are each a key character
    * ANDed with the day of the month, then raised by the zero-based month. Bytes 12 to 15 are 65
    * and byte 16 is zero. Example: 'X' is 88, and with day 15, 88 & 15 = 8; in March, where the
    * month is 2, the byte becomes 10.
    */
   private static void fillKeyBuffer(byte[] target) {
      Date date = new Date();
      byte[] buffer = new byte[20];
      GregorianCalendar calendar;
      (calendar = new GregorianCalendar()).setTime(date);
      // Calendar field 1 is YEAR, field 5 is DAY_OF_MONTH, and field 2 below is MONTH, with
      // January as 0.
      int year = calendar.get(1);
      byte day = (byte)calendar.get(5);
      buffer[3] = (byte)(keyChars[3] & day);
      buffer[11] = (byte)(keyChars[11] & day);
      buffer[1] = (byte)(keyChars[1] & day);
      buffer[10] = (byte)(keyChars[10] & day);

      int i;
      int j;
      search:
      for(i = 19; i < 26; ++i) {
         if (i / 23 == 0) {
            for(j = 24; j < 42; ++j) {
               if (j == 36) {
                  break search;
               }
            }
         }
      }

      buffer[2] = (byte)(keyChars[2] & day);
      buffer[5] = (byte)(keyChars[5] & day);
      buffer[9] = (byte)(keyChars[9] & day);
      buffer[4] = (byte)(keyChars[4] & day);
      buffer[0] = (byte)(keyChars[0] & day);
      buffer[7] = (byte)(keyChars[7] & day);
      buffer[6] = (byte)(keyChars[6] & day);
      buffer[8] = (byte)(keyChars[8] & day);

      for(i = 0; i < year; ++i) {
         if (year % 357 == 0) {
            for(j = 0; j < 12; ++j) {
               if (j % 2 == 0) {
                  ++buffer[i];
               } else {
                  --buffer[i];
               }
            }
         }
      }

      int month = calendar.get(2);

      for(i = 0; i < 12; ++i) {
         buffer[i] += (byte)month;
      }

      buffer[12] = 65;
      buffer[13] = 65;
      buffer[14] = 65;
      buffer[15] = 65;
      buffer[16] = 0;
      System.arraycopy(buffer, 0, target, 0, 17);
   }

   /**
    * The cast to T is erased, so any Throwable, checked ones included, escapes without being
    * declared. The RuntimeException return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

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
      // keyChar1 and keyChar2 get 'X' in their declarations and the other ten get it above, so
      // every entry here is 88.
      keyChars = new Character[]{keyChar0, keyChar1, keyChar2, keyChar3, keyChar4, keyChar5, keyChar6, keyChar7, keyChar8, keyChar9, keyChar10, keyChar11};
   }
}
