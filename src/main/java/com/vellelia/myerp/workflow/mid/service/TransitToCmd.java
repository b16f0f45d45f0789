/*
 * Moves an instance back to a chosen node. It resets the cached routing data and then enters the
 * target node again. The target node ID comes from value 0 at construction. The callback runs only
 * if that node has already produced a work item, whose parent becomes the parent of the new work.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

/**
 * 服务：TransitTo <br>
 * 清除实例当前的流转数据，并重新进入目标节点。
 * 
 */
public class TransitToCmd extends AbstactInstanceCmd {

	private Integer targetNodeID = null;

	public TransitToCmd(WorkflowDocument document) {
		super(document);

		targetNodeID = VariantConvertor.toInt(document.getValue(0));
	}

	@Override
	public WorkflowDocument callback(WFInstance wfInstance, MWorkflowExecContext context) {
		InstanceDataCache dataCache = wfInstance.getDataCache();

		abstractExecNode targetNode = wfInstance.getByID(targetNodeID);

		// A last work item ID of 0 or below means the node was never reached. In that case nothing
		// is cleared and null is returned.
		int parentID = targetNode.getNodeData().getLastWorkItemID();
		if (parentID > 0) {
			// The parent ID is copied from the cached work item before the cache is cleared below.
			DWorkItem nodeWorkitem = dataCache.getWorkItem().getWorkItem(parentID);
			context.setParentWorkitemID(nodeWorkitem.getParentWorkitemID());
			
			// Clears participants, unfinished work items, latest transitions, re-audit node data
			// and node-bound bills, and then deactivates the remaining work items.
			dataCache.getParticipator().removeAllParticipator();
			dataCache.getWorkItem().removeAllUnFinishWorkItem();
			dataCache.getLatestTransition().removeAll();
			dataCache.getNode().clearData4ReAudit();

			dataCache.getInstanceDoc().removeNodeBangdingBill();
			dataCache.getWorkItem().disActiveAllWorkitem();

			// User participation for the jump is recorded against the old work item and the target
			// node, using the cache that was just cleared.
			dataCache.getAutoSubmit().doUserParticipate4TransitTo(parentID, targetNodeID, dataCache);
			
			// Function ID 1 is also used by the normal submit path before a node is entered.
			context.setFuntionID(1);

			targetNode.enter(context);
		}
		return null;
	}
}
