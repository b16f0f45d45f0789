/*
 * Fetches the current operator's WF_Delegate rows, filtered by delegate type and process type.
 * Both filter codes come from two boolean flags in the request, and the rows return as a row set.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class QueryDelegateDataCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public QueryDelegateDataCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) {
		try {
			// The two flags map to opposite codes. For the first value, true gives 1 and false
			// gives 2. For the second value, true gives 2 and false gives 1. For example, (true,
			// true) queries DelegateType 1 with ProcessType 2.
			int delegatemode = VariantConvertor.toBoolean(document.getValue(0)) ? 1 : 2;
			int delegateOptID = VariantConvertor.toBoolean(document.getValue(1)) ? 2 : 1;
			// Results are limited to rows whose SrcUserID is the logged-in operator.
			int myOptID = oContext.getEnv().getOperatorID();
			String sql = "select * from WF_Delegate where DelegateType=? and ProcessType=? and SrcUserID=?";
			BKRowSet rs = oContext.getDBM().getPrepareResultSet(sql, new Object[] { delegatemode, delegateOptID, myOptID });

			WorkflowDocument ret = new WorkflowDocument();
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
