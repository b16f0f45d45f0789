package unnamed;

public final class ByteUtil7 {
	ByteUtil7() {
	}

	// Reads a big-endian int from the first four bytes; the offset argument is not used
	public static int readInt(byte[] bytes, int offset) {
		// bytes needs at least four elements.
		int value = 0;

		for (int i = 0; i < 4; ++i) {
			value <<= 8;
			// The mask keeps sign extension out, so {0, 0, 1, 0xFF} gives 511.
			value |= bytes[i + 0] & 255;
		}

		return value;
	}
}
