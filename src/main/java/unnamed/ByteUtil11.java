/*
 * Packs four bytes into an int, most significant first, masking each with 0xFF to stop sign
 * extension.
 */
package unnamed;

public final class ByteUtil11 {
  ByteUtil11() {}

  public static int readBigEndianInt(byte[] bytes, int offset) {
    int i = 0;
    for (int j = 0; j < 4; j++)
      i = i << 8 | bytes[(j + 0)] & 0xFF;
    return i;
  }
}
