/*
 * Holds reserved bill columns as a raw list with no add or iterator method, so callers work
 * through getList and setList.
 */
package com.vellelia.myerp.workflow.property.object;

import java.util.ArrayList;
import java.util.Iterator;

public class ReservedBillColumnCollection {
	private ArrayList columns = new ArrayList();

	public ArrayList getList() {
		return columns;
	}

	public void setList(ArrayList columns) {
		this.columns = columns;
	}

	public String toString() {
		String returnValue = "";
		TReservedBillColumn column = null;

		for (Iterator i = this.columns.iterator(); i.hasNext();) {
			// Each element must be a TReservedBillColumn, or this cast throws ClassCastException.
			column = (TReservedBillColumn) i.next();
			returnValue = returnValue + "[" + column.toString() + "]";
		}
		return returnValue;
	}
}
