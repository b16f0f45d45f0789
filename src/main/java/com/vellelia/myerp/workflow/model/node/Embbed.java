/*
 * Models an embedded sub-workflow node holding the key of the workflow to start, a start caption
 * and a mode. It copies these to and from attributes of a DOM element after the Node base class
 * handles its own.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.Mode;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Embbed extends Node {
	private static final long serialVersionUID = 1L;

	private String subWorkFlowKey = "";
	/**
	 * A new instance starts with this caption, but readProfile passes an empty string rather than
	 * this text as the fallback for StartCaption.
	 */
	private String startCaption = "启动流程";
	private Mode mode = Mode.Synchronous;

	@Override
	public void readProfile(Document owner, Element ele) {
		super.readProfile(owner, ele);
		subWorkFlowKey = DomHelper.readAttribute(ele, "SubWorkFlowKey", "");
		startCaption = DomHelper.readAttribute(ele, "StartCaption", "");
		mode = WFEnumDomHelper.readAttribute(ele, "mode", Mode.Synchronous);
	}

	@Override
	public void writeProperties(Document owner, Element ele) {
		super.writeProperties(owner, ele);
		DomHelper.writeAttribute(ele, "SubWorkFlowKey", subWorkFlowKey, "", true);
		DomHelper.writeAttribute(ele, "StartCaption", startCaption, "", true);
		// The Synchronous value passed here is the same one used as the field initializer and as
		// the read fallback.
		WFEnumDomHelper.writeAttribute(ele, "mode", mode, Mode.Synchronous, true);
	}

	@Override
	public NodeType getNodeType() {
		return NodeType.Embbed;
	}

	public String getSubWorkFlowKey() {
		return subWorkFlowKey;
	}

	public void setSubWorkFlowKey(String subWorkFlowKey) {
		this.subWorkFlowKey = subWorkFlowKey;
	}

	public String getStartCaption() {
		return startCaption;
	}

	public void setStartCaption(String startCaption) {
		this.startCaption = startCaption;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public String getTagName() {
		return "Embbed";
	}
}
