/*
 * Writes a FlowNode's common properties back into a workflow Node, the reverse of
 * BaseNodeLoadImpl. Scalars are converted with VariantConvertor; TAttribute and TExceptionEntry
 * items become new model objects appended to the Node's lists; sub nodes are saved recursively via
 * WorkflowSaveImpl.saveNodeProperty into a fresh assistance list; links are saved last by
 * LinkSaveImpl.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeSaveImpl;
import com.vellelia.myerp.workflow.model.attribute.Attribute;
import com.vellelia.myerp.workflow.model.attribute.ExceptionEntry;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.property.object.AttributeCollection;
import com.vellelia.myerp.workflow.property.object.ExceptionEntryCollection;
import com.vellelia.myerp.workflow.property.object.TAttribute;
import com.vellelia.myerp.workflow.property.object.TExceptionEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.FlowNode;

/**
 * 节点Base属性保存器
 *
 * 更新文件配置节点属性
 *
 */
public class BaseNodeSaveImpl implements INodeSaveImpl {
	private Node node = null;
	private FlowNode element = null;
	
	public BaseNodeSaveImpl(Node param, FlowNode element)
	{
		this.node = param;
		this.element = element;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void save()
	{
		// [BEGIN AttributeCollection] ====================================		
		AttributeCollection ac = null;
		TAttribute att = null;
		
		// [BEGIN ExceptionEntries] ====================================
		ExceptionEntry ee = null;
		ExceptionEntryCollection eec = null;
		TExceptionEntry tee = null;
		
		// The id property is converted to int; the other text properties go through
		// VariantConvertor.toString.
		node.setId(VariantConvertor.toInt(element.getPropertyValue("id")));
		node.setKey(VariantConvertor.toString(element.getPropertyValue("key")));
		node.setCaption(VariantConvertor.toString(element.getPropertyValue("caption")));
		// Layer, width and height are read from the element directly, not from named properties.
		node.setLayerIndex(element.getLayerIndex());
		
		node.setDescription(VariantConvertor.toString(element.getPropertyValue("description")));
		node.setClientIcon(VariantConvertor.toString(element.getPropertyValue("clientIcon")));
		node.setWidth(element.getWidth());
		node.setHeight(element.getHeight());
		
		// 将 AttributeCollection 中的所有 TAttribute 拷贝为节点的 Attribute
		if (null != (ac = (AttributeCollection) element.getPropertyValue("attributeCollection"))) {
			// A missing collection skips the loop, leaving the Node's attribute list as it was.
			Iterator iterator = ac.iterator();
			
			while (iterator.hasNext()) {
				att = (TAttribute) iterator.next();
				
				Attribute newAtt = new Attribute();
				
				newAtt.setName(att.getName());
				newAtt.setDescription(att.getDescription());
				newAtt.setSourceType(att.getSourceType());
				newAtt.setSourceBill(att.getSourceBill());
				newAtt.setSourceField(att.getSourceField());
				newAtt.setDataType(att.getDataType());
				newAtt.setInitValueType(att.getInitValueType());
				newAtt.setInitValueTypeDef(att.getInitValueTypeDef());
				newAtt.setInitValue(att.getInitValue());
				
				newAtt.setFeedbackType(att.getFeedbackType());
				newAtt.setFeedbackBill(att.getFeedbackBill());
				newAtt.setFeedbackField(att.getFeedbackField());
				
				// Appends to the list the Node already has rather than replacing it, so entries
				// present before the save remain ahead of the copied ones.
				node.getAttributeCollection().add(newAtt);
			}
		}
		
		node.setCustomData(VariantConvertor.toString(element.getPropertyValue("customData")));
		
		if (null != (eec = (ExceptionEntryCollection) element.getPropertyValue("exceptionEntries"))) {
			Iterator iterator = eec.iterator();
			
			while (iterator.hasNext()) {
				tee = (TExceptionEntry) iterator.next();
				
				ee = new ExceptionEntry();
				ee.setType(tee.getType());
				ee.setAction(tee.getAction());
				ee.setRoute(tee.getRoute());
				
				// Also appends to the existing list, in the collection's iteration order.
				node.getExceptionEntries().add(ee);				
			}
		}
		
		// Unlike attributes and exception entries, assistance nodes replace the Node's list
		// outright with one built from element's current sub nodes.
		List<Node> assistList = new ArrayList<Node>();
		
		FlowNode subNode = null;
		ArrayList assistEntries = element.getSubNodeList();
		for(Object obj: assistEntries)
		{
			subNode = (FlowNode) obj;
			assistList.add(WorkflowSaveImpl.saveNodeProperty(null, subNode));
		}
		
		node.setAssistanceCollection(assistList);
		
		// Links are saved after every node field has been written.
		LinkSaveImpl linkSaver = new LinkSaveImpl();
		linkSaver.save(element, node);
	}
}
