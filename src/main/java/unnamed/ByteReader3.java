/*
 * Assembles an int from four bytes, most significant byte first, shifting each one in from the
 * right.
 */
package unnamed;

public final class ByteReader3 {

	ByteReader3() {
	}

	public static int readIntBigEndian(byte[] bytes, int offset) {
		int value = 0;

		// 始终读取数组开头的4个字节
		for (int index = 0; index < 4; ++index) {
			value <<= 8;
			value |= bytes[index + 0] & 255;
		}

		return value;
	}

}
