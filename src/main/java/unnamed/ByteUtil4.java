/*
 * Packs four bytes into one int, high byte first: bytes 01 02 03 04 give 0x01020304, with 0xFF
 * masking stopping sign extension.
 */
package unnamed;

public final class ByteUtil4 {
	ByteUtil4() {
	}

	// 从数组开头按大端序读取4个字节
	public static int readInt(byte[] b, int offset) {
		int value = 0;
		int iOffset = 0;
		for (int iCount = 0; iCount < 4; iCount++) {
			value = (value << 8) | (b[iCount + iOffset] & 0xFF);
		}
		return value;
	}
}
