package unnamed;

public final class ByteArrayUtil {

	ByteArrayUtil() {
	}

	// reads the first four bytes of buf as a big-endian int; start is not used
	public static int readInt(byte buf[], int start) {

		int result = 0;
		for (int i = 0; i < 4; i++) {
			// The mask stops sign extension. For example, bytes 00 00 01 02 give 258.
			result = (result << 8) | (buf[i] & 0xFF);
		}
		return result;
	}
}
