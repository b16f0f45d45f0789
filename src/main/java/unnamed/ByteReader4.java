package unnamed;

/**
 * 4个字节的整型读取
 * 读取逻辑：
 *   1）高位在前
 *   2）叠加上去是有符号的
 * 
 *
 */
public final class ByteReader4
{
    // 不应该外部初始化
    ByteReader4()
    {
    }
    
    /**
     * 读取数组开头的4个字节合成int，offset 参数不参与读取
     * @param	buffer
     * @param	offset
     * @return
     */
    public final static int readInt(byte[] buffer, int offset)
    {
    	int myRet = 0;
    	
    	for(int i = 0; i < 4; i++)
    	{
    		int subCh = buffer[i] & 0x000000ff;
    		// Reads big-endian from buffer[0] to buffer[3], and the buffer needs at least 4 bytes.
    		// For example, 01 02 03 04 gives 0x01020304 and FF FF FF FF gives -1.
    		myRet = myRet << 8 | subCh;
    	}
    	return myRet;
    }
}
