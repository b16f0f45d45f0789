/*
 * Ordered list of TParticipator objects; toString wraps each element's own text in brackets, and
 * an empty list gives an empty string.
 */
package com.vellelia.myerp.workflow.property.object;

import java.util.ArrayList;
import java.util.Iterator;

public class ParticipatorCollection {
	private ArrayList participators = new ArrayList();

	public ArrayList getList() {
		return participators;
	}

	public void setList(ArrayList participators) {
		this.participators = participators;
	}

	public void addParticipator(TParticipator participator) {
		participators.add(participator);
	}

	public Iterator iterator() {
		return this.participators.iterator();
	}

	public String toString() {
		String returnValue = "";
		TParticipator participator = null;

		for (Iterator iterator = this.participators.iterator(); iterator.hasNext();) {
			participator = (TParticipator) iterator.next();
			// Calls toString() on the element directly, so a null element throws
			// NullPointerException here.
			returnValue = returnValue + "[" + participator.toString() + "]";
		}

		return returnValue;
	}
}
