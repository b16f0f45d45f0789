/*
 * Getter and setter for an element's untyped bill information list.
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

import java.util.List;

public interface BillInfo {

	
	void setBillInfoCollection(List billInfoCollection);
	
	List getBillInfoCollection();
}
