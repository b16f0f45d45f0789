/*
 * Combines the array's first four bytes into an int, most significant first; for example, 01 02 03
 * 04 gives 0x01020304.
 */
package unnamed;

public final class ByteArrayUtil2 {
	ByteArrayUtil2(){}
	// 从数组起始位置按大端顺序读取4字节
	public static int readInt32(byte src[],int pos ){
		int result=0;
		byte[] ret=new byte[4];
		for(int i=0;i<4;i++)
			ret[i]=src[i];
		for(int i=0;i<ret.length;i++){
			int y=ret[i]&0xFF;
			result=(result<<8)|y;
		}
		return result;
	}
}
