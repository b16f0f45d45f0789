package unnamed;

public final class BigEndianReader2 {
    BigEndianReader2() {
    }

    // Reads the first four bytes; the offset argument is not applied.
    public static int readBigEndianInt(byte[] bytes, int offset) {
        int result = 0;
        for (int index = 0; index < 4; ++index) {
            // Masking with 255 stops negative bytes from sign-extending into the higher bits.
            result = result << 8 | bytes[index] & 255;
        }
        return result;
    }
}
