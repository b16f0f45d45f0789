/*
 * Holds a node's exception entries in an ordered list that allows duplicates, and exposes the
 * backing list itself. Anything added through getList shows up here, and after setList the new
 * list is the one that addExceptionEntry appends to.
 */
package com.vellelia.myerp.billui.bpm.element.node.property;

import com.vellelia.myerp.workflow.property.object.TExceptionEntry;

import java.util.ArrayList;
import java.util.Iterator;

public class ExceptionEntryCollection {
	private ArrayList<TExceptionEntry> list = new ArrayList<TExceptionEntry>();

	public ArrayList<TExceptionEntry> getList() {
		return list;
	}

	public void setList(ArrayList<TExceptionEntry> list) {
		this.list = list;
	}

	public void addExceptionEntry(TExceptionEntry exceptionEntry) {
		this.list.add(exceptionEntry);
	}

	public Iterator<TExceptionEntry> iterator() {
		return this.list.iterator();
	}
	
	@Override
	public String toString() {
		// Each entry's type is wrapped in brackets with no separator; an empty list gives an empty
		// string.
		String s = "";
		for (TExceptionEntry t : list) {
			s += "[" + t.getType() + "]";
		}
		return s;
	}
}
