package unnamed;

/** 大端序读入器。
 * 
 */
public final class BigEndianReader3
{
   /** 构造方法。 */
   BigEndianReader3()
   {}

   /** 以大端序从缓冲区开头读入Int类型数据。
    * @param buf 缓冲区。
    * @param offset 偏移量（未参与读取）。
    * @return 读入的Int类型数据。
    */
   public static int readInt(byte[] buf, int offset)
   {
      int x;
      int result = 0;
      for (x = 0; x < 4; x++)
      {
         // Reads buf[0..3]. Bytes 01 02 03 04 give 0x01020304, and the mask stops negative bytes
         // from sign-extending.
         result = result << 8 | buf[x + 0] & 0xFF;
      }
      return result;
   }
}
