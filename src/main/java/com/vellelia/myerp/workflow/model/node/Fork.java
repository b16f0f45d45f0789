/*
 * Models a fork node described by a fork type and a group key. Both are stored as attributes of
 * the node's DOM element, on top of what the Node base class reads and writes.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.ForkType;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Fork extends Node {
	private static final long serialVersionUID = 9109172747768594371L;

	private ForkType forkType = ForkType.All;
	/**
	 * With no initializer, this stays null on a new instance until readProfile, which passes an
	 * empty string as fallback, or setGroupKey assigns it.
	 */
	private String groupKey;

	@Override
	public void readProfile(Document owner, Element ele) {
		super.readProfile(owner, ele);
		forkType = WFEnumDomHelper.readAttribute(ele, "ForkType", ForkType.All);
		// Join reads an attribute with the same GroupKey name.
		groupKey = DomHelper.readAttribute(ele, "GroupKey", "");
	}

	@Override
	public void writeProperties(Document owner, Element ele) {
		super.writeProperties(owner, ele);
		WFEnumDomHelper.writeAttribute(ele, "ForkType", forkType, ForkType.All, true);
		DomHelper.writeAttribute(ele, "GroupKey", groupKey, "", true);
	}

	@Override
	public NodeType getNodeType() {
		return NodeType.Fork;
	}

	public ForkType getForkType() {
		return forkType;
	}

	public void setForkType(ForkType forkType) {
		this.forkType = forkType;
	}
	
	@Override
	public String getTagName() {
		return "Fork";
	}

	public String getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}
}
