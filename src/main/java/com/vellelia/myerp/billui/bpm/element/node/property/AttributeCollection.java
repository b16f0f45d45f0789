/*
 * Holds a node's attributes in an ordered list that allows duplicates, hands out the backing list
 * itself for direct edits or replacement, and prints attribute names.
 */
package com.vellelia.myerp.billui.bpm.element.node.property;

import java.util.ArrayList;
import java.util.Iterator;

public class AttributeCollection {
	private ArrayList<TAttribute> list = new ArrayList<TAttribute>();

	public ArrayList<TAttribute> getList() {
		return list;
	}

	public void setList(ArrayList<TAttribute> list) {
		this.list = list;
	}

	public void addAttribute(TAttribute attr) {
		this.list.add(attr);
	}

	public Iterator<TAttribute> iterator() {
		return this.list.iterator();
	}

	@Override
	public String toString() {
		// Each name is wrapped in brackets with no separator, so names a and b give [a][b]; an
		// empty list gives an empty string.
		String s = "";
		for (TAttribute t : list) {
			s += "[" + t.getName() + "]";
		}
		return s;
	}
}
