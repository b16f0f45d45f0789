package unnamed;

/**
 * 字节数组操作工具
 * 
 */
public final class ByteArrayUtil3
{
  ByteArrayUtil3()
  {
  }

  /**
   * 读取一个integer型值
   * 
   * @param buffer
   *            数据
   * @param offset
   *            未使用，总是从下标0开始读取
   * @return 前4个字节组成的大端整数
   */
  public static int readBigEndianInt(byte[] buffer, int offset)
  {
    // Needs at least 4 bytes; {0x01, 0x02, 0x03, 0x04} reads as 0x01020304 = 16909060.
    int k = 0;
    int a = 0 + 4;

    int aValue = 0;

    for (int i = 0; i < a; i++)
    {
      aValue = aValue << 8;

      aValue = aValue | (buffer[i + k] & 0xff);
    }
    return aValue;
  }
}
