package com.vellelia.myerp.billmeta.dictstruct;

public class BillMetaDictStructItem {

	public BillMetaDictStructItem() {
	}

	public String getDictKey() {
		return null;
	}

	public String getFieldKey() {
		return null;
	}

	public int getType() {
		return 0;
	}
}
