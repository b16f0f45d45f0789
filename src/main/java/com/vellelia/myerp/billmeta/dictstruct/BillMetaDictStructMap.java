package com.vellelia.myerp.billmeta.dictstruct;

import org.w3c.dom.Document;

public class BillMetaDictStructMap {

	public BillMetaDictStructMap() {
	}

	public BillMetaDictStruct getDictStruct(String p0) {
		return null;
	}

	public void load(Document p0) {}
}
