/*
 * Checks a license by asking a helper process to echo back an encrypted CPU identifier.
 * verifyLicense launches the helper once, picking the x86 or x64 executable from system properties
 * and passing it the port from getPort. It then connects, sends the CPU id encrypted with a
 * date-derived seed between fixed markers, and decrypts the reply with the same cipher. The
 * license is accepted when the decrypted text starts with the CPU id. port and processStarted are
 * lazily set shared state guarded by the class lock, and the static slots array feeds
 * fillSeedBytes.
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

public class MapLicenseCheck {
   /**
    * 0 means not yet read; getPort caches the first non-zero value it gets.
    */
   private static int port = 0;
   /**
    * Set once the helper has been launched, so later calls skip the launch.
    */
   private static boolean processStarted = false;
   // characters of the cipher seed
   private static Character slotA;
   private static Character slotE;
   private static Character slotD = 'X';
   private static Character slotH;
   private static Character slotF;
   private static Character slotG;
   private static Character slotL;
   private static Character slotJ;
   private static Character slotI;
   private static Character slotK;
   private static Character slotM;
   private static Character slotN;
   /**
    * Seed source order: fillSeedBytes builds seed byte i from slots[i], for i from 0 to 11.
    */
   private static Character[] slots;

   MapLicenseCheck() {
   }

   /**
    * The port is read from the login ini under the class lock on first use and reused afterwards.
    * Non-numeric text falls back to a fixed default, while a numeric value of 0 leaves port at 0,
    * so the ini is read again on the next call.
    */
   private static int getPort() {
      if(port == 0) {
         synchronized(MapLicenseCheck.class) {
            if(port == 0) {
               String portText = IniUtil.getLoginUIIni(RadixCodec2.fromDecimalText("228083137752266629797476"), RadixCodec2.fromDecimalText("208044782196"));
               if(StringUtil.isNumeric(portText)) {
                  port = Integer.valueOf(portText);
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
         String cpuId;
         if(!processStarted) {
            synchronized(MapLicenseCheck.class) {
               String arch;
               // Rechecked inside the lock so two concurrent first calls cannot both launch the
               // helper.
               if(!processStarted) {
                  String propertyValue = System.getProperty(RadixCodec2.fromDecimalText("3490134879492992357")).toLowerCase();
                  arch = System.getProperty("os.arch");
                  String executable;
                  // The x86 executable is used only when the property value contains the given
                  // text and os.arch equals x86 ignoring case; every other combination uses the
                  // x64 file.
                  if(propertyValue.contains(RadixCodec2.fromDecimalText("3492375958901454707")) && arch.equalsIgnoreCase("x86")) {
                     executable = MachineLicense.verifyFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
                  } else {
                     executable = MachineLicense.verifyFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
                  }

                  // The helper is given the same port that the socket below connects to.
                  String command = "\"" + executable + "\" -l 127.0.0.1 -e " + getPort();
                  Process process = Runtime.getRuntime().exec(command);
                  if(DataConstant.isNewDesigner) {
                     // Under the new designer the process is handed to a registry; otherwise no
                     // reference to it is kept.
                     ProcessRegistry.instance.register(process);
                  }

                  // The flag is set only after exec returns, so if exec throws, the next call
                  // tries the launch again.
                  processStarted = true;
               }
            }
         }

         cpuId = MachineLicense.getCpuId();
         Socket socket;
         (socket = new Socket(RadixCodec2.fromDecimalText("227581100048964821986865"), getPort())).setSoTimeout(5000);
         OutputStream outputStream = socket.getOutputStream();
         BlockCipher cipher = new BlockCipher();
         byte[] cipherBytes = new byte[48];
         byte[] seed = new byte[17];
         byte[] plainBytes = new byte[48];

         for(int i = 0; i < 48; ++i) {
            plainBytes[i] = 0;
         }

         fillSeedBytes(seed);
         // The CPU id must be at most 47 characters, because the terminator written next goes at
         // index length and must stay inside the 48-byte buffer.
         System.arraycopy(cpuId.getBytes(), 0, plainBytes, 0, cpuId.length());
         plainBytes[cpuId.length()] = 0;
         // The seed depends on the current date, so the encryption here and the decryption below
         // share one key only because both use this single init.
         cipher.init(seed, BlockCipher.DEFAULT_IV, 16, 16);
         cipher.encrypt(plainBytes, cipherBytes, 48, 0);
         // frame: "BOF" + 48 encrypted bytes + "EOF"
         byte[] request = new byte[54];
         // The payload fills offsets 3 to 50, between the 3 leading and 3 trailing marker bytes,
         // for a 54-byte frame.
         System.arraycopy(cipherBytes, 0, request, 3, 48);
         request[0] = 66;
         request[1] = 79;
         request[2] = 70;
         request[51] = 69;
         request[52] = 79;
         request[53] = 70;
         outputStream.write(request);
         InputStream inputStream = socket.getInputStream();
         byte[] response = new byte[54];
         byte[] responsePayload = new byte[48];
         int source;
         // One read is expected to deliver the whole 54-byte reply; with a shorter read, the bytes
         // not received stay zero.
         inputStream.read(response);
         // Reply bytes 3 to 50 are copied as the payload, mirroring the request frame; the reply's
         // markers are not checked.
         source = 3;
         int target = 0;

         while(true) {
            while(source < 51) {
               responsePayload[target] = response[source];
               ++source;
               ++target;
            }

            new String(response);
            // The decrypted reply overwrites cipherBytes, reusing the request buffer.
            cipher.decrypt(responsePayload, cipherBytes, 48, 0);
            String decrypted = new String(cipherBytes);
            boolean valid;
            // The trailing zero bytes in the decrypted text do not matter, because only the prefix
            // is compared with the CPU id.
            valid = decrypted.startsWith(cpuId);

            return valid;
         }
      } catch (Throwable e) {
         // Socket, process and cipher failures reach the caller as the original exception rather
         // than wrapped.
         throw rethrow$(e);
      }
   }

   /**
    * Builds the 17-byte seed. Bytes 0 to 11 are slot characters masked with the day of the month
    * and then raised by the zero-based month, bytes 12 to 15 are fixed and byte 16 is zero. For
    * example, on day 5 of month index 2, seed[i] is (slots[i] & 5) + 2.
    */
   private static void fillSeedBytes(byte[] seed) {
      Date now = new Date();
      byte[] bytes = new byte[20];
      GregorianCalendar calendar = new GregorianCalendar();
      calendar.setTime(now);
      // Calendar fields 1, 5 and 2 are YEAR, DAY_OF_MONTH and the zero-based MONTH.
      int year = calendar.get(1);
      byte day = (byte)calendar.get(5);
      bytes[3] = (byte)(slots[3].charValue() & day);
      bytes[11] = (byte)(slots[11].charValue() & day);
      bytes[1] = (byte)(slots[1].charValue() & day);
      bytes[10] = (byte)(slots[10].charValue() & day);

      // Only the j == 36 pass, for i from 19 to 22, writes; it sets entries 2, 4, 5 and 9 the same
      // way as the other entries, and repeated passes give the same values.
      for(int i = 19; i < 26; ++i) {
         if(i / 23 == 0) {
            for(int j = 24; j < 42; ++j) {
               if(j == 36) {
                  bytes[2] = (byte)(slots[2].charValue() & day);
                  bytes[5] = (byte)(slots[5].charValue() & day);
                  bytes[9] = (byte)(slots[9].charValue() & day);
                  bytes[4] = (byte)(slots[4].charValue() & day);
               }
            }
         }
      }

      bytes[0] = (byte)(day & slots[0].charValue());
      bytes[7] = (byte)(slots[7].charValue() & day);
      bytes[6] = (byte)(slots[6].charValue() & day);
      bytes[8] = (byte)(slots[8].charValue() & day);

      int index;
      // The body acts only when the year is divisible by 357, and its six increments and six
      // decrements cancel out for each index.
      for(index = 0; index < year; ++index) {
         if(year % 357 == 0) {
            for(int j = 0; j < 12; ++j) {
               if(j % 2 == 0) {
                  ++bytes[index];
               } else {
                  --bytes[index];
               }
            }
         }
      }

      index = calendar.get(2);

      for(int i = 0; i < 12; ++i) {
         // Byte addition wraps, so adding the month to an entry near 127 rolls it over to a
         // negative value.
         bytes[i] += index;
      }

      bytes[12] = 65;
      bytes[13] = 65;
      bytes[14] = 65;
      bytes[15] = 65;
      bytes[16] = 0;
      // Only the first 17 of the 20 working bytes are copied; entries 17 to 19 are never used.
      System.arraycopy(bytes, 0, seed, 0, 17);
   }

   /**
    * The unchecked cast to the inferred type T lets any Throwable, checked or not, be thrown
    * without being declared.
    */
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T)thrown;
   }

   static {
      Character.valueOf('0');
      Character.valueOf('0');
      slotE = 'X';
      Character.valueOf('0');
      slotF = 'X';
      Character.valueOf('0');
      Character.valueOf('0');
      slotG = 'X';
      Character.valueOf('0');
      Character.valueOf('0');
      slotH = 'X';
      Character.valueOf('0');
      Character.valueOf('0');
      slotI = 'X';
      Character.valueOf('0');
      Character.valueOf('0');
      Character.valueOf('0');
      Character.valueOf('0');
      slotJ = 'X';
      Character.valueOf('0');
      slotK = 'X';
      Character.valueOf('0');
      slotL = 'X';
      Character.valueOf('0');
      slotM = 'X';
      Character.valueOf('0');
      slotN = 'X';
      Character.valueOf('0');
      slotA = 'X';
      // The array order maps seed positions to slot fields, so reordering it changes the seed and
      // therefore the bytes sent to the helper.
      slots = new Character[]{slotF, slotA, slotD, slotG, slotE, slotI, slotJ, slotK, slotM, slotH, slotN, slotL};
   }
}
