/*
 * Getters and setters for an element's untyped participator list and exception entry list.
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

import java.util.List;

public interface IProperty {

	List getParticipatorCollection();
	 
	List getExceptionEntries();
	 
	void setParticipatorCollection(List participatorCollection);
	 
	void setExceptionEntries(List exceptionEntryCollection);
}
