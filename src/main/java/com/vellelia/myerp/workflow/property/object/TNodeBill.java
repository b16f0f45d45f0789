/*
 * Describes the bill a node loads: a key, a type starting at NodeBillType.None, and a source
 * string. getDeepClone copies all three, and toString shows type, then key, then source.
 */
package com.vellelia.myerp.workflow.property.object;

import com.vellelia.myerp.workflow.model.enums.NodeBillType;

public class TNodeBill {
	public TNodeBill() {
	}

	/**
	 * 节点加载单据键值
	 */
	private String nodeBillKey = "";

	public String getNodeBillKey() {
		return this.nodeBillKey;
	}

	public void setNodeBillKey(String value) {
		this.nodeBillKey = value;
	}

	/**
	 * 节点加载单据类型
	 */
	private NodeBillType nodeBillType = NodeBillType.None;

	public NodeBillType getNodeBillType() {
		return this.nodeBillType;
	}

	public void setNodeBillType(NodeBillType value) {
		this.nodeBillType = value;
	}

	/**
	 * 节点加载单据的来源
	 */
	private String nodeBillSrc = "";

	public String getNodeBillSrc() {
		return this.nodeBillSrc;
	}

	public void setNodeBillSrc(String value) {
		this.nodeBillSrc = value;
	}

	/**
	 * Two immutable Strings and one enum constant, so reference copies are enough for an
	 * independent clone.
	 */
	public TNodeBill getDeepClone() {
		TNodeBill t = new TNodeBill();
		t.setNodeBillKey(this.nodeBillKey);
		t.setNodeBillSrc(this.nodeBillSrc);
		t.setNodeBillType(this.nodeBillType);
		return t;
	}

	public String toString() {
		// A key "K" with source "S" gives the type, a colon, then "K,S".
		return this.nodeBillType + ":" + this.nodeBillKey + "," + this.nodeBillSrc;
	}
}
