/*
 * Loads a start node: the base loader builds the BPMBeginNode, then the Begin node's workflow
 * properties are copied into the property object the new node already holds.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeLoadImpl;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBeginNode;
import com.vellelia.myerp.workflow.model.attribute.WorkflowProperties;
import com.vellelia.myerp.workflow.model.node.Begin;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;

import unnamed.FlowNode;

/**
 * 开始节点加载器
 * 加载工作流属性到BPMN图元
 *
 */
public class BPBeginNodeLoadImpl extends BPBaseNodeLoadImpl {
	public BPBeginNodeLoadImpl(IElementClientSite site, String clazz, INodeLoadImpl child, FlowNode element, Node node)
	{
		 super(site, clazz, child, element, node);
	}
	
	@Override
	public FlowNode load()
	{
		// The cast holds only when the class string given to the constructor names a begin-node
		// prototype, and the cast below only when node is a Begin.
		BPMBeginNode ret = (BPMBeginNode) super.load();
		
		Begin startNode = (Begin) node;
		
		WorkflowProperties source = startNode.getWorkflowProperties();
		TWorkflowProperty target = ret.getWorkflowProperty();
		// Fills the node's own property object in place rather than attaching a new one.
		PropertyLoadUtil.transferTo(source, target);
		
		return ret;
	}
}
