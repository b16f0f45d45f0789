/*
 * Saves a start node: after the base save, the BPMBeginNode's workflow property object is copied
 * into the WorkflowProperties the Begin node already holds, so bpmNode must be a BPMBeginNode and
 * node a Begin.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.archiver.workflow.intf.INodeSaveImpl;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBaseNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBeginNode;
import com.vellelia.myerp.workflow.model.attribute.WorkflowProperties;
import com.vellelia.myerp.workflow.model.node.Begin;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;

/**
 * 开始节点保存器
 * 保存图元上的工作流属性到开始节点
 *
 */
public class BPBeginNodeSaveImpl extends BPBaseNodeSaveImpl {
	public BPBeginNodeSaveImpl(INodeSaveImpl child, BPMBaseNode bpmNode, Node node)
	{
		 super(child, bpmNode, node);
	}
	
	@Override
	public void save()
	{
		// Base fields and links are written before the workflow properties.
		super.save();
		
		BPMBeginNode start = (BPMBeginNode) bpmNode;
		WorkflowProperties dst = ((Begin)this.node).getWorkflowProperties();
		TWorkflowProperty src = start.getWorkflowProperty();
		PropertySaveUtil.transferTo(src, dst);
	}
}
