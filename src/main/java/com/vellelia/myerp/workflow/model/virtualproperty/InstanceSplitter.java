/*
 * Exposes an element's InstanceSplitterInfo through a getter and setter pair.
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

import com.vellelia.myerp.workflow.model.attribute.InstanceSplitterInfo;

public interface InstanceSplitter {

	
	InstanceSplitterInfo getInstanceSplitterInfo();

	void setInstanceSplitterInfo(InstanceSplitterInfo lineAttribute);
}
