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
 * Licence check through the local helper program (javadocx86/x64.exe): the CPU id is sent
 * encrypted over a loopback socket and the helper must echo it back.
 */
public class LicenseChecker51 {
   private static Character keyChar1 = 'X';
   private static int port = 0;
   private static boolean helperStarted = false;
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
   // characters combined with the current date to build the session key
   private static Character[] keyChars = new Character[]{keyChar0, keyChar1, keyChar2, keyChar3, keyChar4, keyChar5, keyChar6, keyChar7, keyChar8, keyChar9, keyChar10, keyChar11};

   LicenseChecker51() {
   }

   private static int getPort() {
      if (port == 0) {
         synchronized(LicenseChecker51.class) {
            if (port == 0) {
               String configured;
               if (StringUtil.isNumeric(configured = IniUtil.getLoginUIIni(LicenseCodec.decode("228083137752266629797476"), LicenseCodec.decode("208044782196")))) {
                  port = Integer.valueOf(configured);
               } else {
                  port = 23333;
               }
            }
         }
      }

      return port;
   }

   public final boolean verify(MBillContext context) {
      try {
         if (!helperStarted) {
            synchronized(LicenseChecker51.class) {
               if (!helperStarted) {
                  String propertyValue = System.getProperty(LicenseCodec.decode("3490134879492992357")).toLowerCase();
                  String arch = System.getProperty("os.arch");
                  String helperPath;
                  if (propertyValue.contains(LicenseCodec.decode("3492375958901454707")) && arch.equalsIgnoreCase("x86")) {
                     helperPath = MachineLicenseUtil2.verifyLibraryFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
                  } else {
                     helperPath = MachineLicenseUtil2.verifyLibraryFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
                  }

                  Process process = Runtime.getRuntime().exec("\"" + helperPath + "\" -l " + "127.0.0.1" + " -e " + getPort());
                  if (DataConstant.isNewDesigner) {
                     ProcessRegistry.instance.register(process);
                  }

                  helperStarted = true;
               }
            }
         }

         String machineId = MachineLicenseUtil2.getCpuId();
         Socket socket = new Socket(LicenseCodec.decode("227581100048964821986865"), getPort());
         socket.setSoTimeout(5000);
         OutputStream out = socket.getOutputStream();
         byte[] buffer = new byte[48];
         byte[] key = new byte[17];
         byte[] plain = new byte[48];

         for(int i = 0; i < plain.length; ++i) {
            plain[i] = 0;
         }

         fillKeyBytes(key);
         System.arraycopy(machineId.getBytes(), 0, plain, 0, machineId.length());
         plain[machineId.length()] = 0;
         BlockCipher cipher = new BlockCipher();
         cipher.init(key, BlockCipher.DEFAULT_IV, 16, 16);
         cipher.encrypt(plain, buffer, 48, 0);
         // frame: "BOF" + 48 encrypted bytes + "EOF"
         byte[] request = new byte[54];
         System.arraycopy(buffer, 0, request, 3, 48);
         request[0] = 66;
         request[1] = 79;
         request[2] = 70;
         request[51] = 69;
         request[52] = 79;
         request[53] = 70;
         out.write(request);
         InputStream in = socket.getInputStream();
         byte[] response = new byte[54];
         byte[] payload = new byte[48];
         in.read(response);
         System.arraycopy(response, 3, payload, 0, 48);
         new String(response);
         cipher.decrypt(payload, buffer, 48, 0);
         String decoded;
         return (decoded = new String(buffer)).startsWith(machineId);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   private static void fillKeyBytes(byte[] target) {
      Date now = new Date();
      byte[] keyBytes = new byte[20];
      GregorianCalendar calendar;
      (calendar = new GregorianCalendar()).setTime(now);
      int year = calendar.get(Calendar.YEAR);
      byte day = (byte)calendar.get(Calendar.DAY_OF_MONTH);
      keyBytes[3] = (byte)(keyChars[3].charValue() & day);
      keyBytes[11] = (byte)(keyChars[11].charValue() & day);
      keyBytes[1] = (byte)(keyChars[1].charValue() & day);
      keyBytes[10] = (byte)(keyChars[10].charValue() & day);

      for(int i = 19; i < 26; ++i) {
         if (i / 23 == 0) {
            for(int j = 24; j < 42; ++j) {
               if (j == 36) {
                  keyBytes[2] = (byte)(keyChars[2].charValue() & day);
                  keyBytes[5] = (byte)(keyChars[5].charValue() & day);
                  keyBytes[9] = (byte)(keyChars[9].charValue() & day);
                  keyBytes[4] = (byte)(keyChars[4].charValue() & day);
               }
            }
         }
      }

      keyBytes[0] = (byte)(keyChars[0].charValue() & day);
      keyBytes[7] = (byte)(keyChars[7].charValue() & day);
      keyBytes[6] = (byte)(keyChars[6].charValue() & day);
      keyBytes[8] = (byte)(keyChars[8].charValue() & day);

      for(int i = 0; i < year; ++i) {
         if (year % 357 == 0) {
            for(int j = 0; j < 12; ++j) {
               if (j % 2 == 0) {
                  ++keyBytes[i];
               } else {
                  --keyBytes[i];
               }
            }
         }
      }

      int month = calendar.get(Calendar.MONTH);

      for(int i = 0; i < 12; ++i) {
         keyBytes[i] += month;
      }

      keyBytes[12] = 65;
      keyBytes[13] = 65;
      keyBytes[14] = 65;
      keyBytes[15] = 65;
      keyBytes[16] = 0;
      System.arraycopy(keyBytes, 0, target, 0, 17);
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
