/*
 * A workflow node of type State that adds a state text, three flags and an opt key to the shared
 * node data. Reading and writing call the Node versions first, so State's attributes sit beside
 * the shared ones on the same element. getTagName supplies "State" as the element name.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.NodeType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class State extends Node
{
	private static final long serialVersionUID = -3543103519843626764L;
	private String state = "";
	/**
	 * The three flags start as true, and readProfile also passes true for them, so the field value
	 * and the read fallback agree.
	 */
	private boolean doAutoPush = true;
	private boolean doReserve = true;
	private boolean optTrigger = true;
	public String optKey = "";

	public void readProfile(Document document, Element element)
	{
		// The parent reads the shared attributes first; these calls only add State's own.
		super.readProfile(document, element);
		this.state = DomHelper.readAttribute(element, "State", "");
		this.doAutoPush = DomHelper.readAttribute(element, "DoAutoPush", true);
		this.doReserve = DomHelper.readAttribute(element, "DoReserve", true);
		this.optTrigger = DomHelper.readAttribute(element, "OptTrigger", true);
		this.optKey = DomHelper.readAttribute(element, "OptKey", "");
	}

	public void writeProperties(Document document, Element element)
	{
		// The parent writes the shared attributes and the child collections; the State attributes
		// below are then added to the same element.
		super.writeProperties(document, element);
		DomHelper.writeAttribute(element, "State", this.state, "", true);
		DomHelper.writeAttribute(element, "DoAutoPush", this.doAutoPush, true, true);
		DomHelper.writeAttribute(element, "DoReserve", this.doReserve, true, true);
		DomHelper.writeAttribute(element, "OptTrigger", this.optTrigger, true, true);
		DomHelper.writeAttribute(element, "OptKey", this.optKey, "", true);
	}

	public NodeType getNodeType()
	{
		return NodeType.State;
	}

	// get/set
	public String getState()
	{
		return this.state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public void setDoAutoPush(boolean doAutoPush)
	{
		this.doAutoPush = doAutoPush;
	}

	public boolean isDoAutoPush()
	{
		return this.doAutoPush;
	}

	public void setDoReserve(boolean doReserve)
	{
		this.doReserve = doReserve;
	}

	public boolean isDoReserve()
	{
		return this.doReserve;
	}

	public void setOptTrigger(boolean optTrigger)
	{
		this.optTrigger = optTrigger;
	}

	public boolean isOptTrigger()
	{
		return this.optTrigger;
	}

	public void setOptKey(String optKey)
	{
		this.optKey = optKey;
	}

	public String getOptKey()
	{
		return this.optKey;
	}

	public String getTagName()
	{
		// NodeDomUtil uses this as the element name when a State is written inside a collection.
		return "State";
	}

}
