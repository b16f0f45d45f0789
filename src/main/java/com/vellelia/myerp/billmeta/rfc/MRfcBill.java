package com.vellelia.myerp.billmeta.rfc;

import java.util.LinkedHashMap;

/**
 * One bill exchanged through RFC (Key: the bill key): its tables keyed by table index, and the
 * filter of its head table.
 */
public class MRfcBill {

	private String key = "";

	private String filter = "";

	private LinkedHashMap<String, MRfcData> datas = new LinkedHashMap<String, MRfcData>();

	public MRfcBill() {
	}

	/**
	 * A table added again under the same table key replaces the earlier one.
	 */
	public void addRfcData(MRfcData data) {
		datas.put(data.getTableKey(), data);
	}

	public LinkedHashMap<String, MRfcData> getDatas() {
		return datas;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key == null ? "" : key;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter == null ? "" : filter;
	}

	/**
	 * The value of fieldKey in the first row of the head table (table "1"), or null.
	 */
	public String getPrimaryValue(String fieldKey) {
		MRfcData head = datas.get("1");
		if (head == null || head.getRows().isEmpty()) {
			return null;
		}
		return head.getRows().get(0).getValue(fieldKey);
	}
}
