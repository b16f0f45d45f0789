/*
 * Getter and setter pair for an element's assistance action string.
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

public interface Assistance {

	void setAssistanceAction(String assistanceAction);
	String getAssistanceAction();
}
