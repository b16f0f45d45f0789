package unnamed;

public final class BigEndianInts {
    BigEndianInts() {
    }

    // Reads the first four bytes of the array as a big-endian int; the offset is not used.
    public static int readBigEndianInt(byte[] data, int offset) {
        int value = 0;

        for (int index = 0; index < 4; ++index) {
            // Example: bytes 00 00 01 02 give 258. An array shorter than four bytes throws.
            value = value << 8 | data[index] & 255;
        }

        return value;
    }
}
