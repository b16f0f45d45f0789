package unnamed;

public final class ByteUtils6 {
	ByteUtils6() {
		// nothing to do
	}

	/**
	 * 把byte数组的前 4 个字节按高位在前转换成int 。
	 * 
	 * @param bytes
	 *            指定的 byte []。
	 * @param offset
	 *            未使用，总是从下标 0 开始读取。
	 * 
	 * @return 成功时返回值为转换后结果。
	 */
	public static int readInt(byte[] bytes, int offset) {
		int ret = 0;
		for (int i = 0;i <4; i++) {
			// The 0xFF mask stops sign extension. For example {1,2,3,4} yields 0x01020304 =
			// 16909060. Fewer than 4 bytes throws.
			ret = (ret << 8) | (int) (bytes[i + 0] & 0xFF);
		}
		return ret;
	}

}
