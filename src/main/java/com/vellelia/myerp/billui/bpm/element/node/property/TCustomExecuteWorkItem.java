/*
 * Holds a flag and a formula string for custom work item execution. It has a field-by-field deep
 * clone and prints as flag:formula.
 */
package com.vellelia.myerp.billui.bpm.element.node.property;

public class TCustomExecuteWorkItem {
	/**
	 * Defaults are false and an empty formula, so a new instance prints false: with nothing after
	 * the colon.
	 */
	private boolean customExecuteWorkItem = false;
	/**
	 * The formula is stored independently of the flag, so it is kept when the flag is turned off
	 * and back on.
	 */
	private String customExecuteWorkItemFormula = "";

	public TCustomExecuteWorkItem() {

	}

	public boolean isCustomExecuteWorkItem() {
		return customExecuteWorkItem;
	}

	public void setCustomExecuteWorkItem(boolean customExecuteWorkItem) {
		this.customExecuteWorkItem = customExecuteWorkItem;
	}

	public String getCustomExecuteWorkItemFormula() {
		return customExecuteWorkItemFormula;
	}

	public void setCustomExecuteWorkItemFormula(String customExecuteWorkItemFormula) {
		this.customExecuteWorkItemFormula = customExecuteWorkItemFormula;
	}

	public TCustomExecuteWorkItem getDeepClone() {
		TCustomExecuteWorkItem clone = new TCustomExecuteWorkItem();
		clone.setCustomExecuteWorkItem(this.customExecuteWorkItem);
		clone.setCustomExecuteWorkItemFormula(this.customExecuteWorkItemFormula);
		return clone;
	}

	@Override
	public String toString() {
		return this.customExecuteWorkItem + ":" +this.customExecuteWorkItemFormula;
	}
}
