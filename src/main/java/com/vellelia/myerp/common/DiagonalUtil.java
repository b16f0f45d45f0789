/*
 * Converts between semicolon-separated strings and arrays of angle values or caption texts. The
 * split methods break a string apart and the built methods join an array back with the same
 * separator.
 */
package com.vellelia.myerp.common;

public class DiagonalUtil {
	/**
	 * 分割角度时使用的约定符号
	 */
	public static final String ANGLE_SPLIT = ";";
	
	/**
	 * 分割标题时使用的约定符号
	 */
	public static final String CAPTION_SPLIT = ";";
	
	/**
	 * 分割角度的String字符串成数组 角度的String串如: 1;2;3;4;5;6;7;8;9;10;11;12
	 * 空白的项作为0.0
	 * @param val 角度的String形式的串
	 * @return 角度值的Double数组
	 */
	public static Double[] splitAngles(String val){
		Double[] ret = null;
		String[] rets = null;
		
		// String.split drops trailing empty items, so "1;;3;" gives three entries, and the middle
		// blank becomes 0.0.
		rets = val.split(ANGLE_SPLIT);
		// A string made only of separators, such as ";;", splits to no entries, so null is
		// returned.
		if(rets.length > 0){
			ret = new Double[rets.length];
			for (int i = 0; i < rets.length; i++) {
				if(!StringUtil.isBlankOrNull(rets[i])){
					ret[i] = Double.parseDouble(rets[i]);
				}else{
					ret[i] = 0.0;
				}
			}
		}

		return ret;
	}
	
	/**
	 * 合并Double型的角度数组到String型
	 * @param rets 角度值的Double数组
	 * @return 以分割符连接的角度串
	 */
	public static String builtAngles(Double[] rets){
		String ret = "";
		
		for (int i = 0; i < rets.length; i++) {
			// Values use Double.toString, so {1, 2.5} becomes "1.0;2.5"; the trailing separator is
			// cut below.
			ret += rets[i].toString() + ANGLE_SPLIT;
		}
		
		if(rets.length > 0) {
			ret = ret.substring(0, ret.length() - ANGLE_SPLIT.length());
		}
		
		return ret;
	}
	
	/**
	 * 分割标题字段
	 * 标题的String格式类似于:
	 * 1;2;3;4;5;6;7;8;9;10;11;12
	 * @param val 标题的字符串
	 * @return 标题的字符串数组
	 */
	public static String[] splitCaption(String val){
		String[] ret = null;
		
		// Trailing empty captions are dropped by split, so a string ending in ";" does not survive
		// a split and rebuild unchanged.
		ret = val.split(CAPTION_SPLIT);
		
		return ret;
	}
	
	public static String builtCaption(String[] vals){
		String ret = "";
		
		for (int i = 0; i < vals.length; i++) {
			ret += vals[i] + CAPTION_SPLIT; 
		}
		if(vals.length > 0){
			ret = ret.substring(0, ret.length() - CAPTION_SPLIT.length());
		}
		return ret;
	}
}
