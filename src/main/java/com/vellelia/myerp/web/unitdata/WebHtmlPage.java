/*
 * Replaces the inherited JSON with a fixed fit-layout panel literal. Its html embeds an iframe
 * whose src is the component's value, escaped so it fits both the HTML attribute and the
 * single-quoted script string.
 */
package com.vellelia.myerp.web.unitdata;

public class WebHtmlPage extends WebFormField {
	@Override
	public String toJson() {
		// The URL is escaped first because it lands in a double-quoted attribute inside a
		// single-quoted literal, and a raw quote would end either one.
		String url = escapeSrc(this.getValue().getString());
		return "{layout : 'fit',xtype:'map_panel',html:'<iframe src=\"" + url + "\" height=\"100%\" width=\"100%\" frameborder=\"0\"></iframe>',height : '100%'}";
	}

	/**
	 * Null returns null. Each character is mapped exactly once; for example, a"b<c becomes
	 * a&quot;b&lt;c.
	 */
	private static String escapeSrc(String s) {
		if (s == null) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			// The backslash and line-break escapes keep the enclosing single-quoted script literal
			// intact, while the entity escapes above protect the HTML attribute.
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
