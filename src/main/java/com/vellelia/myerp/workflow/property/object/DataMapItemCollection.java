/*
 * Ordered list of TDataMapItem values with index access, iteration and a key summary, such as
 * "[k1][k2]" for keys k1 and k2.
 */
package com.vellelia.myerp.workflow.property.object;

import java.util.ArrayList;
import java.util.Iterator;

public class DataMapItemCollection {
	private ArrayList items = new ArrayList();

	/**
	 * Returns the live list, so changes made through it show up in getItemCount and toString.
	 */
	public ArrayList getList() {
		return this.items;
	}

	public int getItemCount() {
		return this.items.size();
	}

	/**
	 * The index must run from 0 to getItemCount() minus one, or ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public TDataMapItem getItem(int i) {
		return (TDataMapItem) this.items.get(i);
	}

	public void setList(ArrayList itms) {
		this.items = itms;
	}

	public void addDataMapItem(TDataMapItem item) {
		this.items.add(item);
	}

	public Iterator iterator() {
		return this.items.iterator();
	}

	public String toString() {
		String returnValue = "";
		TDataMapItem item = null;

		for (Iterator iterator = this.items.iterator(); iterator.hasNext();) {
			item = (TDataMapItem) iterator.next();
			returnValue = returnValue + "[" + item.getKey() + "]";
		}

		return returnValue;
	}
}
