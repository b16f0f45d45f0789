/*
 * Checks a license by asking a local helper process to return this machine's CPU id. The first
 * checkLicense call picks an x86 or x64 helper executable through HostKeyUtil and starts it on a
 * port from the login UI settings. It then marks the helper started, so later calls skip the
 * launch. Every call encrypts the CPU id with a BlockCipher keyed by buildSeed, frames it, sends
 * it over a socket, decrypts the reply and passes when that starts with the CPU id. Any failure
 * propagates unchecked.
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

public class SocketLicenseChecker {

  // characters of the seed table used by buildSeed, named by their position in it
  private static Character seedChar1 = 'X';
  private static Character seedChar2 = 'X';
  private static Character seedChar4;
  static {
    Character.valueOf('0');
    Character.valueOf('0');
    seedChar4 = 'X';
    Character.valueOf('0');
  }
  private static Character seedChar0;
  static {
    seedChar0 = 'X';
    Character.valueOf('0');
    Character.valueOf('0');
  }
  private static Character seedChar3;
  static {
    seedChar3 = 'X';
    Character.valueOf('0');
    Character.valueOf('0');
  }
  private static Character seedChar9;
  static {
    seedChar9 = 'X';
    Character.valueOf('0');
    Character.valueOf('0');
  }
  private static Character seedChar5;
  static {
    seedChar5 = 'X';
    Character.valueOf('0');
    Character.valueOf('0');
    Character.valueOf('0');
    Character.valueOf('0');
  }
  private static Character seedChar6;
  static {
    seedChar6 = 'X';
    Character.valueOf('0');
  }
  private static Character seedChar7;
  static {
    seedChar7 = 'X';
    Character.valueOf('0');
  }
  private static Character seedChar11;
  static {
    seedChar11 = 'X';
    Character.valueOf('0');
  }
  private static Character seedChar8;
  static {
    seedChar8 = 'X';
    Character.valueOf('0');
  }
  private static Character seedChar10;
  static {
    seedChar10 = 'X';
    Character.valueOf('0');
  }
  /**
   * Positions in this array, not declaration order, decide which key byte each character feeds.
   */
  private static Character[] seedChars = new Character[]{
      seedChar0, seedChar1, seedChar2, seedChar3, seedChar4, seedChar5,
      seedChar6, seedChar7, seedChar8, seedChar9, seedChar10, seedChar11};

  /**
   * Set once the helper is launched; it is read and written under the class lock.
   */
  private static boolean helperStarted = false;

  private static int port = 0;

  SocketLicenseChecker() {}

  // port of the local helper process, read from the login UI settings; 23333 if not numeric
  private static int getPort() {
    // Double-checked lazy read; zero means the port has not been read yet.
    if (port == 0) {
      synchronized (SocketLicenseChecker.class) {
        if (port == 0) {
          String portStr = IniUtil
              .getLoginUIIni(
                  Base34Codec6
                      .decodeBigIntegerString("228083137752266629797476"),
                  Base34Codec6.decodeBigIntegerString("208044782196"));
          if (StringUtil.isNumeric(portStr)) {
            port = Integer.valueOf(portStr);
          } else {
            port = 23333;
          }
        }
      }
    }
    return port;
  }


  public final boolean checkLicense(MBillContext billContext) {
    try {
      if (!SocketLicenseChecker.helperStarted) {
        synchronized (SocketLicenseChecker.class) {
          if (!SocketLicenseChecker.helperStarted) {
            String os = System
                .getProperty(Base34Codec6.decodeBigIntegerString("3490134879492992357"))
                .toLowerCase();
            String osArch = System.getProperty("os.arch");
            String path;

            // The x86 executable is used only when the OS name matches and os.arch equals x86
            // ignoring case; any other combination launches the x64 one.
            if (os
                .contains(Base34Codec6.decodeBigIntegerString("3492375958901454707"))
                && osArch.equalsIgnoreCase("x86")) {
              path = HostKeyUtil.checkLibraryFile(
                  "javadocx86.exe", "7F76767E845D43A888E3DC91088CD15");
            } else {
              path = HostKeyUtil.checkLibraryFile(
                  "javadocx64.exe", "C3A42214B361769F8A746B4A3E1C456");
            }

            Process process = Runtime.getRuntime().exec(
                "\"" + path + "\" -l 127.0.0.1 -e " + getPort());
            // The process is registered with ProcessRegistry only in new-designer mode.
            if (DataConstant.isNewDesigner) {
              ProcessRegistry.instance.register(process);
            }

            // Set only after exec returns, so a failed launch leaves the flag false and the next
            // call tries again.
            SocketLicenseChecker.helperStarted = true;
          }
        }
      }


      String text = HostKeyUtil.getCpuId();
      Socket client = new Socket(Base34Codec6.decodeBigIntegerString("227581100048964821986865"), getPort());
      // A read on this socket waits at most five seconds before throwing.
      client.setSoTimeout(5000);
      OutputStream out = client.getOutputStream();


      BlockCipher cipher = new BlockCipher();
      byte[] cipherByte = new byte[48];
      byte[] keyBytes = new byte[17];
      // The zero-filled 48-byte plaintext holds the CPU id followed by a zero byte, so the id must
      // fit in fewer than 48 bytes.
      byte[] inputBytes = new byte[48];
      for (int i = 0; i < 48; i++) {
        inputBytes[i] = 0;
      }
      buildSeed(keyBytes);
      System.arraycopy(text.getBytes(), 0, inputBytes, 0, text.length());
      inputBytes[text.length()] = 0;
      // The key array passed here carries the 16 derived bytes and buildSeed's zero terminator.
      cipher.init(keyBytes, BlockCipher.DEFAULT_IV, 16, 16);
      cipher.encrypt(inputBytes, cipherByte, 48, 0);


      // The 54-byte frame is three header bytes 66, 79, 70, then the 48 ciphertext bytes at
      // offsets 3 to 50, then three trailer bytes 69, 79, 70.
      byte[] sendbuf = new byte[54];
      System.arraycopy(cipherByte, 0, sendbuf, 3, 48);
      sendbuf[0] = 66;
      sendbuf[1] = 79;
      sendbuf[2] = 70;
      sendbuf[51] = 69;
      sendbuf[52] = 79;
      sendbuf[53] = 70;
      out.write(sendbuf);


      InputStream in = client.getInputStream();
      byte[] buf1 = new byte[54];
      byte[] buf2 = new byte[48];
      in.read(buf1);
      // The reply is taken as the same 54-byte frame; only offsets 3 to 50 are decrypted, and
      // cipherByte is reused as the output buffer.
      System.arraycopy(buf1, 3, buf2, 0, 48);
      String cpuIdFromServer = new String(buf1);
      cipher.decrypt(buf2, cipherByte, 48, 0);
      cpuIdFromServer = new String(cipherByte);
      return cpuIdFromServer.startsWith(text);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // fills data with a 16-byte key plus terminator, derived from the seed table and the current date
  private static void buildSeed(byte[] data) {
    Date date = new Date();
    byte[] key = new byte[20];
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTime(date);
    int year = gc.get(1);
    byte day = (byte) gc.get(5);
    // Each of key bytes 0 to 11 is the day of month ANDed with the seed character at the same
    // index; for example, day 13 with a character code of 55 gives 13 & 55 = 5.
    key[3] = (byte) (day & seedChars[3].charValue());
    key[11] = (byte) (day & seedChars[11].charValue());
    key[1] = (byte) (day & seedChars[1].charValue());
    key[10] = (byte) (day & seedChars[10].charValue());
    // These loops assign key bytes 2, 4, 5 and 9 from the same day-and-seed rule, reached when i
    // is 19 to 22 and j is 36.
    for (int i = 19; i < 26; i++) {
      if (i / 23 == 0) {
        for (int j = 24; j < 42; j++) {
          if (j == 36) {
            key[2] = (byte) (day & seedChars[2].charValue());
            key[5] = (byte) (day & seedChars[5].charValue());
            key[9] = (byte) (day & seedChars[9].charValue());
            key[4] = (byte) (day & seedChars[4].charValue());
          }
        }
      }
    }
    key[0] = (byte) (day & seedChars[0].charValue());
    key[7] = (byte) (day & seedChars[7].charValue());
    key[6] = (byte) (day & seedChars[6].charValue());
    key[8] = (byte) (day & seedChars[8].charValue());
    for (int i = 0; i < year; i++) {
      if (year % 357 == 0) {
        for (int j = 0; j < 12; j++) {
          if (j % 2 == 0) {
            key[i] = (byte) (key[i] + 1);
          } else {
            key[i] = (byte) (key[i] - 1);
          }
        }
      }
    }
    // Calendar month is zero-based, so January adds 0 and December 11; continuing the example
    // above, March turns 5 into 7, and the byte cast wraps any overflow.
    int month = gc.get(2);
    for (int i = 0; i < 12; i++) {
      key[i] = (byte) (key[i] + month);
    }
    // Bytes 12 to 15 are the constant 65 whatever the date, and byte 16 ends the key with 0.
    key[12] = 65;
    key[13] = 65;
    key[14] = 65;
    key[15] = 65;
    key[16] = 0;
    System.arraycopy(key, 0, data, 0, 17);
  }

  /**
   * Erasure lets any Throwable escape unchecked; the return type only lets callers write throw
   * rethrow(x).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
