/*
 * Reports whether the referenced bill already has a workflow instance, by looking up its instance
 * ID and replying with a boolean.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.cmd.BillInstanceHelper;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class IsWorkflowStartedCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public IsWorkflowStartedCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) {
		int inst = BillInstanceHelper.getInstanceIDByBillID(oContext, document.getRefBillID(), 0);
		// Any non-negative ID counts as started, so only a negative lookup result gives false.
		boolean ret = inst >= 0;
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(document.getCmdID());
		doc.addData(5, ret);
		return doc;
	}

}
