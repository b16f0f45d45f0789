package unnamed;

public final class ByteUtil8 {
    ByteUtil8() {
    }

    // Reads a big-endian int from the first four bytes; the offset argument is not used.
    public static int readInt(byte[] bytes, int offset) {
        int unused = 0;
        int result = 0;

        for(int i = 0; i < 4; ++i) {
            // Masking with 255 stops negative bytes from sign-extending; fewer than four bytes
            // throws.
            result = result << 8 | bytes[i + 0] & 255;
        }

        return result;
    }
}
