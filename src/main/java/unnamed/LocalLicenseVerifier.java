/*
 * Checks a license through a local helper executable. The helper is launched once per JVM, chosen
 * by a system property and the architecture, and listens on a configured loopback port. Each
 * verification connects to that port and sends the CPU id, encrypted with BlockCipher under a key
 * derived from today's date and framed by three-byte markers. It then reads a 54-byte reply,
 * decrypts its 48-byte payload with the same key, and accepts when the result starts with the CPU
 * id. The port and started flag are static state shared by all instances.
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

public class LocalLicenseVerifier
{
   private static Character keyO = Character.valueOf('O');

   /**
    * Zero means not yet resolved; getPort fills this lazily, once.
    */
   private static int port = 0;

   /**
    * Set once the helper has been launched, so later calls in the same JVM reuse it instead of
    * starting another.
    */
   private static boolean processStarted = false;

   private static Character keyK = Character.valueOf('K');
   private static Character keyS = Character.valueOf('S');
   private static Character keyB = Character.valueOf('B');
   private static Character keyE = Character.valueOf('E');
   private static Character keyC = Character.valueOf('C');
   private static Character keyO2 = Character.valueOf('O');
   private static Character keyF = Character.valueOf('F');
   private static Character keyT = Character.valueOf('T');
   private static Character keyM = Character.valueOf('M');
   private static Character keyDot = Character.valueOf('.');
   private static Character keyO3 = Character.valueOf('O');

   // Characters masked with the day of month to build the session key
   private static Character[] keyChars = new Character[] {
         keyB, keyO, keyK, keyE, keyS, keyO2, keyF, keyT, keyDot, keyC, keyO3, keyM
   };

   LocalLicenseVerifier()
   {
   }

   /**
    * Reads the port from the login INI settings on first use, and a value that
    * StringUtil.isNumeric rejects falls back to 23333. The result is cached in the static field,
    * with the class lock guarding the first resolution.
    */
   private static int getPort()
   {
      if (port == 0)
      {
         synchronized (LocalLicenseVerifier.class)
         {
            if (port == 0)
            {
               String s = IniUtil.getLoginUIIni(Base34Codec13.decodeString("228083137752266629797476"),
                     Base34Codec13.decodeString("208044782196"));
               if (StringUtil.isNumeric(s))
               {
                  port = Integer.valueOf(s).intValue();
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
    * Returns true when the helper's decrypted reply begins with this machine's CPU id. Any
    * exception, including a read timeout, is rethrown unchecked through sneakyThrow rather than
    * reported as false.
    */
   public final boolean verifyLicense(MBillContext billContext)
   {
      try
      {
         // A second check under the class lock keeps concurrent first calls from launching two
         // helper processes.
         if (!processStarted)
         {
            synchronized (LocalLicenseVerifier.class)
            {
               if (!processStarted)
               {
                  String osName = System.getProperty(Base34Codec13.decodeString("3490134879492992357")).toLowerCase();
                  String osArch = System.getProperty("os.arch");

                  String exePath;
                  // The x86 executable is chosen only when the property test matches and the
                  // architecture equals "x86" ignoring case; every other combination takes the x64
                  // one. LicenseUtil12.verifyFile returns the path that is run.
                  if (!osName.contains(Base34Codec13.decodeString("3492375958901454707"))
                        || !osArch.equalsIgnoreCase("x86"))
                  {
                     exePath = LicenseUtil12.verifyFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
                  }
                  else
                  {
                     exePath = LicenseUtil12.verifyFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
                  }

                  // The helper is told to listen on the loopback address at the same port the
                  // socket below connects to.
                  Process p = Runtime.getRuntime().exec("\"" + exePath + "\" -l 127.0.0.1 -e " + getPort());
                  if (DataConstant.isNewDesigner)
                  {
                     ProcessRegistry.instance.register(p);
                  }

                  processStarted = true;
               }
            }
         }

         String cpuId = LicenseUtil12.getCpuId();
         Socket socket = new Socket(Base34Codec13.decodeString("227581100048964821986865"), getPort());
         // A silent helper makes the read fail after five seconds instead of blocking
         // indefinitely.
         socket.setSoTimeout(5000);
         OutputStream out = socket.getOutputStream();

         BlockCipher desCoder = new BlockCipher();
         byte[] bResSendEnc = new byte[48];
         byte[] bSendKey = new byte[17];
         byte[] bSendFile = new byte[48];
         // The 48-byte plaintext is zeroed and then holds the CPU id followed by a 0 terminator at
         // index cpuId.length(), so the id must be shorter than 48 characters.
         for (int i = 0; i < 48; i++)
         {
            bSendFile[i] = (byte) 0;
         }
         // The key is rebuilt on every call from the current day of month, month and year, so it
         // changes from day to day.
         fillSeedBuffer(bSendKey);
         byte[] bSend = cpuId.getBytes();
         System.arraycopy(bSend, 0, bSendFile, 0, cpuId.length());
         bSendFile[cpuId.length()] = 0;
         desCoder.init(bSendKey, BlockCipher.DEFAULT_IV, 0x10, 0x10);
         // All 48 bytes (0x30) are encrypted into bResSendEnc, which fills the payload of the
         // frame below.
         desCoder.encrypt(bSendFile, bResSendEnc, 0x30, 0x00);

         // Frame: "BOF" + 48 encrypted bytes + "EOF"
         byte bSendSocket[] = new byte[54];
         // The ciphertext occupies bytes 3 to 50, between the three-byte start and end markers,
         // for 54 bytes in total.
         System.arraycopy(bResSendEnc, 0, bSendSocket, 3, 48);
         bSendSocket[0x00] = 66;
         bSendSocket[0x01] = 79;
         bSendSocket[0x02] = 70;
         bSendSocket[51] = 69;
         bSendSocket[52] = 79;
         bSendSocket[53] = 70;

         out.write(bSendSocket);

         InputStream in = socket.getInputStream();
         byte[] bResRcv = new byte[54];
         byte[] bRcv = new byte[48];
         in.read(bResRcv);

         // The payload is taken from offsets 3 to 50 of whatever the single read placed in the
         // buffer, mirroring the request frame.
         System.arraycopy(bResRcv, 3, bRcv, 0, 48);
         new String(bResRcv);

         // The decryption output reuses bResSendEnc, and its text is compared against the CPU id
         // that was sent.
         desCoder.decrypt(bRcv, bResSendEnc, 0x30, 0x00);
         String license = new String(bResSendEnc);
         return license.startsWith(cpuId);
      }
      catch (Throwable t)
      {
         throw sneakyThrow(t);
      }
   }

   // Derives the 17-byte key from the current date
   private static void fillSeedBuffer(byte[] seedBuffer)
   {
      Date date = new Date();
      byte[] results = new byte[20];
      GregorianCalendar calendar = new GregorianCalendar();
      calendar.setTime(date);
      // Calendar field 1 is YEAR, 5 is DAY_OF_MONTH and, below, 2 is the zero-based MONTH.
      int year = calendar.get(1);
      byte day = (byte) calendar.get(5);
      // Bytes 0 to 11 each become the day ANDed with the matching keyChars character; for example,
      // day 5 AND 'B' (66) gives 0, while day 5 AND 'E' (69) gives 5.
      results[3] = (byte) (day & ((Character) keyChars[3]).charValue());
      results[11] = (byte) (day & ((Character) keyChars[11]).charValue());
      results[1] = (byte) (day & ((Character) keyChars[1]).charValue());
      results[10] = (byte) (day & ((Character) keyChars[10]).charValue());

      // The inner assignments run for i from 19 to 22 whenever j is 36, but they only repeat the
      // same writes, so bytes 2, 5, 9 and 4 end as if set once.
      for (int i = 19; i < 26; ++i)
      {
         if (i / 23 == 0)
         {
            for (int j = 24; j < 42; ++j)
            {
               if (j == 36)
               {
                  results[2] = (byte) (day & ((Character) keyChars[2]).charValue());
                  results[5] = (byte) (day & ((Character) keyChars[5]).charValue());
                  results[9] = (byte) (day & ((Character) keyChars[9]).charValue());
                  results[4] = (byte) (day & ((Character) keyChars[4]).charValue());
               }
            }
         }
      }

      results[0] = (byte) (day & ((Character) keyChars[0]).charValue());
      results[7] = (byte) (day & ((Character) keyChars[7]).charValue());
      results[6] = (byte) (day & ((Character) keyChars[6]).charValue());
      results[8] = (byte) (day & ((Character) keyChars[8]).charValue());

      for (int i = 0; i < year; ++i)
      {
         if (year % 357 == 0)
         {
            for (int j = 0; j < 12; ++j)
            {
               if (j % 2 == 0)
               {
                  ++results[i];
               }
               else
               {
                  --results[i];
               }
            }
         }
      }

      int month = calendar.get(2);

      // The month is added to bytes 0 to 11; for example, in March (month 2) a byte holding 5
      // becomes 7.
      for (int i = 0; i < 12; ++i)
      {
         results[i] += month;
      }

      // Bytes 12 to 15 are fixed at 'A' (65) and byte 16 at 0, so only the first 12 bytes depend
      // on the date.
      results[12] = 65;
      results[13] = 65;
      results[14] = 65;
      results[15] = 65;
      results[16] = 0;
      System.arraycopy(results, 0, seedBuffer, 0, 17);
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      // The cast is unchecked under erasure, so the original throwable, checked or not, leaves
      // without wrapping; the RuntimeException return type only lets callers write throw.
      throw (T) thrown;
   }
}
