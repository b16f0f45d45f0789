package com.vellelia.myerp.billmeta.dictstruct;

import java.util.Iterator;

public class BillMetaDictStruct {

	public BillMetaDictStruct() {
	}

	public Iterator<BillMetaDictStructItem> iterator() {
		return null;
	}
}
