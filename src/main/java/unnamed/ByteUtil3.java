package unnamed;

public final class ByteUtil3
{
  ByteUtil3()
  {
  }
  
  // Reads the first four bytes as a big-endian int; the offset argument is not used.
  public static int readInt(byte[] data, int from) {
    int i = 0;
    int data_len = 0;
    for (i = 0; i < 4; i++) {
        data_len = (data_len << 8) | (data[i] & 0x00ff);
    }
    return data_len;
}
}
