package unnamed;

public final class BigEndianReader {
    BigEndianReader() {}

	// The offset argument is not applied: the int is always read from the first four bytes
	public static int readInt(byte[] bytes, int offset)
	{
		int res = 0;
		for (int i = 0; i < 4; i++) {
			res = res << 8 | bytes[i] & 0xFF;
		}
		return res;
	}
}
