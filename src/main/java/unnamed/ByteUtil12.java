/*
 * Combines four bytes into an int, most significant first; the 0xff mask stops a negative byte
 * from sign-extending, so 0x01,0x02,0x03,0xFF gives 0x010203FF.
 */
package unnamed;

public final class ByteUtil12 {
  ByteUtil12() {
  }

  public static int readBigEndianInt(byte[] data, int start) {
    int result = 0;
    int i = 0;
    for (i = 0; i < 4; i++) {
      result <<= 8;
      result |= (data[i + 0] & 0xff);
    }
    return result;
  }
}
