/*
 * Compares loosely typed values. The four-argument compare turns "null" strings into null and
 * orders nulls first. It then coerces a mismatched pair (BigDecimal, Short, Long, Double,
 * BKBookmark, numeric strings, Integer or String arrays, dates) to a common form before calling
 * compareTo. The other overloads build on it: a two-argument default, a pick of the larger or
 * smaller of two values, and a max or min search over an array. WildcardMatch is a separate
 * recursive matcher for glob patterns.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.math.BigDecimal;
import java.util.Date;

public class CommonUtils {
	/**
	 * Returns negative, zero or positive as compareTo does. treatEmptyString lets an empty string
	 * count as 0 against a Double, and checkTypeCompatiable chooses between throwing and returning
	 * -1 for a type that is not Comparable.
	 */
	public static int compare(Object o1, Object o2, boolean treatEmptyString, boolean checkTypeCompatiable) {
		// 字符串"null"视为 null
		if (o1 != null && o1 instanceof String && "null".equalsIgnoreCase(o1.toString())) {
			o1 = null;
		}
		if (o2 != null && o2 instanceof String && "null".equalsIgnoreCase(o2.toString())) {
			o2 = null;
		}

		// For example compare("NULL", null) gives 0 and compare(null, "x") gives -1, while a
		// non-null value against null gives 1.
		if (o1 == null && o2 == null) {
			return 0;
		}
		if (o2 != null) {
			if (o2.equals(o1)) {
				return 0;
			}
			// -1 0 1, 其中 -1 表示之前的小于之后的，0表示相等，1 表示 之前的大于之后的
			if (o1 == null)
				return -1;
		}
		if (o1 != null) {
			if (o1.equals(o2)) {
				return 0;
			}
			if (o2 == null)
				return 1;
		}

		// 若类型相同，并且都为可比较类型，例如都是 BigDecimal、Long、Integer 等等，则直接进行比较处理
		if (o1.getClass() == o2.getClass() && o1 instanceof Comparable) {
			return ((Comparable<Object>) o1).compareTo(o2);
		}

		// Only the first matching branch in this chain runs, so its order decides the coercion; a
		// BigDecimal against a Short takes the BigDecimal branch.
		if (o1 instanceof BigDecimal) {
			// 另一方转换成 BigDecimal 后再比较
			o2 = VarUtil.toBigDecimal(o2);
		} else if (o2 instanceof BigDecimal) { // 如果 o1 与 o2
												// 都是BigDecimal
												// 类型的话，那么也不会进来
			o1 = VarUtil.toBigDecimal(o1);
		}
		// 把 Short 转成与另一方相同的 Long、Double，否则转成 Integer 进行比较
		else if (o1 instanceof Short) {
			// The Short is widened to match the other side: Short 2 against Long 5 becomes 2L
			// against 5L.
			if (o2 instanceof Long)
				o1 = ((Short) o1).longValue();
			else if (o2 instanceof Double)
				o1 = ((Short) o1).doubleValue();
			else
				o1 = ((Short) o1).intValue();
		} else if (o2 instanceof Short) {
			if (o1 instanceof Long)
				o2 = ((Short) o2).longValue();
			else if (o1 instanceof Double)
				o2 = ((Short) o2).doubleValue();
			else
				o2 = ((Short) o2).intValue();
		} else if (o1 instanceof Long) {
			o2 = VarUtil.toLong(o2);
		} else if (o2 instanceof Long) {
			o1 = VarUtil.toLong(o1);
		} else if (o1 instanceof Double) {
			// Against a Double, the other side is parsed from its text; an empty string becomes
			// 0.0 only when treatEmptyString is set, otherwise new Double("") throws
			// NumberFormatException.
			String s = o2.toString();
			if (treatEmptyString && s.isEmpty())
				o2 = new Double(0);
			else
				o2 = new Double(s);
		} else if (o2 instanceof Double) {
			String s = o1.toString();
			if (treatEmptyString && s.isEmpty())
				o1 = new Double(0);
			else
				o1 = new Double(s);
		} else if (o1 instanceof BKBookmark && o2 instanceof Integer) {
			// A fixed-row bookmark compares as 0 and any other bookmark compares by getI().
			if (((BKBookmark) o1).isFixRow())
				o1 = 0;
			else
				o1 = ((BKBookmark) o1).getI();
		} else if (o1 instanceof Integer && o2 instanceof BKBookmark) {
			if (((BKBookmark) o2).isFixRow())
				o2 = 0;
			else
				o2 = ((BKBookmark) o2).getI();
		} else if (o1 instanceof String && o2 instanceof Integer) {
			// 数字字符串按数值比较，否则按字符串比较
			if (StringUtil.isNumeric(o1)) {
				o1 = Double.valueOf((String) o1);
				o2 = ((Integer) o2).doubleValue();
			} else {
				o2 = o2.toString();
			}
		} else if (o1 instanceof Integer && o2 instanceof String) {
			// 数字字符串按数值比较，否则按字符串比较
			if (StringUtil.isNumeric(o2)) {
				o2 = Double.valueOf((String) o2);
				o1 = ((Integer) o1).doubleValue();
			} else {
				o1 = o1.toString();
			}
		}
		// 对于 String 与 Integer[]
		else if (o1 instanceof String && o2 instanceof Integer[]) {
			// A one-element array becomes the text of that element; otherwise its elements are
			// joined with commas, so {1,2} becomes "1,2" and is compared as a string.
			if (((Integer[]) o2).length == 1) {
				o2 = (((Integer[]) o2)[0]).toString();
			} else {
				o2 = StringUtil.join((Integer[]) o2, ",");
			}
		} else if (o1 instanceof Integer[] && o2 instanceof String) {
			if (((Integer[]) o1).length == 1) {
				o1 = (((Integer[]) o1)[0]).toString();
			} else {
				o1 = StringUtil.join((Integer[]) o1, ",");
			}
		}
		// 整数与整数数组：长度相同且每个元素都出现在另一方中才相等
		else if ((o1 instanceof Integer && o2 instanceof Integer[]
				|| o2 instanceof Integer && o1 instanceof Integer[] || o1 instanceof Integer[]
				&& o2 instanceof Integer[])) {
			// This branch never returns 1: arrays of different length give -1, and equal length
			// gives 0 when every element of i1 occurs somewhere in i2, so {1,2} against {2,1}
			// gives 0.
			Integer[] i1 = VariantConvertor.toIntArray(o1);
			Integer[] i2 = VariantConvertor.toIntArray(o2);
			boolean equals = false;
			if (i1.length != i2.length) {
				return -1;
			} else {
				for (Integer s1 : i1) {
					equals = false;
					for (Integer s2 : i2) {
						if (s2.equals(s1)) {
							equals = true;
							break;
						}
					}
					if (!equals)
						return -1;
				}
				return 0;
			}
		} else if (o1 instanceof String && o2 instanceof String[]) {
			// 字符串用分号 ; 拆分后，每一项都须出现在 String[] 中
			String[] a1 = StringUtil.split(o1.toString(), ";");
			String[] a2 = (String[]) o2;
			boolean equals = false;
			for (String s1 : a1) {
				equals = false;
				for (String s2 : a2) {
					if (s2.equals(s1)) {
						equals = true;
						break;
					}
				}
				if (!equals)
					return -1;
			}
			return 0;
		}
		// String[] 与 Integer[] 都用逗号连接成字符串后比较
		else if (o1 instanceof String[] && o2 instanceof Integer[]) {
			// Both sides become comma-joined strings and are compared lexically.
			o1 = StringUtil.join((String[]) o1, ",");
			o2 = StringUtil.join((Integer[]) o2, ",");
		} else if (o1 instanceof Integer[] && o2 instanceof String[]) {
			o1 = StringUtil.join((Integer[]) o1, ",");
			o2 = StringUtil.join((String[]) o2, ",");
		} else if (o1 instanceof Date) {
			// When the other side cannot be converted to a Date, the Date side counts as the
			// larger.
			o2 = VariantConvertor.toDate(o2);
			if (o2 == null)
				return 1;
		} else if (o2 instanceof Date) {
			o1 = VariantConvertor.toDate(o1);
			if (o1 == null)
				return -1;
		} else {
			// In the fallback, both values must be Comparable to reach the compareTo below.
			if (!(o1 instanceof Comparable<?>)) {
				if (checkTypeCompatiable)
					throw new RuntimeException("不能比较的类型进行比较:"
							+ o1.getClass().getName() + " : "
							+ o2.getClass().getName());
				else
					return -1;
			}
			if (!(o2 instanceof Comparable<?>)) {
				if (checkTypeCompatiable)
					throw new RuntimeException("不能比较的类型进行比较:"
							+ o2.getClass().getName() + " : "
							+ o1.getClass().getName());
				else
					return -1;
			}
		}
		// Every coercion branch that does not return ends here and uses o1's compareTo on the
		// converted values.
		int compareTo = ((Comparable<Object>) o1).compareTo(o2);
		return compareTo;
	}

	public static int compare(Object o1, Object o2) {
		return compare(o1, o2, false, true);
	}

	/*
	 * 
	 * 比大小 flag = true 表示比较 较大值 flag = false 表示 此较较小值
	 */
	public static Object compare(Object o1, Object o2, boolean flag)
			throws Throwable {
		int v = compare(o1, o2);
		Object ret = null;
		// On a tie (v == 0), o1 is returned whichever flag is given.
		if (v >= 0) {
			ret = flag ? o1 : o2;
		} else if (v < 0) {
			ret = flag ? o2 : o1;
		}
		return ret;
	}

	public static Object compare(Object[] o, boolean flag) throws Throwable {
		// Returns null unless StringUtil judges the array numeric or date-like. Elements are
		// compared pairwise with compare, and an earlier element wins a tie.
		boolean b = StringUtil.isNumeric(o) || StringUtil.isDate(o);
		if (!b) {
			return null;
		}
		Object oMax = null;
		Object oMin = null;

		if (o != null) {
			if (o.length == 1) {
				oMax = o[0];
				oMin = o[0];
			} else if (o.length >= 2) {
				oMax = o[0];
				oMin = o[0];
				// For the all-String sample in main, elements are ordered lexically, so "-2" is
				// the minimum and "5" the maximum.
				for (int i = 1; i < o.length; i++) {
					if ((compare(o[i], oMax)) > 0) {
						oMax = o[i];
					}
					if ((compare(o[i], oMin)) < 0) {
						oMin = o[i];
					}
				}
			}
		}
		return flag ? oMax : oMin;

	}

	public static void main(String[] args) throws Throwable {
		// Only the last assignments take effect, so the date strings are what get compared and
		// printed through DebugUtil.
		Object o1 = null;
		Object o2 = null;
		o1 = 5;
		o2 = 4;
		o1 = "2009-01-01";
		o2 = "2009-02-01";
		DebugUtil.debug(compare(o1,o2));
		DebugUtil.debug(compare(o1,o2,true));
		DebugUtil.debug(compare(o1,o2,false));
		String[] b = new String[] { "1", "-2", "3", "2", "3", "5" };
		String[] c = new String[] { "2009-01-01", "2009-12-02", "2009-09-02" };
		DebugUtil.debug(compare(b, true));
		DebugUtil.debug(compare(b, false));
		DebugUtil.debug(compare(c, true));
		DebugUtil.debug(compare(c, false));

	}

	/*
	 * 通配符匹配：* 匹配任意多个字符，? 匹配一个字符，[...] 匹配括号内的字符或 a-z 形式的范围
	 */
	public static boolean WildcardMatch(String checkString, String pattern) {
		char thisChar, patternChar;
		int patternPos, i, j;
		char lastPatternChar;

		patternPos = 0;

		// Walks checkString one character at a time while patternPos advances through the pattern;
		// if the pattern runs out first, the match fails.
		for (i = 0; i < checkString.length(); i++) {
			if (patternPos >= pattern.length())
				return false;
			patternChar = pattern.charAt(patternPos);
			thisChar = checkString.charAt(i);

			switch (patternChar) {
			case '?':
				break;
			case '*':
				// A trailing * matches the rest. Otherwise each suffix from i is tried recursively
				// against the rest of the pattern: "abc" with "a*c" tries "bc" against "c", then
				// "c" against "c", which succeeds.
				if (patternPos >= pattern.length() - 1)
					// * was the last char in the pattern, so it matches
					return true;
				for (j = i; j < checkString.length(); j++)
					if (WildcardMatch(checkString.substring(j),
							pattern.substring(patternPos + 1))) {
						return true;
					}

				return false;
			case '[':
				// A [ at the end of the pattern cannot match. Otherwise the class is scanned:
				// reaching ] without a match fails, and "x-y" tests whether the character lies
				// between the previous class character and y.
				if (patternPos >= pattern.length() - 1) {
					return false;
				}

				lastPatternChar = 0;
				for (j = patternPos + 1; j < pattern.length(); j++) {
					patternChar = pattern.charAt(j);
					if (patternChar == ']') {
						return false;
					}
					if (patternChar == '-') {
						j++;
						if (j == pattern.length()) {
							return false;
						}

						patternChar = pattern.charAt(j);
						if (patternChar == ']') {
							return false;
						}

						if ((thisChar >= lastPatternChar)
								&& (thisChar <= patternChar)) {
							break;
						}
					} else {
						if (thisChar == patternChar) {
							break;
						}
					}
					lastPatternChar = patternChar;
				}

				// After a match, patternPos jumps to the closing ], and the patternPos++ below
				// then moves past it.
				patternPos = j;

				for (j = patternPos; j < pattern.length(); j++) {
					if (pattern.charAt(j) == ']') {
						break;
					}
				}

				patternPos = j;

				break;

			default:
				if (thisChar != patternChar) {
					return false;
				}
			}
			patternPos++;
		}

		// Trailing * characters match the empty string, so "ab" against "ab**" succeeds.
		for (j = patternPos; j < pattern.length(); j++) {
			if (pattern.charAt(j) != '*') {
				break;
			}
		}

		patternPos = j;

		if (patternPos == pattern.length()) {
			return true;
		} else {
			return false;
		}
	}

}
