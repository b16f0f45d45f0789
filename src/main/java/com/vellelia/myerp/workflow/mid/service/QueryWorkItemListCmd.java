/*
 * Lists work items of the logged-in operator by status, with an optional extra condition. The
 * query itself is left to WorkItemHelper, and the resulting row set returns with the command ID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class QueryWorkItemListCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public QueryWorkItemListCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) {
		try {
			WorkflowDocument ret = new WorkflowDocument();
			ret.setCmdID(document.getCmdID());
			// Any type is accepted because its toString form is used. A null first value throws
			// NullPointerException, which is rethrown unchecked.
			String status = document.getValue(0).toString();
			int curOptID = oContext.getMidBillContext().getEnv().getOperatorID();
			String cond = "";
			// Without a second value the condition stays empty. When present, the second value
			// must be a String.
			if (document.getValueCount() > 1) {
				cond = (String) document.getValue(1);
			}

			ret.addRowSet(WorkItemHelper.queryWorkItemList(oContext, curOptID, status, cond));

			return ret;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
