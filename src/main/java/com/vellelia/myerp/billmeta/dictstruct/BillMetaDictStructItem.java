package com.vellelia.myerp.billmeta.dictstruct;

/**
 * One step of a dictionary value mapping: with Type 1 the ID is mapped to the value of FieldKey
 * in dictionary DictKey, otherwise the value of FieldKey is mapped back to the dictionary's ID.
 */
public class BillMetaDictStructItem {

	private String dictKey = "";

	private String fieldKey = "";

	private int type;

	public BillMetaDictStructItem() {
	}

	public BillMetaDictStructItem(String dictKey, String fieldKey, int type) {
		this.dictKey = dictKey;
		this.fieldKey = fieldKey;
		this.type = type;
	}

	public String getDictKey() {
		return dictKey;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public int getType() {
		return type;
	}
}
