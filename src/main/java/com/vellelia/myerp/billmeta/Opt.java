package com.vellelia.myerp.billmeta;

import java.util.ArrayList;

/**
 * One operation call as written in the bill metadata, such as <code>Save</code>,
 * <code>Audit-R</code> or <code>QuoteView(BillA,1)</code>: the operation key, an optional "-R"
 * suffix for the reverse (reserve) operation, and the comma separated parameters in brackets.
 */
public class Opt {

	private static final String REVERSE_SUFFIX = "-R";

	private String optKey = "";

	private String paras = "";

	private ArrayList<String> paraList = new ArrayList<String>();

	private boolean reverse = false;

	public Opt(String sOpt) {
		this(sOpt, sOpt != null && keyPart(sOpt).toUpperCase().endsWith(REVERSE_SUFFIX));
	}

	public Opt(String sOpt, boolean reverse) {
		String s = sOpt == null ? "" : sOpt.trim();
		String key = keyPart(s);
		if (key.toUpperCase().endsWith(REVERSE_SUFFIX)) {
			key = key.substring(0, key.length() - REVERSE_SUFFIX.length());
		}
		this.optKey = key;
		this.reverse = reverse;
		int start = s.indexOf('(');
		int end = s.lastIndexOf(')');
		if (start >= 0 && end > start) {
			this.paras = s.substring(start + 1, end).trim();
			if (this.paras.length() > 0) {
				for (String p : this.paras.split(",")) {
					p = p.trim();
					if (p.length() >= 2 && p.startsWith("\"") && p.endsWith("\"")) {
						p = p.substring(1, p.length() - 1);
					}
					this.paraList.add(p);
				}
			}
		}
	}

	private static String keyPart(String s) {
		int start = s.indexOf('(');
		return (start >= 0 ? s.substring(0, start) : s).trim();
	}

	public String getOptKey() {
		return optKey;
	}

	/**
	 * The text between the brackets, "" when there is none.
	 */
	public String getParas() {
		return paras;
	}

	/**
	 * The parameter at index (from 0), without quotes; "" when there is no such parameter.
	 */
	public String getPara(int index) {
		if (index < 0 || index >= paraList.size()) {
			return "";
		}
		return paraList.get(index);
	}

	public int getIntPara(int index) {
		String p = getPara(index);
		try {
			return p.length() == 0 ? 0 : Integer.parseInt(p);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean getBooleanPara(int index) {
		String p = getPara(index);
		return "true".equalsIgnoreCase(p) || "1".equals(p);
	}

	public boolean isReverse() {
		return reverse;
	}

	/**
	 * The key of the operation to run: with the "-R" suffix when reverse is true.
	 */
	public String getReverseOptKey(Boolean reverse) {
		if (reverse != null && reverse.booleanValue()) {
			return optKey + REVERSE_SUFFIX;
		}
		return optKey;
	}

	/**
	 * A sub operation of a reverse UI operation runs reversed in turn.
	 */
	public void takeAccountUIReverse(boolean uiReverse) {
		if (uiReverse) {
			this.reverse = !this.reverse;
		}
	}

	@Override
	public String toString() {
		String s = reverse ? optKey + REVERSE_SUFFIX : optKey;
		return paras.length() > 0 ? s + "(" + paras + ")" : s;
	}
}
