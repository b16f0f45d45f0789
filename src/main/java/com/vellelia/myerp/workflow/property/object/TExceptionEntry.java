/*
 * Maps one exception type to an action string and a route number; getDeepClone copies all three
 * values into a new instance.
 */
package com.vellelia.myerp.workflow.property.object;

import com.vellelia.myerp.workflow.model.enums.ExceptionType;

public class TExceptionEntry {
	/**
	 * Starts null, so ExceptionEntryCollection.toString prints "[null]" for an entry whose type
	 * was never set.
	 */
	private ExceptionType type = null;

	private String action = "";

	/**
	 * Stays -1 until setRoute is called.
	 */
	private int route = -1;

	public ExceptionType getType() {
		return this.type;
	}

	public void setType(ExceptionType type) {
		this.type = type;
	}

	public String getAction() {
		return this.action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getRoute() {
		return this.route;
	}

	public void setRoute(int route) {
		this.route = route;
	}

	public TExceptionEntry getDeepClone() {
		TExceptionEntry attrInst = new TExceptionEntry();

		attrInst.setAction(this.action);
		attrInst.setRoute(this.route);
		attrInst.setType(this.type);

		return attrInst;
	}
}
