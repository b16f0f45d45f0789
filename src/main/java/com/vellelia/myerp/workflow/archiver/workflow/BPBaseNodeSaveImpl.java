/*
 * Writes a BPMN diagram node back into its workflow Node: the child saver runs first, then facade
 * info, size and layer are copied from the diagram node, and last LinkSaveImpl is run with bpmNode
 * as source and node as destination.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeSaveImpl;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBaseNode;
import com.vellelia.myerp.workflow.model.node.Node;

/**
 * 节点图元保存器
 * 从建模图元中保存节点相关属性
 *
 */
public class BPBaseNodeSaveImpl {
	private INodeSaveImpl childSaver = null;
	protected BPMBaseNode bpmNode = null;
	protected Node node = null;
	
	public BPBaseNodeSaveImpl(INodeSaveImpl child, BPMBaseNode bpmNode, Node node)
	{
		this.childSaver = child;
		this.bpmNode = bpmNode;
		this.node = node;
	}
	
	public void save()
	{
		// Child fields go in before the diagram-level fields and links below.
		this.childSaver.save();
		
		node.setFacadeInfo(bpmNode.getFacadeInfo());
		node.setWidth(bpmNode.getWidth());
		node.setHeight(bpmNode.getHeight());
		node.setLayerIndex(bpmNode.getLayerIndex());
		
		LinkSaveImpl linkSaver = new LinkSaveImpl();
		
		linkSaver.save(bpmNode, node);
		
	}
}
