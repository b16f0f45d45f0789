package com.vellelia.myerp.common;

import java.nio.charset.Charset;

/**
 * Conversions that match the VB client.
 */
public class EncodingUtil {
	/**
	 * The bytes VB's StrConv(s, vbFromUnicode) gives on a Chinese system: the ANSI code page,
	 * GBK. Null gives an empty array.
	 */
	public static byte[] stringToVBByte(String s) {
		if (s == null) {
			return new byte[0];
		}
		return s.getBytes(Charset.forName("GBK"));
	}
}
