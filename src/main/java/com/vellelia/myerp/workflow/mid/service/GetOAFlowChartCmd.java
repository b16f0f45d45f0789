/*
 * Produces a flow chart as bytes. It sets the request's instance ID and the work item ID from
 * value 0 on the context, then evaluates a formula from value 1 and returns its result in slot 4.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class GetOAFlowChartCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;
	
	public GetOAFlowChartCmd(WorkflowDocument doc) {
		this.document = doc;
	}
	@Override
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		try {
			int workItemID = (Integer) this.document.getValue(0);
			// The context is set first, before the evaluation that runs on the same context.
			context.setIntanceID(this.document.getInstanceID());
			context.setWorkItemID(workItemID);
			String procCode = (String) this.document.getValue(1);
		
			byte[] chart = (byte[])context.getWorkflowMidExp().evaluate(procCode, "");
			WorkflowDocument ret = new WorkflowDocument();
			// The result is cast to byte[], so a formula returning another type fails with
			// ClassCastException. Unlike most replies here, this one carries no command ID.
			ret.addData(4, chart);
			return ret;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows checked exceptions that doJob does not declare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
