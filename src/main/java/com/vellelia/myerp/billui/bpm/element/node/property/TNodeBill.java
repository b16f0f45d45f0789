/*
 * Names a node's bill by key, type and source. The type starts at None and both strings start
 * empty.
 */
package com.vellelia.myerp.billui.bpm.element.node.property;

import com.vellelia.myerp.workflow.model.enums.NodeBillType;

public class TNodeBill {
	private String nodeBillKey = "";
	private NodeBillType nodeBillType = NodeBillType.None;
	private String nodeBillSrc = "";
	
	public TNodeBill() {

	}

	public String getNodeBillKey() {
		return nodeBillKey;
	}

	public void setNodeBillKey(String nodeBillKey) {
		this.nodeBillKey = nodeBillKey;
	}

	public NodeBillType getNodeBillType() {
		return nodeBillType;
	}

	public void setNodeBillType(NodeBillType nodeBillType) {
		this.nodeBillType = nodeBillType;
	}

	public String getNodeBillSrc() {
		return nodeBillSrc;
	}

	public void setNodeBillSrc(String nodeBillSrc) {
		this.nodeBillSrc = nodeBillSrc;
	}

	/**
	 * Copies all three fields into a new instance; none of them is a mutable object, so the two
	 * instances stay independent.
	 */
	public TNodeBill getDeepClone() {
		TNodeBill clone = new TNodeBill();
		clone.setNodeBillKey(nodeBillKey);
		clone.setNodeBillSrc(nodeBillSrc);
		clone.setNodeBillType(nodeBillType);
		return clone;
	}

	@Override
	public String toString() {
		// The format is type:key,src, so key K1 and source S give the type's string form followed
		// by :K1,S.
		return this.nodeBillType + ":" +this.nodeBillKey +"," + this.nodeBillSrc;
	}
}
