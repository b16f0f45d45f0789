package unnamed;

public final class ByteConverter {

    ByteConverter() {
    }
    
    /**
     * 以大端字节序读取 32 位整型
     * 始终读取数组的前 4 个字节，position 参数不参与计算。
     *
     * @param data     大端字节数组
     * @param position 未使用
     * @return 32 位整数
     */
    public static int readBigEndianInt(byte[] data, int position) {
        int t = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xFF stops sign extension, so {0x00, 0x00, 0x01, 0x02} gives 258.
            t = t << 8 | data[i + 0] & 0xFF;
        }
        return t;
    }
}
