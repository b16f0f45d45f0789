/*
 * Accessors for a custom work-item execution flag and its formula; VirtualPropertyMap groups both
 * under customExecuteWorkItemWrap.
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

public interface CustomExecuteWorkItem {

	Boolean getCustomExecuteWorkItem();

	void setCustomExecuteWorkItem(Boolean CustomExecuteWorkItem);

	String getCustomExecuteWorkItemFormula();

	void setCustomExecuteWorkItemFormula(String CustomExecuteWorkItemFormula);

	String customExecuteWorkItemToString();

}
