/*
 * Converts java.awt.Color to and from hex strings, comma-separated channel lists and packed RGB
 * ints. In the int form, -1 stands for no color.
 */
package com.vellelia.myerp.common.datatype;

import com.vellelia.myerp.common.StringUtil;

import java.awt.Color;
import java.math.BigInteger;

public class ColorUtil {
	/**
	 * 颜色转换为字符串
	 * 
	 * @param color
	 * @return
	 */
	public static String toString(Color color) {
		String strColor = "";
		if (color != null) {
			// getRGB includes the alpha byte, so an opaque color gives eight hex digits. Dropping
			// the first two leaves RRGGBB, so ff336699 becomes #336699.
			strColor = Integer.toHexString(color.getRGB());
			strColor = strColor.substring(2);
			strColor = '#' + strColor;
		}
		return strColor;
	}

	/**
	 * 字符串转换为颜色
	 * 
	 * @param str
	 * @return
	 */
	public static Color toColor(String str) {
		Color color = null;
		if (!str.isEmpty()) {
			// Integer.decode accepts a #, 0x or decimal prefix. An empty string gives null, and a
			// null str throws NullPointerException.
			color = new Color(Integer.decode(str));
		}
		return color;
	}
	
	/**
	 * 将格式为r,g,b  的16进制的字符串拆分成Color
	 * @param str
	 * @return
	 */
	public static Color parseColor(String str)
	{
		String[] colors = StringUtil.split(str, ",");

		// Each part is read as hex, so "ff,80,0" gives 255, 128, 0. A channel outside 0..255 makes
		// the Color constructor throw IllegalArgumentException.
		Color color = new Color(new BigInteger(colors[0],16).intValue(),
				new BigInteger(colors[1],16).intValue(),new BigInteger(colors[2],16).intValue());
		return color;
	}
	
	/**
	 * 将格式为r,g,b  的10进制的字符串拆分成Color
	 * @param str
	 * @return
	 */
	public static Color parseColorByDec(String str)
	{
		String[] colors = StringUtil.split(str, ",");
		
		Color color = new Color(VariantConvertor.toInt(colors[0]),
				VariantConvertor.toInt(colors[1]),VariantConvertor.toInt(colors[2]));
		return color;
	}
	
	/**
	 * 把颜色转换为 INT,程序中的Color可能为null，所以需要用int的RBG来表示，错误的用-1来表示
	 * @param color
	 * @return
	 */
	public static int getInt(Color color)
	{
		// Masking with 0xFFFFFF drops the alpha byte, so the result lies in 0..16777215 and never
		// collides with -1.
		return (color == null)?-1:(color.getRGB() & 0xFFFFFF);
	}
	
	public static Color toColor(int value)
	{
		// Inverse of getInt: -1 maps back to null.
		return (value == -1)?null:new Color(value);
	}
}
