package com.vellelia.myerp.billmeta.dictstruct;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A named chain of dictionary value mappings, applied in order.
 */
public class BillMetaDictStruct {

	private ArrayList<BillMetaDictStructItem> items = new ArrayList<BillMetaDictStructItem>();

	public BillMetaDictStruct() {
	}

	public void addItem(BillMetaDictStructItem item) {
		items.add(item);
	}

	public Iterator<BillMetaDictStructItem> iterator() {
		return items.iterator();
	}
}
