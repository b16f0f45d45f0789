/*
 * Loads the workflow documents linked to the referenced bill through DocumentRelationHelper and
 * returns them as a row set. The first request value must be an Integer and becomes the second
 * lookup argument.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.document.DocumentRelationHelper;

public class QueryInstanceAttachBillByBillIDCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public QueryInstanceAttachBillByBillIDCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) {
		WorkflowDocument ret = new WorkflowDocument();
		BKRowSet docs = DocumentRelationHelper.loadWorkflowData(oContext, document.getRefBillID(), (Integer) document.getValue(0));
		// A null result leaves the reply with no row set instead of failing.
		if (docs != null) {
			ret.addRowSet(docs);
		}
		return ret;
	}
}
