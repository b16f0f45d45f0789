/*
 * Holds a node's participators in an ordered list that allows duplicates, and exposes the backing
 * list itself. Anything added through getList shows up here, and after setList the new list is the
 * one that addParticipator appends to.
 */
package com.vellelia.myerp.billui.bpm.element.node.property;

import com.vellelia.myerp.workflow.property.object.TParticipator;

import java.util.ArrayList;
import java.util.Iterator;

public class ParticipatorCollection {
	private ArrayList<TParticipator> list = new ArrayList<TParticipator>();

	public ArrayList<TParticipator> getList() {
		return list;
	}

	public void setList(ArrayList<TParticipator> list) {
		this.list = list;
	}

	public void addParticipator(TParticipator participator) {
		this.list.add(participator);
	}

	public Iterator<TParticipator> iterator() {
		return this.list.iterator();
	}

	@Override
	public String toString() {
		// Each participator's own string form is wrapped in brackets; an empty list gives an empty
		// string.
		String s = "";
		for (TParticipator t : list) {
			s += "[" + t.toString() + "]";
		}
		return s;
	}
}
