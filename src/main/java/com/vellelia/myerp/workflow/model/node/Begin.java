/*
 * Start node of a workflow that adds a primary flag and a WorkflowProperties holder (key, caption,
 * ID) to the base node and moves them to and from XML. Reading accepts two layouts: legacy
 * attributes on the Begin element, or a WorkflowProperties child element handled by
 * readCollection. Writing always produces the child-element layout with a marker attribute.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.attribute.WorkflowProperties;
import com.vellelia.myerp.workflow.model.enums.NodeType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Begin extends Node {
	private static final long serialVersionUID = 6932459332920682986L;
	
	private boolean isPrimary = false;
	private WorkflowProperties workflowProperties = new WorkflowProperties();
	
	public void readProfile(Document doc, Element node) {
		super.readProfile(doc, node);
		boolean saveAsNode;
		this.isPrimary = DomHelper.readAttribute(node, "IsPrimary", false);
		// A missing marker counts as false, so files without it take the legacy attribute path
		// below.
		saveAsNode = DomHelper.readAttribute(node, "WorkflowPropertiesSaveAsNode", false);
		if(!saveAsNode){//兼容以前版本的流程
			this.workflowProperties.setKey(DomHelper.readAttribute(node, "WorkflowKey", ""));
			this.workflowProperties.setCaption(DomHelper.readAttribute(node, "WorkflowCaption", ""));
			// When the legacy attributes are absent, the ID falls back to -1 and the key and
			// caption to empty strings.
			this.workflowProperties.setId(DomHelper.readAttribute(node, "WorkflowID", -1));
		}
	}
	
	public void readCollection(Document doc, Element node){
		// Only the WorkflowProperties child is consumed here; any other child element goes to the
		// base class.
		if("WorkflowProperties".equals(node.getTagName())){
			this.workflowProperties.readProperties(doc, node);
		}else{
			super.readCollection(doc, node);
		}
	}
	
	public void writeProperties(Document doc, Element node) {
		super.writeProperties(doc, node);
		DomHelper.writeAttribute(node, "IsPrimary", this.isPrimary, false, true);
		// marks that the workflow properties are stored in a child element
		DomHelper.writeAttribute(node, "WorkflowPropertiesSaveAsNode", true, false, true);
		// The legacy WorkflowKey, WorkflowCaption and WorkflowID attributes are never written, so
		// a file read in the old layout is saved in the new one.
		Element workflowPropertiesElement = doc.createElement("WorkflowProperties");
		node.appendChild(workflowPropertiesElement);
		this.workflowProperties.writeProperties(doc, workflowPropertiesElement);
	}
	
	public WorkflowProperties getWorkflowProperties(){
		return this.workflowProperties;
	}
	
	public void setWorkflowProperties(WorkflowProperties workflowProperties){
		this.workflowProperties = workflowProperties;
	}
	
	public String getTagName() {
		return "Begin";
	}

	public NodeType getNodeType() {		
		return NodeType.Begin;
	}

	public boolean getIsPrimary() {
		return this.isPrimary;
	}

	public void setIsPrimary(boolean value) {
		this.isPrimary = value;
	}
	
	/**
	 * These three getters delegate to the current holder, so they reflect any object passed to
	 * setWorkflowProperties.
	 */
	public String getWorkflowKey(){
		return this.workflowProperties.getKey();
	}
	
	public int getWorkflowID(){
		return this.workflowProperties.getId();
	}
	
	public String getWorkflowCaption(){
		return this.workflowProperties.getCaption();
	}
}
