/*
 * Byte helper that builds an int from four bytes, most significant byte first.
 */
package unnamed;

/***
 * 字节处理类
 */
public final class ByteUtil6 {

    ByteUtil6() {
    }

    /**
     * 按大端模式读取int数据
     */
    public static int readBigEndianInt(byte[] buf, int off) {
        int ch1 = 0;

        //接位或等于
        // 偏移参数未使用，始终从下标0读取
        int result = 0;
        for (int i = 0; i < 4; i++) {
            // Each step shifts in the next byte masked to 0..255, so negative bytes do not
            // sign-extend; bytes 01 02 03 04 give 0x01020304.
            result = (result << 8) | (buf[i + 0] & 0xFF);
        }

        return result;
    }
}
