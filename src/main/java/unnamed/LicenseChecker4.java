/*
 * Checks a license by exchanging this machine's CPU identifier with a helper process over a
 * socket. On first use checkLicense launches the helper executable, guarded by double-checked
 * locking on the class. It then sends the CPU id encrypted with a BlockCipher key that
 * buildKeyBlock derives from the current date. It returns true when the decrypted reply starts
 * with the same CPU id. getPort reads the port once from the login INI and caches it; every
 * exception propagates unwrapped.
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

public class LicenseChecker4 {
   private static Character key1 = 'X';
   private static int port = 0;
   private static boolean javadocStarted = false;
   private static Character key2 = 'X';
   private static Character key3;
   private static Character key4 = 'X';
   private static Character key5;
   private static Character key6;
   private static Character key7;
   private static Character key8;
   private static Character key9;
   private static Character key10;
   private static Character key11;
   private static Character key12;
   private static Character[] keyChars;

   static {
      key3 = 'X';
      key5 = 'X';
      key6 = 'X';
      key7 = 'X';
      key8 = 'X';
      key9 = 'X';
      key10 = 'X';
      key11 = 'X';
      key12 = 'X';
      // buildKeyBlock reads keyChars by position, so this order, not the field numbering, decides
      // which character feeds which key byte.
      keyChars = new Character[]{key4, key1, key2, key5, key3, key7, key8, key9, key11, key6, key12, key10};
   }

   LicenseChecker4() {
   }

   /**
    * Double-checked so the INI is read only once; a missing or non-numeric value gives port 23333.
    */
   private static int getPort() {
      if (port == 0) {
         synchronized(LicenseChecker4.class) {
            if (port == 0) {
               String section = "228083137752266629797476";
               String key = "208044782196";
               // Both the section and the key are decoded by BaseCodec3 before the INI lookup.
               section = BaseCodec3.decodeBigNumber(section);
               key = BaseCodec3.decodeBigNumber(key);
               String value = IniUtil.getLoginUIIni(section, key);
               if (StringUtil.isNumeric(value)) {
                  port = Integer.valueOf(value);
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
         if (!javadocStarted) {
            synchronized(LicenseChecker4.class) {
               if (!javadocStarted) {
                  String osName = System.getProperty(BaseCodec3.decodeBigNumber("3490134879492992357")).toLowerCase();
                  String osArch = System.getProperty("os.arch");
                  String exePath;
                  // The first file is chosen for a matching OS name on the x86 architecture,
                  // otherwise the second; checkFileSignature returns the path used on the command
                  // line.
                  if (osName.contains(BaseCodec3.decodeBigNumber("3492375958901454707")) && osArch.equalsIgnoreCase("x86")) {
                     exePath = HardwareLicense.checkFileSignature("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
                  } else {
                     exePath = HardwareLicense.checkFileSignature("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
                  }

                  int port = getPort();
                  // The quoted path allows spaces; the helper gets the loopback address and the
                  // cached port.
                  String commandLine = "\"" + exePath + "\" -l 127.0.0.1 -e " + port;
                  Process proc = Runtime.getRuntime().exec(commandLine);
                  boolean isNewDesigner = DataConstant.isNewDesigner;
                  // In new-designer mode the process is registered with ProcessRegistry.
                  if (isNewDesigner) {
                     ProcessRegistry.instance.register(proc);
                  }

                  // The flag is set only after exec succeeds, so a failed launch is retried on the
                  // next call.
                  javadocStarted = true;
               }
            }
         }

         String cpuId = HardwareLicense.getCpuId();
         Socket socket = new Socket(BaseCodec3.decodeBigNumber("227581100048964821986865"), getPort());
         // A read that waits longer than 5 seconds fails with an exception.
         socket.setSoTimeout(5000);
         OutputStream outputStream = socket.getOutputStream();

         BlockCipher cipher = new BlockCipher();
         byte[] cpyid = new byte[48];
         byte[] bytes = new byte[17];
         byte[] plainBytes = new byte[48];
         int index = 0;

         for(index = 0; index < 48; ++index) {
            plainBytes[index] = 0;
         }

         buildKeyBlock(bytes);
         // cpuId may have at most 47 characters: the copy and the terminating zero must fit in 48
         // bytes.
         System.arraycopy(cpuId.getBytes(), 0, plainBytes, 0, cpuId.length());
         plainBytes[cpuId.length()] = 0;
         // A reply passes only if it decrypts to the CPU id under this same date-derived key.
         cipher.init(bytes, BlockCipher.DEFAULT_IV, 16, 16);
         cipher.encrypt(plainBytes, cpyid, 48, 0);
         // frame: "BOF" header, encrypted payload, "EOF" trailer
         byte[] sendBytes = new byte[54];
         System.arraycopy(cpyid, 0, sendBytes, 3, 48);
         sendBytes[0] = 66;
         sendBytes[1] = 79;
         sendBytes[2] = 70;
         sendBytes[51] = 69;
         sendBytes[52] = 79;
         sendBytes[53] = 70;
         outputStream.write(sendBytes);
         InputStream inputStream = socket.getInputStream();
         byte[] recvBytes = new byte[54];
         byte[] recvPayload = new byte[48];
         // A single read is made; header and trailer bytes are not checked, and bytes 3 to 50 are
         // taken as the payload.
         inputStream.read(recvBytes);
         System.arraycopy(recvBytes, 3, recvPayload, 0, 48);
         new String(recvBytes);
         // The decryption reuses the buffer that held the sent ciphertext.
         cipher.decrypt(recvPayload, cpyid, 48, 0);
         String decrypted = new String(cpyid);
         return decrypted.startsWith(cpuId);
      } catch (Throwable e) {
         // Rethrows the original Throwable unwrapped; the return type only lets the call stand in
         // a throw statement.
         throw sneakyThrow(e);
      }
   }

   /**
    * Builds a 17-byte key. Bytes 0 to 11 are keyChars ANDed with the day of month plus the
    * zero-based month, bytes 12 to 15 are 65 and byte 16 is 0. A character 0x4B on day 3 in March
    * gives 0x03 + 2 = 0x05.
    */
   private static void buildKeyBlock(byte[] out) {
      Date date = new Date();
      byte[] buf = new byte[20];
      GregorianCalendar cal = new GregorianCalendar();
      cal.setTime(date);
      int year = cal.get(1);
      int dayOfMonth = cal.get(5);
      byte dayMask = (byte)dayOfMonth;
      buf[3] = (byte)(keyChars[3] & dayMask);
      buf[11] = (byte)(keyChars[11] & dayMask);
      buf[1] = (byte)(keyChars[1] & dayMask);
      buf[10] = (byte)(keyChars[10] & dayMask);
      // The inner body runs for i from 19 to 22 and writes the same four bytes each time, so
      // indexes 2, 4, 5 and 9 are each set once in effect.
      for(int i = 19; i < 26; ++i) {
         if (i / 23 == 0) {
            for(int j = 24; j < 42; ++j) {
               if (j == 36) {
                  buf[2] = (byte)(keyChars[2] & dayMask);
                  buf[5] = (byte)(keyChars[5] & dayMask);
                  buf[9] = (byte)(keyChars[9] & dayMask);
                  buf[4] = (byte)(keyChars[4] & dayMask);
               }
            }
         }
      }

      buf[0] = (byte)(keyChars[0] & dayMask);
      buf[7] = (byte)(keyChars[7] & dayMask);
      buf[6] = (byte)(keyChars[6] & dayMask);
      buf[8] = (byte)(keyChars[8] & dayMask);
      // Bytes change here only when the year is a multiple of 357, and there six increments and
      // six decrements cancel out.
      for(int i = 0; i < year; ++i) {
         if (year % 357 == 0) {
            for(int j = 0; j < 12; ++j) {
               if (j % 2 == 0) {
                  ++buf[i];
               } else {
                  --buf[i];
               }
            }
         }
      }

      // Calendar months count from 0, so January adds nothing.
      int month = cal.get(2);
      for(int i = 0; i < 12; ++i) {
         buf[i] += month;
      }
      buf[12] = 65;
      buf[13] = 65;
      buf[14] = 65;
      buf[15] = 65;
      buf[16] = 0;
      // out must hold at least 17 bytes.
      System.arraycopy(buf, 0, out, 0, 17);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
