/*
 * Wraps a raw ArrayList of TWFBillInfo. addBillInfo appends to it, getList and iterator expose
 * that same list, and toString brackets each entry.
 */
package com.vellelia.myerp.workflow.property.object;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 流程包含的单据信息集合
 *
 */
public class WFBillInfoCollection {
	public WFBillInfoCollection() {
	}

	/**
	 * 流程单据属性集合
	 */
	private ArrayList list = new ArrayList();

	public ArrayList getList() {
		return this.list;
	}

	public void setList(ArrayList value) {
		this.list = value;
	}

	public void addBillInfo(TWFBillInfo biInfo) {
		this.list.add(biInfo);
	}

	public Iterator iterator() {
		return this.list.iterator();
	}

	/**
	 * Meta keys "A" and "B" give "[A][B]", and an empty list gives the empty string.
	 */
	public String toString() {
		String t = "";
		Iterator it = this.list.iterator();
		while (it.hasNext()) {
			TWFBillInfo bi = (TWFBillInfo) it.next();
			t = t + "[" + bi.toString() + "]";
		}
		return t;
	}
}
