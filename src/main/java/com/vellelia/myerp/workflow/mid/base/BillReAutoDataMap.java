/*
 * Re-runs the entry of one named node of the workflow instance linked to a bill. The static entry
 * point finds the instance, wraps the command in a fresh execution context, and hands it to the
 * container, whose callback enters the node.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.InstanceCmd;
import com.vellelia.myerp.workflow.engine.cmd.BillInstanceHelper;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;

/**
 * 重新执行单据的自动数据映射
 */
public class BillReAutoDataMap extends InstanceCmd {
	private String nodeKey;

	/**
	 * Private, so instances are only made through reMidDataMap.
	 */
	private BillReAutoDataMap(int instanceID,String nodeKey) {
		super(instanceID);
		this.nodeKey = nodeKey;
	}

	@Override
	public WorkflowDocument callback(WFInstance inst, MWorkflowExecContext context) {
		abstractExecNode node = inst.getByKey(this.nodeKey);
		// An unknown node key does nothing and is not reported.
		if (node != null) {
			context.setFuntionID(18);
			node.enter(context);
		}
		return null;
	}
	
	public static final void reMidDataMap(MBillContext context,int billID,String nodeKey) throws Throwable {
		int wfInstanceID = BillInstanceHelper.getInstanceIDByBillID(context, billID, 0);
		// -1 means the bill has no linked instance, so there is nothing to re-map.
		if (wfInstanceID == -1) {
			return;
		}
		BillReAutoDataMap re = new BillReAutoDataMap(wfInstanceID, nodeKey);
		MWorkflowExecContext mcontext = new MWorkflowExecContext(context, true);
		ContainerManager.getContainerManager().serviceEnter(re, mcontext);
	}
	
}
