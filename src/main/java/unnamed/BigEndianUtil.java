package unnamed;

public final class BigEndianUtil {
   BigEndianUtil() {
   }

   // reads the first four bytes of buf as a big-endian int; off is not used
   public static int readBigEndianInt(byte[] buf, int off) {
      int v = 0;

      for(int i = 0; i < 4; ++i) {
         // For example, bytes 01 02 03 04 give 0x01020304. The & 255 stops negative bytes from
         // sign-extending.
         v = v << 8 | buf[i + 0] & 255;
      }

      return v;
   }
}
