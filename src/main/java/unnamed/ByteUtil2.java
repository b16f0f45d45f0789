/*
 * Packs the first four bytes of the array into one int, most significant byte first: bytes {0, 0,
 * 1, 2} give 258.
 */
package unnamed;

final class ByteUtil2 {
	/**
	 * 字节数组到int的转换
	 */
	public static int bytesToInt(byte[] src, int offset) {
		final int start = 0;
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (src[i + start] & 0xFF);
		}
		return value;
	}

}
