/*
 * Kills a loaded workflow instance. Before that, it evaluates an optional formula from value 0 of
 * the request, passing a label to the evaluator. The callback gets the instance from its base
 * class and returns no reply.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class DeleteWorkFlowInstanceCmd extends AbstactInstanceCmd {
	public DeleteWorkFlowInstanceCmd(WorkflowDocument document) {
		super(document);
	}
	
	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext context) {
		try {
			// The formula step is skipped entirely when the request holds no values.
			if (this.document.getValueCount() > 0){
				String procCode = (String) this.document.getValue(0);
				context.getWorkflowMidExp().evaluate(procCode, "执行作废实例相关公式");
			}
			// The formula runs before the kill, so it sees the instance in its pre-kill state.
			instance.kill(context, true);
			return null;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns true for any state passed in, so this command sets no state restriction.
	 */
	public boolean checkState(int state) {
		return true;
	}

	// Rethrows checked exceptions that callback does not declare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
