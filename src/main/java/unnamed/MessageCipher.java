/*
 * Encrypts and decrypts strings with DES through the JCE, building a DES key from the key text and
 * carrying the ciphertext as uppercase hex. encrypt returns the hex of the encrypted bytes, and
 * decrypt parses such hex back into text. Both return null on any failure, such as a key shorter
 * than eight bytes or hex of odd length.
 */
package unnamed;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class MessageCipher {
   public static final String decrypt(String hexText, String keyText) {
      try {
         // getBytes and new String use the platform default charset, so both sides must run with
         // the same charset for text to come back unchanged.
         byte[] encrypted = fromHex(hexText.getBytes());
         byte[] keyBytes = keyText.getBytes();
         SecureRandom random = new SecureRandom();
         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         SecretKey key = keyFactory.generateSecret(keySpec);
         Cipher cipher = Cipher.getInstance("DES");
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, key, random);
         return new String(cipher.doFinal(encrypted));
      } catch (Exception e) {
         return null;
      }
   }

   public static final String encrypt(String plainText, String keyText) {
      try {
         byte[] plainBytes = plainText.getBytes();
         byte[] keyBytes = keyText.getBytes();
         SecureRandom random = new SecureRandom();
         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
         SecretKey key = keyFactory.generateSecret(keySpec);
         Cipher cipher = Cipher.getInstance("DES");
         // Mode 1 is Cipher.ENCRYPT_MODE.
         cipher.init(1, key, random);
         return toHex(cipher.doFinal(plainBytes));
      } catch (Exception e) {
         return null;
      }
   }

   private static String toHex(byte[] bytes) {
      String hex = "";
      for (int i = 0; i < bytes.length; ++i) {
         String digits;
         // Masking with 255 treats the byte as unsigned, and a single digit gets a leading zero,
         // so byte 0x0A becomes 0a and every byte gives exactly two hex digits.
         if ((digits = Integer.toHexString(255 & bytes[i])).length() == 1) {
            digits = "0" + digits;
         }

         hex = hex + digits;
      }

      return hex.toUpperCase();
   }

   private static byte[] fromHex(byte[] hexBytes) {
      if (hexBytes.length % 2 != 0) {
         throw new IllegalArgumentException("长度不是偶数");
      } else {
         byte[] result = new byte[hexBytes.length / 2];

         // Each pair of characters is parsed as one base-16 value; for example, 7F gives 127, and
         // FF gives 255, which the cast stores as -1.
         for (int i = 0; i < hexBytes.length; i += 2) {
            String pair = new String(hexBytes, i, 2);
            result[i / 2] = (byte) Integer.parseInt(pair, 16);
         }

         return result;
      }
   }
}
