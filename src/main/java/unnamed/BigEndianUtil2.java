/*
 * Builds an int from four bytes, most significant first.
 */
package unnamed;

/**
 * 按大端序从字节数组读取int
 */
public final class BigEndianUtil2
{
    BigEndianUtil2()
    {
    }

    // 偏移参数未被使用, 总是读取数组的前4个字节
    public static int readInt(byte bytes[], int offset)
    {
        int value = 0;
        for(int index = 0; index < 4; index++)
        {
            int pos = index;
            int b = bytes[pos];
            value <<= 8;
            // Masking stops sign extension, so byte -1 adds 255.
            value |= b & 0xff;
        }

        return value;
    }
}
