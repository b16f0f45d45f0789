/*
 * Deletes a workflow instance. doJob wraps the bill context in a workflow execution context and
 * hands the command to the container, whose callback kills the instance.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.InstanceCmd;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;

/**
 * 常规删除流程,
 */
public class InternalDeleteInstance extends InstanceCmd {

	public InternalDeleteInstance(int instanceID) {
		super(instanceID);
	}

	@Override
	public boolean checkState(int state) {
		// Accepts every state, so deletion runs whatever state the instance is in.
		return true;
	}

	public WorkflowDocument doJob(MBillContext context) throws Throwable {
		MWorkflowExecContext mcontext = new MWorkflowExecContext(context, true);
        WorkflowDocument doc = (WorkflowDocument)ContainerManager.getContainerManager().serviceEnter(this, mcontext);
        return doc;
	}
	
	@Override
	public WorkflowDocument callback(WFInstance inst, MWorkflowExecContext context) {
		// The callback always returns null.
		inst.kill(context, true);
		return null;
	}
}
