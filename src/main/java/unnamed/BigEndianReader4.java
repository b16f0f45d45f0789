package unnamed;

public final class BigEndianReader4 {
   BigEndianReader4() {
   }

   // reads the first four bytes of the array; the offset argument is not applied
   public static int readInt(byte[] b, int off) {
      int val = 0;

      for(int i = 0; i < 4; ++i) {
         val <<= 8;
         // Masking with 255 stops sign extension. Bytes 01 02 03 04 give 0x01020304.
         val |= b[i] & 255;
      }

      return val;
   }
}
