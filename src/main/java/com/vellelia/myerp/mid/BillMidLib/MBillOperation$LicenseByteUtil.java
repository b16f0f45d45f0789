/*
 * Packs the first four bytes of an array into one big-endian int.
 */
package com.vellelia.myerp.mid.BillMidLib;

final class MBillOperation$LicenseByteUtil {
	// 字节数组到int的转换 ( 大端, 取数组前4个字节 )
    public static int bytesToInt(byte[] bb, int index){
    	int i = 0;
        int result = 0;  
        for (int j = 0; j < 4; j++) {
        	// Masking with 255 stops negative bytes from sign-extending; {1,2,3,4} gives
        	// 0x01020304.
        	result = (result << 8) | bb[j + i] & 255;
        }  
        return result;
	}
}
