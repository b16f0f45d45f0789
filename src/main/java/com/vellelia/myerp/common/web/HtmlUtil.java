package com.vellelia.myerp.common.web;

/**
 * Text escaping for HTML and XML attributes, and removal of SQL comment and statement
 * separators from user text.
 */
public class HtmlUtil {

	private HtmlUtil() {
	}

	/**
	 * Replaces &amp;, &lt;, &gt;, double and single quotes by their character entities; null
	 * stays null.
	 */
	public static String getSafeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses getSafeHtml.
	 */
	public static String getUnSafeHtml(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&amp;", "&");
	}

	/**
	 * Removes quotes, statement separators and SQL comment marks, so the text cannot end a string
	 * literal or a statement when it is put into SQL; null stays null.
	 */
	public static String unSqlInjection(String text) {
		if (text == null) {
			return null;
		}
		String prev;
		do {
			prev = text;
			text = text.replace("'", "").replace("\"", "").replace(";", "").replace("--", "").replace("/*", "")
					.replace("*/", "").replace("\\", "");
		} while (!text.equals(prev));
		return text;
	}
}
