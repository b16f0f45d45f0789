/*
 * Loads a plain workflow Node into a diagram FlowNode for the designer. The id, key and caption
 * are written twice, once through the node's own setters and once as named properties, which
 * VariantNodeSaveImpl reads back.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeLoadImpl;
import com.vellelia.myerp.workflow.model.node.Node;

import unnamed.FlowNode;

public class VariantNodeLoadImpl implements INodeLoadImpl {
	
	private Node		node		= null;
	
	private FlowNode	variantNode	= null;
	
	public VariantNodeLoadImpl(Node node, FlowNode variantNode) {
		super();
		this.node = node;
		this.variantNode = variantNode;
	}
	
	@Override
	public void load() {
		this.variantNode.setID(this.node.getId());
		this.variantNode.setKey(this.node.getKey());
		this.variantNode.setCaption(this.node.getCaption());
		
		// The same three values are also stored as properties under lowercase keys; the save side
		// reads only these properties, not the setter-backed fields.
		this.variantNode.setPropertyValue("id", this.node.getId());
		this.variantNode.setPropertyValue("key", this.node.getKey());
		this.variantNode.setPropertyValue("caption", this.node.getCaption());
	}
	
}
