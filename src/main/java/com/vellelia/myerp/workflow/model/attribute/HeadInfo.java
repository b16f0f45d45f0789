/*
 * Carries the header of a workflow definition: its key, numeric ID, caption and entry node key,
 * with -1 for an unset ID and empty strings for unset text. Values move between these fields and
 * XML attributes on one element. readProperties goes through readProfile, and writeProperties
 * emits the same four attribute names, each with the default the reader falls back on. There are
 * no child elements, so readCollection, doGenerateUI and doModifyBeforeSave do nothing.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HeadInfo implements WFElement, Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String workflowKey = "";
	private String workflowCaption = "";
	private String workflowEntryNodeKey = "";
	private int workflowID = -1;
	
	/**
	 * Attributes are read in a different order from the fields, which has no effect because each
	 * value is looked up by name; a missing WorkflowID reads as -1.
	 */
	public void readProfile(Document _doc, Element domSelf) {
		this.workflowKey = DomHelper.readAttribute(domSelf, "WorkflowKey", "");
		this.workflowID = DomHelper.readAttribute(domSelf, "WorkflowID", -1);
		this.workflowCaption = DomHelper.readAttribute(domSelf,
				"WorkflowCaption", "");
		this.workflowEntryNodeKey = DomHelper.readAttribute(domSelf,
				"WorkflowEntryNodeKey", "");
	}

	public void readCollection(Document _doc, Element domSelf) {
		
	}

	public void readProperties(Document _doc, Element domSelf) {
		this.readProfile(_doc, domSelf);
	}

	public void writeProperties(Document _doc, Element domSelf) {
		DomHelper.writeAttribute(domSelf, "WorkflowKey", this.workflowKey, "", true);
		DomHelper.writeAttribute(domSelf, "WorkflowID", this.workflowID, -1, true);
		DomHelper.writeAttribute(domSelf, "WorkflowCaption", this.workflowCaption, "", true);
		DomHelper.writeAttribute(domSelf, "WorkflowEntryNodeKey", this.workflowEntryNodeKey,
				"", true);
	}

	/**
	 * Element tag name this header is stored under.
	 */
	public String getTagName() {
		return "HeadInfo";
	}
	
	public void doGenerateUI(INodeUIFacade facade) {
		
	}

	public void doModifyBeforeSave() {
		
	}
	
	public void setWorkflowID(int workflowID) {
		this.workflowID = workflowID;
	}
	
	public int getWorkflowID() {
		return workflowID;
	}

	public void setWorkflowKey(String workflowKey) {
		this.workflowKey = workflowKey;
	}

	public String getWorkflowKey() {
		return workflowKey;
	}

	public void setWorkflowCaption(String workflowCaption) {
		this.workflowCaption = workflowCaption;
	}

	public String getWorkflowCaption() {
		return workflowCaption;
	}

	public void setWorkflowEntryNodeKey(String workflowEntryNodeKey) {
		this.workflowEntryNodeKey = workflowEntryNodeKey;
	}

	public String getWorkflowEntryNodeKey() {
		return workflowEntryNodeKey;
	}

}
