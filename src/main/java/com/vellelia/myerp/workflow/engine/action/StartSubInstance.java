/*
 * Enters one sub node of the instance for a single sub bill. The callback casts the node found by
 * nodeKey to ExecSub, puts a one-element sub-bill list and function ID 5 on the context, then
 * enters the node.
 */
package com.vellelia.myerp.workflow.engine.action;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.nodes.ExecSub;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.ArrayList;

/**
 * 起同步流程的命令
 * 
 * 
 */
public class StartSubInstance extends InstanceCmd {

	private String nodeKey = null;
	private int subBillID = -1;

	public StartSubInstance(int instanceID, String nodeKey, int subBillID) {
		super(instanceID);
		this.nodeKey = nodeKey;
		this.subBillID = subBillID;
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) {
		// The cast fails unless nodeKey names an ExecSub node. The context values below are set
		// before enter is called.
		ExecSub node = (ExecSub) instance.getByKey(nodeKey);
		ArrayList<Integer> subBillIDs = new ArrayList<Integer>();
		subBillIDs.add(subBillID);
		execContext.setFuntionID(5);
		execContext.setSubBillIDs(subBillIDs);
		node.enter(execContext);
		return null;
	}

}
