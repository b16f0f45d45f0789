/*
 * Copies a workflow Node's common data into a FlowNode: id, key, caption, description and icon as
 * named properties, layer and size directly, attributes and exception entries as freshly built
 * collections, and each assistance node as a sub node. Assistance nodes are loaded recursively
 * through WorkflowLoadImpl.loadNodeProperty, so each can carry its own assistance nodes.
 * BaseNodeSaveImpl reads the same property names back.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeLoadImpl;
import com.vellelia.myerp.workflow.model.attribute.Attribute;
import com.vellelia.myerp.workflow.model.attribute.ExceptionEntry;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.property.object.AttributeCollection;
import com.vellelia.myerp.workflow.property.object.ExceptionEntryCollection;
import com.vellelia.myerp.workflow.property.object.TAttribute;
import com.vellelia.myerp.workflow.property.object.TExceptionEntry;

import java.util.List;

import unnamed.FlowNode;

/**
 * 节点Base属性加载器
 * 加载Node对象属性到FlowNode
 *
 */
public class BaseNodeLoadImpl implements INodeLoadImpl {
	private Node node = null;
	private FlowNode element = null;
	
	public BaseNodeLoadImpl(Node param, FlowNode element)
	{
		this.node = param;
		this.element = element;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void load()
	{
		AttributeCollection ac = null;
		Attribute attribute = null;
		List<Attribute> attributeCollection = null;
		
		List<ExceptionEntry> exceptionEntries = null;
		ExceptionEntryCollection exceptions_ = null;
		
		element.setPropertyValue("id", this.node.getId());
		element.setPropertyValue("key", this.node.getKey());
		element.setPropertyValue("caption", this.node.getCaption());
		element.setLayerAt(this.node.getLayerIndex());
		
		element.setPropertyValue("description", this.node.getDescription());
		element.setPropertyValue("clientIcon", this.node.getClientIcon());
		element.setWidth(this.node.getWidth());
		element.setHeight(this.node.getHeight());
		
		// Created even when the node has no attributes, so the property is set to an empty
		// collection rather than null.
		ac = new AttributeCollection();
		if (null != (attributeCollection = this.node.getAttributeCollection())) {
			// Each Attribute is copied field by field into a new TAttribute, so edits to the
			// TAttribute do not change the model's Attribute until it is saved.
			for (Object att : attributeCollection) {
				attribute = (Attribute) att;
				
				TAttribute t_att = new TAttribute();
				
				t_att.setName(attribute.getName());
				t_att.setDescription(attribute.getDescription());
				t_att.setSourceType(attribute.getSourceType());
				t_att.setSourceBill(attribute.getSourceBill());
				t_att.setSourceField(attribute.getSourceField());
				
				t_att.setDataType(attribute.getDataType());
				t_att.setInitValueType(attribute.getInitValueType());
				t_att.setInitValueTypeDef(attribute.getInitValueTypeDef());
				t_att.setInitValue(attribute.getInitValue());
				
				t_att.setFeedbackType(attribute.getFeedbackType());
				t_att.setFeedbackBill(attribute.getFeedbackBill());
				t_att.setFeedbackField(attribute.getFeedbackField());
				
				ac.addAttribute(t_att);
			}
		}
		element.setPropertyValue("attributeCollection", ac);
		
		element.setPropertyValue("customData", this.node.getCustomData());
		// Same pattern as attributes: an empty collection when the node has no exception entries.
		exceptions_ = new ExceptionEntryCollection();
		if (null != (exceptionEntries = this.node.getExceptionEntries())) {
			for (Object excep : exceptionEntries) {
				ExceptionEntry e = (ExceptionEntry) excep;
				
				TExceptionEntry t_e = new TExceptionEntry();
				
				t_e.setType(e.getType());
				t_e.setAction(e.getAction());
				t_e.setRoute(e.getRoute());
				
				exceptions_.addExceptionEntry(t_e);
			}
		}
		element.setPropertyValue("exceptionEntries", exceptions_);
		
		FlowNode assistNode = null;
		// Each assistance Node becomes its own FlowNode through the workflow loader and is
		// appended to element's sub nodes in list order.
		List<Node> assistanceEntries = this.node.getAssistanceCollection();
		for(Object obj: assistanceEntries)
		{
			assistNode = WorkflowLoadImpl.loadNodeProperty(null, (Node) obj);
			element.addSubNode(assistNode);
		}
	}
}
