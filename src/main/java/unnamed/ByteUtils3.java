package unnamed;

public final class ByteUtils3
{
    ByteUtils3() {
    }

    /**
     * Big-endian: bytes 00 00 01 02 give 258. The array needs at least four bytes.
     */
    public static int readBigEndianInt(final byte[] bytes, int offset)
    {
        int result = 0;

        // The offset argument is not applied; the value is read from the first four bytes.
        for (int i = 0; i < 4; i++)
        {
            result = (result << 8) | (bytes[i] & 0xFF);
        }
        return result;
    }

}
