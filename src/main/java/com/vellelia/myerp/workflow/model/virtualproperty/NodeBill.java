/*
 * Accessors for a node bill's type, key and source; VirtualPropertyMap lists these three names
 * under its nodeBill group.
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

import com.vellelia.myerp.workflow.model.enums.NodeBillType;

public interface NodeBill {

	NodeBillType getNodeBillType();
	void setNodeBillType(NodeBillType nodeBillType);

	 String getNodeBillKey();
	 void setNodeBillKey(String nodeBillKey);

	String getNodeBillSrc();
	
	 void setNodeBillSrc(String nodeBillSrc);
	
	 String nodeBillToString();

}
