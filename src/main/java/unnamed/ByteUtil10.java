/*
 * Combines four bytes big-endian into an int, masking each with 0xff so negative bytes don't
 * spread sign bits.
 */
package unnamed;

public final class ByteUtil10 {
    // 以大端序读取数组开头的 4 个字节
    public static int readInt(byte[] bytes, int offset) {
        int start = 0;
        int value = 0;

        for (int i = 0; i < 4; ++i) {
            value = value << 8 | bytes[i + start] & 0xff;
        }

        return value;
    }

    ByteUtil10() {
    }
}
