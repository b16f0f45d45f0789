/*
 * Fetches all WF_WorkflowUserRightsPro rows whose SrcUserID matches one user and returns them as a
 * row set with the command ID. Checked exceptions are rethrown unchanged.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class QueryWorkflowUserRightCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public QueryWorkflowUserRightCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) {
		try {
			// The first value must be an Integer: unboxing a null throws NullPointerException, and
			// another type throws ClassCastException.
			int user = (Integer) document.getValue(0);
			WorkflowDocument ret = new WorkflowDocument();
			ret.setCmdID(document.getCmdID());
			// The int is appended as decimal text; for example, user 7 gives "...where
			// SrcUserID=7".
			String sql = "select * from WF_WorkflowUserRightsPro where SrcUserID=" + user;
			BKRowSet rs = oContext.getDBM().getResultSet(sql);

			ret.addRowSet(rs);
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
