/*
 * Static helper that reads a big-endian int from a byte array.
 */
package unnamed;

public final class IntByteCodec {

	IntByteCodec() {}

	// 以大端序的方式将原byte[]从pos开始的4字节解析为int值
	public static int readIntBigEndian(byte[] buf, int pos) {
		int x = 0;
		int y = 0;
		int n = 4;
		for (int i = 0; i < n; i++) {
			y = pos + i;
			// & 0xFF stops sign extension; the bytes 00 00 01 02 give 258, and pos+3 must be
			// within buf.
			x = x << 8 | buf[y] & 0xFF;
		}
		return x;
	}
}
