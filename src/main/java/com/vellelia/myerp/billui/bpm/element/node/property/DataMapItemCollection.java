/*
 * Holds a node's data map items in an ordered list that allows duplicates, hands out the backing
 * list itself for direct edits or replacement, and prints each item's key.
 */
package com.vellelia.myerp.billui.bpm.element.node.property;

import java.util.ArrayList;
import java.util.Iterator;

public class DataMapItemCollection {
	private ArrayList<TDataMapItem> list = new ArrayList<TDataMapItem>();

	public ArrayList<TDataMapItem> getList() {
		return list;
	}

	public void setList(ArrayList<TDataMapItem> list) {
		this.list = list;
	}

	public void addDataMapItem(TDataMapItem dataMapItem) {
		this.list.add(dataMapItem);
	}

	public Iterator<TDataMapItem> iterator() {
		return this.list.iterator();
	}

	@Override
	public String toString() {
		// Keys are wrapped in brackets with no separator, so keys k1 and k2 give [k1][k2]; an
		// empty list gives an empty string.
		String s = "";
		for (TDataMapItem t : list) {
			s += "[" + t.getKey() + "]";
		}
		return s;
	}
}
