/*
 * Ordered list of TExceptionEntry objects; toString wraps each entry's type in brackets, so an
 * entry with no type set shows as "[null]".
 */
package com.vellelia.myerp.workflow.property.object;

import java.util.ArrayList;
import java.util.Iterator;

public class ExceptionEntryCollection {
	private ArrayList entries = new ArrayList();

	public ArrayList getList() {
		return entries;
	}

	/**
	 * Keeps the caller's list reference, so later addExceptionEntry calls also change that list.
	 */
	public void setList(ArrayList entries) {
		this.entries = entries;
	}

	public void addExceptionEntry(TExceptionEntry entry) {
		entries.add(entry);
	}

	public Iterator iterator() {
		return this.entries.iterator();
	}

	public String toString() {
		String returnValue = "";
		TExceptionEntry entry = null;

		for (Iterator iterator = this.entries.iterator(); iterator.hasNext();) {
			entry = (TExceptionEntry) iterator.next();
			returnValue = returnValue + "[" + entry.getType() + "]";
		}

		return returnValue;
	}
}
