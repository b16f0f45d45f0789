/*
 * Checks a license by talking over TCP to a helper process on the local machine. checkLicense
 * starts the helper once per JVM under a class-level lock. It then sends the encrypted machine
 * code and succeeds only if the decrypted reply starts with that same code. The port is read once
 * from an ini setting, and fillKey derives the cipher key from the current date.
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

public class ServerLicenseChecker
{
  // placeholder key characters
  private static Character keyChar1 = Character.valueOf('?');
  /**
   * 0 means the port has not been read yet; getPort fills it on first use.
   */
  private static int port = 0;
  /**
   * Set once the helper has been launched, so later calls go straight to the socket exchange.
   */
  private static boolean helperStarted = false;
  private static Character keyChar2 = Character.valueOf('?');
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
   * Twelve key characters, indexed 0 to 11, which fillKey masks with the day of month.
   */
  private static Character[] keyChars;

  static
  {
    Character.valueOf('0');
    Character.valueOf('0');
    keyChar4 = Character.valueOf('?');
    Character.valueOf('0');
    keyChar0 = Character.valueOf('?');
    Character.valueOf('0');
    Character.valueOf('0');
    keyChar3 = Character.valueOf('?');
    Character.valueOf('0');
    Character.valueOf('0');
    keyChar9 = Character.valueOf('?');
    Character.valueOf('0');
    Character.valueOf('0');
    keyChar5 = Character.valueOf('?');
    Character.valueOf('0');
    Character.valueOf('0');
    Character.valueOf('0');
    Character.valueOf('0');
    keyChar6 = Character.valueOf('?');
    Character.valueOf('0');
    keyChar7 = Character.valueOf('?');
    Character.valueOf('0');
    keyChar11 = Character.valueOf('?');
    Character.valueOf('0');
    keyChar8 = Character.valueOf('?');
    Character.valueOf('0');
    keyChar10 = Character.valueOf('?');
    Character.valueOf('0');
    keyChars = new Character[] { keyChar0, keyChar1, keyChar2, keyChar3, keyChar4, keyChar5, keyChar6, keyChar7, keyChar8, keyChar9, keyChar10, keyChar11 };
  }

  ServerLicenseChecker()
  {
  }

  /**
   * Reads the ini value once under the class lock. A numeric value such as "5000" gives port 5000,
   * and any other value falls back to 23333.
   */
  private static int getPort()
  {
    if (port == 0)
      synchronized (ServerLicenseChecker.class)
      {
        if (port == 0)
        {
          String value = IniUtil.getLoginUIIni(CodeEncoder.decodeAlphabet("228083137752266629797476"), CodeEncoder.decodeAlphabet("208044782196"));
          if (StringUtil.isNumeric(value))
            port = Integer.valueOf(value).intValue();
          else
            port = 23333;
        }
      }
    return port;
  }

  public final boolean checkLicense(MBillContext context)
  {
    try
    {
      if (!helperStarted)
        synchronized (ServerLicenseChecker.class)
        {
          if (!helperStarted)
          {
            // The 32-bit helper is chosen only when the decoded system property contains the
            // decoded marker and os.arch is x86; otherwise the 64-bit one is used. Either path
            // comes from MachineCode3.verifyLicenseFile.
            String propertyValue = System.getProperty(CodeEncoder.decodeAlphabet("3490134879492992357")).toLowerCase();
            String arch = System.getProperty("os.arch");
            String helperPath;
            if ((propertyValue.contains(CodeEncoder.decodeAlphabet("3492375958901454707"))) && (arch.equalsIgnoreCase("x86")))
              helperPath = MachineCode3.verifyLicenseFile("javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
            else
              helperPath = MachineCode3.verifyLicenseFile("javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
            // The path is quoted so spaces in it survive. Under the new designer the process is
            // also registered with ProcessRegistry.
            Process process = Runtime.getRuntime().exec("\"" + helperPath + "\" " + "-l" + " " + "127.0.0.1" + " " + "-e" + " " + getPort());
            if (DataConstant.isNewDesigner)
              ProcessRegistry.instance.register(process);
            helperStarted = true;
          }
        }
      String machineCode = MachineCode3.getCpuInfo();
      Socket socket = new Socket(CodeEncoder.decodeAlphabet("227581100048964821986865"), getPort());
      // A read that waits longer than 5 seconds throws, and that exception leaves checkLicense
      // through sneakyThrow.
      socket.setSoTimeout(5000);
      OutputStream output = socket.getOutputStream();
      BlockCipher cipher = new BlockCipher();
      byte[] cipherText = new byte[48];
      byte[] key = new byte[17];
      // The plaintext holds the machine code followed by a zero byte, and the rest of its 48 bytes
      // stay zero.
      byte[] plainText = new byte[48];
      for (int i = 0; i < plainText.length; i++)
        plainText[i] = 0;
      fillKey(key);
      System.arraycopy(machineCode.getBytes(), 0, plainText, 0, machineCode.length());
      plainText[machineCode.length()] = 0;
      cipher.init(key, BlockCipher.DEFAULT_IV, 16, 16);
      cipher.encrypt(plainText, cipherText, plainText.length, 0);
      // The 54-byte request is a fixed 3-byte header, the 48 encrypted bytes at offsets 3 to 50,
      // and a fixed 3-byte trailer.
      byte[] request = new byte[54];
      System.arraycopy(cipherText, 0, request, 3, cipherText.length);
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
      // The reply uses the same framing. Only bytes 3 to 50 are decrypted, and its header and
      // trailer are not checked.
      input.read(response);
      System.arraycopy(response, 3, responseBody, 0, responseBody.length);
      new String(response);
      cipher.decrypt(responseBody, cipherText, responseBody.length, 0);
      // cipherText is reused as the decryption output, so reply holds all 48 decrypted bytes.
      // Trailing zeros after the machine code do not affect startsWith.
      String reply = new String(cipherText);
      return reply.startsWith(machineCode);
    }
    catch (Throwable thrown)
    {
      // Any throwable, checked or not, leaves unchanged even though checkLicense declares none.
      // sneakyThrow always throws, so this return is never reached.
      throw sneakyThrow(thrown);
    }
  }

  // builds the 17-byte session key from the current date
  private static void fillKey(byte[] key)
  {
    // Bytes 0 to 11 are each key character ANDed with the day of month (field 5), then raised by
    // the zero-based month (field 2). Bytes 12 to 15 are 65 and byte 16 is 0. For example, on day
    // 5 of month index 2, a character 0x41 gives (0x41 & 5) + 2 = 3.
    Date now = new Date();
    byte[] buffer = new byte[20];
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTime(now);
    int year = calendar.get(1);
    byte day = (byte)calendar.get(5);
    buffer[3] = ((byte)(keyChars[3].charValue() & day));
    buffer[11] = ((byte)(keyChars[11].charValue() & day));
    buffer[1] = ((byte)(keyChars[1].charValue() & day));
    buffer[10] = ((byte)(keyChars[10].charValue() & day));
    // The inner assignments run only for i 19 to 22 with k equal to 36. Repeating them does not
    // change the result, so bytes 2, 5, 9 and 4 end up set like the others.
    for (int i = 19; i < 26; i++)
      if (i / 23 == 0)
        for (int k = 24; k < 42; k++)
          if (k == 36)
          {
            buffer[2] = ((byte)(keyChars[2].charValue() & day));
            buffer[5] = ((byte)(keyChars[5].charValue() & day));
            buffer[9] = ((byte)(keyChars[9].charValue() & day));
            buffer[4] = ((byte)(keyChars[4].charValue() & day));
          }
    buffer[0] = ((byte)(keyChars[0].charValue() & day));
    buffer[7] = ((byte)(keyChars[7].charValue() & day));
    buffer[6] = ((byte)(keyChars[6].charValue() & day));
    buffer[8] = ((byte)(keyChars[8].charValue() & day));
    // Unless the year is a multiple of 357, this loop does nothing.
    for (int i = 0; i < year; i++)
      if (year % 357 == 0)
        for (int k = 0; k < 12; k++)
          if (k % 2 == 0)
            buffer[i] = ((byte)(buffer[i] + 1));
          else
            buffer[i] = ((byte)(buffer[i] - 1));
    int month = calendar.get(2);
    for (int k = 0; k < 12; k++)
      buffer[k] += month;
    buffer[12] = 65;
    buffer[13] = 65;
    buffer[14] = 65;
    buffer[15] = 65;
    buffer[16] = 0;
    System.arraycopy(buffer, 0, key, 0, 17);
  }

  /**
   * The cast targets the inferred type parameter, which erasure turns into an unchecked throw of
   * the original object.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
