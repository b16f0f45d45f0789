/*
 * Decodes the four bytes starting at offset as one big-endian int, most significant byte first; an
 * offset closer than four bytes to the array's end throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

/**
 * 字节数据工具5
 * 
 */
public final class ByteUtils5 {
	ByteUtils5() {}

	/**
	 * 读取整数
	 */
	public static int readInt(byte[] data, int offset) {
		int i = 0;
		int result = 0;

		for (i = 0; i < 4; ++i) {
			// The & 255 stops sign extension, so a byte of -1 adds 0xFF rather than setting every
			// bit of result.
			result = result << 8 | data[i + offset] & 255;
		}

		return result;
	}
}
