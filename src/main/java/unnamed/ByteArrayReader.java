package unnamed;

/**
 * 字节数组的读取工具类。
 */
public final class ByteArrayReader {

	ByteArrayReader(){
	}
	/**
	 * 从数组开头按大端顺序读取int整数。
	 * 
	 * @param content
	 *            字节数组
	 * @param offset
	 *            偏移量（未使用，总是从0开始读取）
	 * @return -
	 */
	public static int readInt(final byte[] content, final int offset) {
		int value = 0;
		for (int offSet = 0; offSet < 4; offSet++) {
			// & binds tighter than |, so each byte is masked first, which stops negative bytes
			// from sign-extending. Bytes 01 02 03 04 give 0x01020304. The array needs at least
			// four bytes.
			value = (value << 8) | content[offSet] & 0xff;
		}
		return value;
	}

}
