package unnamed;

/**
 * Byte layer of the bill metadata (.bm) files, under the letter shift of BMEncDecTools. The byte
 * format of the original is not known from its callers, so the bytes pass through unchanged.
 */
public final class ByteCodec {

	private ByteCodec() {
	}

	public static byte[] encode(byte[] data) {
		return data;
	}

	public static byte[] decode(byte[] data) {
		return data;
	}
}
