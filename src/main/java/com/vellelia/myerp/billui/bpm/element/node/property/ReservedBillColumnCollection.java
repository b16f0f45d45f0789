/*
 * Wraps the reserved bill column list. Entries are added through the list returned by getList or a
 * list passed to setList, and each column's toString is printed in brackets.
 */
package com.vellelia.myerp.billui.bpm.element.node.property;

import java.util.ArrayList;

public class ReservedBillColumnCollection {
	private ArrayList<TReservedBillColumn> list = new ArrayList<TReservedBillColumn>();

	public ArrayList<TReservedBillColumn> getList() {
		return list;
	}

	public void setList(ArrayList<TReservedBillColumn> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		String s = "";
		for (TReservedBillColumn t : list) {
			s += "[" + t.toString() + "]";
		}
		return s;
	}
}
