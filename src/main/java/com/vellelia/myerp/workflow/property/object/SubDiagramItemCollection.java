/*
 * Ordered list of TSubDiagramItem objects with index access, iteration and a key summary.
 */
package com.vellelia.myerp.workflow.property.object;

import java.util.ArrayList;
import java.util.Iterator;

public class SubDiagramItemCollection {
	private ArrayList items = new ArrayList();

	public void addItem(TSubDiagramItem item) {
		this.items.add(item);
	}

	public TSubDiagramItem getItem(int index) {
		return (TSubDiagramItem) this.items.get(index);
	}

	public int getItmeCount() {
		return this.items.size();
	}

	public Iterator iteratorItem() {
		return this.items.iterator();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = items.iterator(); it.hasNext();) {
			TSubDiagramItem item = (TSubDiagramItem) it.next();
			// Each key is followed by a comma, the last one too, so keys a and b give "a,b," and
			// an empty list gives an empty string.
			sb.append(item.key + ",");
		}
		return sb.toString();
	}
}
