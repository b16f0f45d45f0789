/*
 * Keeps an ordered list of TAttribute objects and renders their names in brackets, so names a and
 * b give "[a][b]" and an empty list gives an empty string.
 */
package com.vellelia.myerp.workflow.property.object;

import java.util.ArrayList;
import java.util.Iterator;

public class AttributeCollection {
	private ArrayList attributes = new ArrayList();

	public ArrayList getList() {
		return attributes;
	}

	/**
	 * Keeps the given list reference itself; toString later casts each element to TAttribute.
	 */
	public void setList(ArrayList attributes) {
		this.attributes = attributes;
	}

	public void addAttribute(TAttribute attribute) {
		attributes.add(attribute);
	}

	public Iterator iterator() {
		return this.attributes.iterator();
	}

	public String toString() {
		String returnValue = "";
		TAttribute attribute = null;

		for (Iterator it = this.attributes.iterator(); it.hasNext();) {
			attribute = (TAttribute) it.next();
			returnValue = returnValue + "[" + attribute.getName() + "]";
		}

		return returnValue;
	}
}
