/*
 * Combines four bytes, most significant first, into one int; for example, bytes 1, 2, 3, 4 give
 * 16909060.
 */
package unnamed;

public final class ByteUtil9
{
    ByteUtil9()
    {
    }

    // 总是读取数组前四个字节，offset 未被使用
    public static int readBigEndianInt(byte bytes[], int offset)
    {
        int value;
        int i;
        value = 0;
        for(i = 0; i < 4; i++)
            value = value << 8 | bytes[i + 0] & 255;

        return value;
    }
}
