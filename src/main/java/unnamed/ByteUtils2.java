/*
 * Decodes a big-endian 32-bit int from four array bytes, masking each with 0xff so negative bytes
 * don't sign-extend.
 */
package unnamed;

public final class ByteUtils2
{

    ByteUtils2()
    {
    }

    // 以大端序读取数组开头的4个字节
    public static int readBigEndianInt(byte data[], int s_pos)
    {
        int val = 0;
        for(int i = 0; i < 4; i++)
            val = val << 8 | data[i] & 0xff;

        return val;
    }
}
