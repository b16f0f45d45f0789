/*
 * Reversibly scrambles text: encryptXML shifts each ASCII letter forward by shiftOffset within its
 * own case, takes the UTF-8 bytes and passes them through ByteCodec.encode. decryptXML runs
 * ByteCodec.decode, reads the result as UTF-8 and shifts the letters back by the same offset. The
 * two calls undo each other as long as shiftOffset is not changed between them.
 */
package com.vellelia.myerp.mid.BillMidLib;

import java.io.UnsupportedEncodingException;

import unnamed.ByteCodec;

/**
 * 加解密工具类
 */
public class BMEncDecTools {
	/**
	 * 偏移量
	 */
	private static int shiftOffset = 3;

	/**
	 * 加密接口
	 * 
	 * @param source 加密原文
	 */
	public static String encryptXML(String source) {
		StringBuffer controlBuffer = new StringBuffer();
		char[] allChar = source.toCharArray();
		for (char c : allChar) {
			controlBuffer.append(shiftChar(c, shiftOffset));
		}

		try {
			byte[] modifyByte = ByteCodec.encode(controlBuffer.toString().getBytes("UTF-8"));

			return new String(modifyByte);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);

		}
	}

	/**
	 * 解密接口
	 * 
	 * @param source 解密原文
	 */
	public static String decryptXML(String source) throws UnsupportedEncodingException {

		StringBuffer controlBuffer = new StringBuffer();
		// The bytes come from source.getBytes() in the platform default charset, matching the new
		// String(modifyByte) in encryptXML.
		source = new String(ByteCodec.decode(source.getBytes()), "UTF-8");

		char[] allChar = source.toCharArray();
		for (char c : allChar) {
			controlBuffer.append(shiftChar(c, -1 * shiftOffset));
		}
		return controlBuffer.toString();
	}

	/**
	 * 自定义的offset位移算法，字母在各自的大小写范围内循环移位，其他字符不变
	 */
	private static char shiftChar(char c, int o) {
		// With offset 3, 'Y' (89) gives 92, which is above 'Z', so 92-90+65-1 = 66, which is 'B'.
		// With offset -3, 'B' gives 63, which is below 'A', so 90-(65-63)+1 = 89, which is 'Y'.
		char charAt = (char) (c + o);
		if (c >= 'A' && c <= 'Z') {// 大写字母
			if (charAt > 'Z') {
				charAt = (char) (charAt - 'Z' + 'A' - 1);
			} else if (charAt < 'A') {
				charAt = (char) ('Z' - ('A' - charAt) + 1);
			}
		} else if (c >= 'a' && c <= 'z') {
			if (charAt > 'z') {
				charAt = (char) (charAt - 'z' + 'a' - 1);
			} else if (charAt < 'a') {
				charAt = (char) ('z' - ('a' - charAt) + 1);
			}
		} else {
			// Digits, punctuation and non-ASCII characters come back unchanged.
			charAt = c;
		}
		return charAt;
	}
}
