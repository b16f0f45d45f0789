package com.vellelia.myerp.common;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * String helpers in the VB style used across the project. Positions are 0-based: instr returns
 * the Java index (-1 when not found) and mid takes a 0-based start. split treats every character
 * of the delimiter text as a delimiter and drops empty pieces; splitHasNVL and splitVB keep them.
 */
public class StringUtil {

	public static boolean isBlankOrNull(Object s) {
		return s == null || s.toString().length() == 0;
	}

	/**
	 * Also true for the text "null", in any case.
	 */
	public static boolean isBlankOrStrNull(Object s) {
		return isBlankOrNull(s) || "null".equalsIgnoreCase(s.toString());
	}

	public static boolean isTrimBlankOrNull(Object s) {
		return s == null || s.toString().trim().length() == 0;
	}

	public static boolean isEmpty(Object s) {
		return isBlankOrNull(s);
	}

	/**
	 * Blank, null or the script value "undefined".
	 */
	public static boolean isUndefined(String s) {
		return isTrimBlankOrNull(s) || "undefined".equals(s.trim());
	}

	public static String CStr(Object o) {
		return o == null ? "" : o.toString();
	}

	public static int len(Object s) {
		return s == null ? 0 : s.toString().length();
	}

	public static int len(Object[] a) {
		return a == null ? 0 : a.length;
	}

	public static String left(String s, int n) {
		if (s == null)
			return "";
		if (n <= 0)
			return "";
		return n >= s.length() ? s : s.substring(0, n);
	}

	public static String right(String s, int n) {
		if (s == null)
			return "";
		if (n <= 0)
			return "";
		return n >= s.length() ? s : s.substring(s.length() - n);
	}

	public static String mid(String s, int start) {
		if (s == null)
			return "";
		if (start < 0)
			start = 0;
		return start >= s.length() ? "" : s.substring(start);
	}

	public static String mid(String s, int start, int length) {
		if (s == null || length <= 0)
			return "";
		if (start < 0)
			start = 0;
		if (start >= s.length())
			return "";
		int end = Math.min(s.length(), start + length);
		return s.substring(start, end);
	}

	/**
	 * 0-based position of sub in s, -1 when not found or either is null.
	 */
	public static int instr(String s, String sub) {
		if (s == null || sub == null)
			return -1;
		return s.indexOf(sub);
	}

	public static int instr(int start, String s, String sub) {
		if (s == null || sub == null)
			return -1;
		return s.indexOf(sub, Math.max(0, start));
	}

	/**
	 * Whether item is one of the entries of a list separated by separator. An empty separator
	 * only tests that item occurs in the list.
	 */
	public static boolean instr(String list, String item, String separator) {
		if (list == null || item == null)
			return false;
		if (separator == null || separator.length() == 0)
			return list.indexOf(item) >= 0;
		return (separator + list + separator).indexOf(separator + item + separator) >= 0;
	}

	/**
	 * Same as instr(list, item, separator) but ignoring case.
	 */
	public static boolean instrCase(String list, String item, String separator) {
		if (list == null || item == null)
			return false;
		return instr(list.toLowerCase(), item.toLowerCase(), separator == null ? null : separator.toLowerCase());
	}

