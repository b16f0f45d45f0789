/*
 * Exposes an element's untyped list of timeout entries.
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

import java.util.List;

public interface TimeOut {

	List getTimeOutCollection();
	 
}
