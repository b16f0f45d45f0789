/*
 * Models an event node that records a wait source type and an action event. Both are read and
 * written as attributes of a DOM element after the Node base class processes the same element.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.enums.WaitSourceType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Event extends Node {
	private static final long serialVersionUID = 8415371815357006273L;

	private WaitSourceType waitSourceType = WaitSourceType.NoSource;
	private String actionEvent = "";

	@Override
	public void readProfile(Document owner, Element ele) {
		super.readProfile(owner, ele);
		// NoSource and an empty string serve as the fallbacks here and as the values passed to
		// writeProperties, matching the field initializers.
		waitSourceType = WFEnumDomHelper.readAttribute(ele, "WaitSourceType", WaitSourceType.NoSource);
		actionEvent = DomHelper.readAttribute(ele, "ActionEvent", "");
	}

	@Override
	public void writeProperties(Document owner, Element ele) {
		// Base attributes go first, so the element carries the inherited Node settings alongside
		// these two.
		super.writeProperties(owner, ele);
		WFEnumDomHelper.writeAttribute(ele, "WaitSourceType", waitSourceType, WaitSourceType.NoSource, true);
		DomHelper.writeAttribute(ele, "ActionEvent", actionEvent, "", true);
	}

	public void setWaitSourceType(WaitSourceType waitSourceType) {
		this.waitSourceType = waitSourceType;
	}

	public WaitSourceType getWaitSourceType() {
		return waitSourceType;
	}

	public String getActionEvent() {
		return actionEvent;
	}

	public void setActionEvent(String actionEvent) {
		this.actionEvent = actionEvent;
	}

	@Override
	public NodeType getNodeType() {
		return NodeType.Event;
	}

	@Override
	public String getTagName() {
		return "Event";
	}
}
