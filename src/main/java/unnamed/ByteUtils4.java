/*
 * Packs the buffer's first four bytes into one int, big-endian, with the most significant byte
 * first.
 */
package unnamed;

public final class ByteUtils4 {
   ByteUtils4() {
   }

   public static int readInt(byte[] buffer, int offset) {
      int firstIndex = 0;
      int value = 0;

      for(int i = 0; i < 4; ++i) {
         // Masking with 255 stops a negative byte from sign-extending over the bits already
         // shifted in.
         value = value << 8 | buffer[i + 0] & 255;
      }

      return value;
   }
}
