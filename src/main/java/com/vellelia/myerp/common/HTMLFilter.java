/*
 * Deletes from str every match of each "|"-separated regular expression in tags, so metacharacters
 * need escaping, as main's "\\+" and "\\(" show; a null str gives null and null tags return str
 * unchanged.
 */
package com.vellelia.myerp.common;

public class HTMLFilter {
	// 从str中删除tags里以|分隔的每个正则所匹配的内容
	public static String removeTags(String str, String tags) {
		if (str == null)
			return null;
		if (tags == null)
			return str;
		String[] needReplace = tags.split("\\|");
		for (String replace : needReplace) {
			str = str.replaceAll(replace, "");
		}
		return str;
	}

	public static void main(String[] args) {
		System.out.println(HTMLFilter.removeTags("1&2;3@4'5\"6'7\\\"8+9<11>12(13)14,16\n", "&|;|$|@|'|\"|\\'|\\\"|\\+|<|>|\\(|\\)|,"));
	}
}