	public static boolean endsWithIgnoreCase(String s, String suffix) {
		if (s == null || suffix == null)
			return false;
		return s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	/**
	 * Replaces every occurrence of the literal text from (no regular expression).
	 */
	public static String replaceAll(String s, String from, String to) {
		if (s == null)
			return "";
		if (from == null || from.length() == 0)
			return s;
		return s.replace(from, to == null ? "" : to);
	}

	public static String replace(String s, String from, String to) {
		return replaceAll(s, from, to);
	}

	public static String repeat(String s, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * VB String(count, s).
	 */
	public static String string(int count, String s) {
		return repeat(s, count);
	}

	public static String Space(int count) {
		return repeat(" ", count);
	}

	/**
	 * Splits on any of the characters of delimiters. Empty pieces are dropped; null or empty
	 * text gives an empty array.
	 */
	public static String[] split(String s, String delimiters) {
		return split(s, delimiters, false);
	}

	/**
	 * As split(s, delimiters); with returnDelimiters each delimiter is returned as a piece too.
	 */
	public static String[] split(String s, String delimiters, boolean returnDelimiters) {
		if (s == null || s.length() == 0)
			return new String[0];
		if (delimiters == null || delimiters.length() == 0)
			return new String[] { s };
		StringTokenizer st = new StringTokenizer(s, delimiters, returnDelimiters);
		String[] result = new String[st.countTokens()];
		for (int i = 0; i < result.length; i++) {
			result[i] = st.nextToken();
		}
		return result;
	}

	/**
	 * Splits on the separator text and keeps empty values: "a,,b" gives {"a","","b"}.
	 */
	public static String[] splitHasNVL(String s, String separator) {
		return splitHasNVL(s, separator, true);
	}

	/**
	 * Splits on the separator text. With keepEmpty false, empty values are dropped.
	 */
	public static String[] splitHasNVL(String s, String separator, boolean keepEmpty) {
		if (s == null)
			return new String[0];
		List<String> list = new ArrayList<String>();
		if (separator == null || separator.length() == 0) {
			list.add(s);
		} else {
			int from = 0;
			while (true) {
				int pos = s.indexOf(separator, from);
				if (pos < 0) {
					list.add(s.substring(from));
					break;
				}
				list.add(s.substring(from, pos));
				from = pos + separator.length();
			}
		}
		if (!keepEmpty) {
			for (Iterator<String> it = list.iterator(); it.hasNext();) {
				if (it.next().length() == 0)
					it.remove();
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * VB Split: the separator text splits, empty values are kept, and empty text gives an empty
	 * array.
	 */
	public static String[] splitVB(String s, String separator) {
		if (s == null || s.length() == 0)
			return new String[0];
		return splitHasNVL(s, separator, true);
	}

	/**
	 * Splits on any of the characters of delimiters, keeping empty values when keepEmpty is set.
	 */
	public static String[] splitEx(String s, String delimiters, boolean keepEmpty) {
		if (s == null || s.length() == 0)
			return new String[0];
		if (delimiters == null || delimiters.length() == 0)
			return new String[] { s };
		List<String> list = new ArrayList<String>();
		int from = 0;
		for (int i = 0; i < s.length(); i++) {
			if (delimiters.indexOf(s.charAt(i)) >= 0) {
				list.add(s.substring(from, i));
				from = i + 1;
			}
		}
		list.add(s.substring(from));
		if (!keepEmpty) {
			for (Iterator<String> it = list.iterator(); it.hasNext();) {
				if (it.next().length() == 0)
					it.remove();
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Splits on any of the characters of delimiters, trims every piece and drops empty ones.
	 */
	public static String[] splitEx2(String s, String delimiters) {
		String[] pieces = splitEx(s, delimiters, false);
		List<String> list = new ArrayList<String>();
		for (String piece : pieces) {
			String t = piece.trim();
			if (t.length() > 0)
				list.add(t);
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Splits an expression sequence on separator where it is outside quotes and brackets.
	 * Empty values are kept.
	 */
	public static String[] splitExpSeq(String s, char separator) {
		List<String> list = splitOutside(s, separator);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Splits a comma-separated parameter list where the comma is outside quotes and brackets,
	 * so formulas with their own arguments stay in one piece. A piece wholly enclosed in double
	 * quotes loses the quotes.
	 */
	public static ArrayList<String> sPlitSparse(String s) {
		ArrayList<String> list = splitOutside(s, ',');
		for (int i = 0; i < list.size(); i++) {
			String p = list.get(i);
			if (p.length() >= 2 && p.startsWith("\"") && p.endsWith("\"")) {
				list.set(i, p.substring(1, p.length() - 1));
			}
		}
		return list;
	}

	private static ArrayList<String> splitOutside(String s, char separator) {
		ArrayList<String> list = new ArrayList<String>();
		if (s == null || s.length() == 0)
			return list;
		int depth = 0;
		char quote = 0;
		int from = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '(' || c == '[' || c == '{') {
				depth++;
			} else if (c == ')' || c == ']' || c == '}') {
				depth--;
			} else if (c == separator && depth <= 0) {
				list.add(s.substring(from, i));
				from = i + 1;
			}
		}
		list.add(s.substring(from));
		return list;
	}

	public static String join(Object[] a, String separator) {
		if (a == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(a[i] == null ? "" : a[i].toString());
		}
		return sb.toString();
	}

	public static String join(Collection<?> c, String separator) {
		if (c == null)
			return "";
		return join(c.toArray(), separator);
	}

	public static String join(String separator, Object[] a) {
		return join(a, separator);
	}

	public static String join(String separator, Collection<?> c) {
		return join(c, separator);
	}

	public static String join(int[] a, String separator) {
		if (a == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(a[i]);
		}
		return sb.toString();
	}

	/**
	 * Joins two texts with separator; when one of them is empty the other is returned alone.
	 */
	public static String join(String s1, String s2, String separator) {
		if (isBlankOrNull(s1))
			return s2 == null ? "" : s2;
		if (isBlankOrNull(s2))
			return s1;
		return s1 + separator + s2;
	}

	/**
	 * The elements joined with ",".
	 */
	public static String toString(Object[] a) {
		return join(a, ",");
	}

	public static String toString(Object[] a, String separator) {
		return join(a, separator);
	}

	public static String toString(Collection<?> c, String separator) {
		return join(c, separator);
	}

	public static String getStrByArray(Object[] a, String separator) {
		return join(a, separator);
	}

	/**
	 * The values comma-separated; null gives an empty text.
	 */
	public static String getString(Object[] a) {
		return join(a, ",");
	}

	/**
	 * Every element as text, null elements as "".
	 */
	public static String[] getStringArrayBYArray(Object[] a) {
		if (a == null)
			return new String[0];
		String[] result = new String[a.length];
		for (int i = 0; i < a.length; i++) {
			result[i] = a[i] == null ? "" : a[i].toString();
		}
		return result;
	}

	/**
	 * The integers of a list separated by ',' or ';'.
	 */
	public static Integer[] getIntArray(String s) {
		String[] pieces = split(s, ",;");
		List<Integer> list = new ArrayList<Integer>();
		for (String piece : pieces) {
			String t = piece.trim();
			if (t.length() > 0)
				list.add(Integer.valueOf((int) Double.parseDouble(t)));
		}
		return list.toArray(new Integer[list.size()]);
	}

	/**
	 * The elements of a followed by those of b, in an array of a's type.
	 */
	public static <T> T[] arrayCopy(T[] a, T[] b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		T[] result = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * How often each character occurs.
	 */
	public static Map<Character, Integer> getCharMaps(String s) {
		Map<Character, Integer> map = new HashMap<Character, Integer>();
		if (s == null)
			return map;
		for (int i = 0; i < s.length(); i++) {
			Character c = Character.valueOf(s.charAt(i));
			Integer n = map.get(c);
			map.put(c, n == null ? 1 : n + 1);
		}
		return map;
	}

	/**
	 * The value as text, "" for null.
	 */
	public static String getNnofStrValue(Object o) {
		return o == null ? "" : o.toString();
	}

	public static boolean isNumeric(Object o) {
		if (o == null)
			return false;
		if (o instanceof Number)
			return true;
		String s = o.toString().trim();
		if (s.length() == 0)
			return false;
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True when every element is numeric.
	 */
	public static boolean isNumeric(Object[] a) {
		if (a == null)
			return false;
		for (Object o : a) {
			if (!isNumeric(o))
				return false;
		}
		return true;
	}

	public static boolean isInteger(String s) {
		if (s == null)
			return false;
		String t = s.trim();
		if (t.length() == 0)
			return false;
		try {
			Long.parseLong(t);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A Boolean, or the text "true" or "false" in any case.
	 */
	public static boolean isBoolean(Object o) {
		if (o == null)
			return false;
		if (o instanceof Boolean)
			return true;
		String s = o.toString().trim();
		return "true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s);
	}

	/**
	 * A Date or Calendar, or text that DateUtil can read as a date.
	 */
	public static boolean isDate(Object o) {
		if (o == null)
			return false;
		if (o instanceof Date || o instanceof Calendar)
			return true;
		// A number is no date, though its digits may read as one (the period 202603 as yyyyMM).
		if (o instanceof Number)
			return false;
		String s = o.toString().trim();
		if (s.length() == 0)
			return false;
		return DateUtil.parseDate(s) != null;
	}

	/**
	 * Whether s starts with pattern, ignoring case. In the pattern '%' and '*' match any text and
	 * '_' and '?' match one character; the match is open at the end.
	 */
	public static boolean like(String s, String pattern) {
		if (s == null || pattern == null)
			return false;
		StringBuilder re = new StringBuilder("(?is)");
		StringBuilder lit = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '%' || c == '*' || c == '_' || c == '?') {
				if (lit.length() > 0) {
					re.append(java.util.regex.Pattern.quote(lit.toString()));
					lit.setLength(0);
				}
				re.append(c == '%' || c == '*' ? ".*" : ".");
			} else {
				lit.append(c);
			}
		}
		if (lit.length() > 0)
			re.append(java.util.regex.Pattern.quote(lit.toString()));
		re.append(".*");
		return s.matches(re.toString());
	}

	/**
	 * Fills pattern once for every entry of the comma-separated list, each "%a" standing for
	 * the entry, and joins the results with ",".
	 */
	public static String pSprintfEx(String list, String pattern) {
		return pSprintfEx(list, pattern, ",");
	}

	public static String pSprintfEx(String list, String pattern, String separator) {
		String[] items = split(list, ",");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(replaceAll(pattern, "%a", items[i].trim()));
		}
		return sb.toString();
	}

	public static String formatNum(Object value, String format) {
		double d;
		if (value == null) {
			d = 0;
		} else if (value instanceof Number) {
			d = ((Number) value).doubleValue();
		} else {
			String s = value.toString().trim();
			d = s.length() == 0 ? 0 : Double.parseDouble(s);
		}
		return new DecimalFormat(format).format(d);
	}

	public static String formatNum(double value, String format) {
		return new DecimalFormat(format).format(value);
	}

	/**
	 * A Date or Calendar in the given format; any other value as its text, null as "".
	 */
	public static String formatDate(Object date, String format) {
		if (date == null)
			return "";
		if (date instanceof Calendar)
			date = ((Calendar) date).getTime();
		if (date instanceof Date)
			return new SimpleDateFormat(format).format((Date) date);
		Date d = DateUtil.parseDate(date.toString());
		return d == null ? date.toString() : new SimpleDateFormat(format).format(d);
	}

	/**
	 * Removes the characters Excel does not allow in sheet or file names: \ / ? * [ ] : and
	 * also " < > |.
	 */
	public static String removeExcelIllegals(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ("\\/?*[]:\"<>|".indexOf(c) < 0)
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Both filters joined with " and ", each in brackets; a blank one is left out.
	 */
	public static String GetJoinSQL(String filter1, String filter2) {
		boolean blank1 = isTrimBlankOrNull(filter1);
		boolean blank2 = isTrimBlankOrNull(filter2);
		if (blank1 && blank2)
			return "";
		if (blank1)
			return filter2;
		if (blank2)
			return filter1;
		return "(" + filter1 + ") and (" + filter2 + ")";
	}

	/**
	 * The table names that follow FROM, JOIN, UPDATE or INTO in the SQL text, in order and
	 * without repeats. Text without such a keyword gives an empty array.
	 */
	public static String[] getTableFromSQL(String sql) {
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		if (sql != null) {
			java.util.regex.Matcher m = java.util.regex.Pattern
					.compile("(?i)\\b(from|join|update|into)\\s+([A-Za-z0-9_#@\\.\\[\\]\"]+)").matcher(sql);
			while (m.find()) {
				String name = m.group(2);
				if (name.length() > 0 && !name.startsWith("("))
					set.add(name);
			}
		}
		return set.toArray(new String[set.size()]);
	}

	/**
	 * Checks a list of box numbers such as "1-5,8,10-12": entries separated by ',' or ';', each a
	 * non-negative integer or a range "from-to" with from not above to.
	 */
	public static boolean CheckBoxNoString(String s) {
		if (isTrimBlankOrNull(s))
			return false;
		String[] entries = splitEx(s.trim(), ",;", true);
		for (String entry : entries) {
			String e = entry.trim();
			int dash = e.indexOf('-');
			if (dash < 0) {
				if (!isNonNegativeInt(e))
					return false;
			} else {
				String a = e.substring(0, dash).trim();
				String b = e.substring(dash + 1).trim();
				if (!isNonNegativeInt(a) || !isNonNegativeInt(b))
					return false;
				if (Long.parseLong(a) > Long.parseLong(b))
					return false;
			}
		}
		return true;
	}

	private static boolean isNonNegativeInt(String s) {
		if (s.length() == 0 || s.length() > 18)
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * "key=value" entries joined by ";", nested maps in braces. A null map gives "".
	 */
	public static String AttributeMap2String(Map<String, ?> map) {
		if (map == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			if (sb.length() > 0)
				sb.append(';');
			sb.append(entry.getKey()).append('=');
			Object v = entry.getValue();
			if (v instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, ?> sub = (Map<String, ?>) v;
				sb.append('{').append(AttributeMap2String(sub)).append('}');
			} else if (v != null) {
				sb.append(v);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes a text that may be null or longer than DataOutput.writeUTF allows: its UTF-8 byte
	 * count (-1 for null) followed by the bytes.
	 */
	public static void writeUTF(DataOutput out, String s) throws IOException {
		if (s == null) {
			out.writeInt(-1);
			return;
		}
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	public static String readUTF(DataInput in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		byte[] bytes = new byte[n];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * readUTF with the result interned, for the many repeated keys of meta data.
	 */
	public static String readInternUTF(DataInput in) throws IOException {
		String s = readUTF(in);
		return s == null ? null : s.intern();
	}

	public static void writeUTFs(DataOutput out, String[] a) throws IOException {
		if (a == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(a.length);
		for (String s : a) {
			writeUTF(out, s);
		}
	}

	public static String[] readInternUTFs(DataInput in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		String[] a = new String[n];
		for (int i = 0; i < n; i++) {
			a[i] = readInternUTF(in);
		}
		return a;
	}
}
