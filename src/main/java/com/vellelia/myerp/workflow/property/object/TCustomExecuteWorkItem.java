/*
 * Holds a flag and a formula string for custom work item execution, off and empty by default.
 * getDeepClone copies both values into a new instance, and toString prints them as flag:formula,
 * so the defaults print as "false:".
 */
package com.vellelia.myerp.workflow.property.object;

public class TCustomExecuteWorkItem {
	/**
	 * Set separately from the formula; setting a formula does not switch this flag on.
	 */
	private boolean customExecuteWorkItem = false;
	private String customExecuteWorkItemFormula = "";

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
		TCustomExecuteWorkItem attrInst = new TCustomExecuteWorkItem();

		attrInst.setCustomExecuteWorkItem(this.customExecuteWorkItem);
		attrInst.setCustomExecuteWorkItemFormula(this.customExecuteWorkItemFormula);

		return attrInst;
	}

	public String toString() {
		return this.customExecuteWorkItem + ":" + this.customExecuteWorkItemFormula;
	}
}
