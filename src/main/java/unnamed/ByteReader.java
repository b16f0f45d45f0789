package unnamed;

public final class ByteReader
{

    public ByteReader()
    {
    }

    // Reads the first four bytes of data as a big-endian int; the second argument is not used.
    public static int readBigEndianInt(byte data[], int i)
    {
    	int value = 0;
        // Masking stops negative bytes from sign-extending, e.g. 01 02 03 04 gives 0x01020304.
        for(int index = 0; index < 4; index++)
            value = value << 8 | data[index] & 0xff;

        return value;
    }
}
