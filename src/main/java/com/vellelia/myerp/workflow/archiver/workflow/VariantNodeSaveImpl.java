/*
 * Copies id, key and caption from a FlowNode's named properties back into a workflow Node, the
 * reverse of VariantNodeLoadImpl.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeSaveImpl;
import com.vellelia.myerp.workflow.model.node.Node;

import unnamed.FlowNode;

public class VariantNodeSaveImpl implements INodeSaveImpl {
	
	private Node		node		= null;
	
	private FlowNode	variantNode	= null;
	
	public VariantNodeSaveImpl(Node node, FlowNode variantNode) {
		super();
		this.node = node;
		this.variantNode = variantNode;
	}
	
	@Override
	public void save() {
		// VariantConvertor turns each untyped property value into the type the setter expects, int
		// for the id and String for the key and caption.
		this.node.setId(VariantConvertor.toInt(this.variantNode.getPropertyValue("id")));
		this.node.setKey(VariantConvertor.toString(this.variantNode.getPropertyValue("key")));
		this.node.setCaption(VariantConvertor.toString(this.variantNode.getPropertyValue("caption")));
	}
	
}
