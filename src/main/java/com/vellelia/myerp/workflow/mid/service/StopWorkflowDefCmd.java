/*
 * Stops a workflow definition by ID and key with an optional remark, and replies with a document
 * that carries only the command ID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class StopWorkflowDefCmd implements BaseWorkflowService {

	private WorkflowDocument document = null;

	public StopWorkflowDefCmd(WorkflowDocument document) {
		this.document = document;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		int WorkflowID = document.getWorkflowID();
		String WorkflowKey = document.getWorkflowKey();
		// The remark stays an empty string when the document has no values.
		String remark = "";
		if (document.getValueCount() > 0) {
			remark = VariantConvertor.toString(document.getValue(0));
		}

		BPMConfigUtil.StopWorkflowDef(WorkflowID, WorkflowKey, context.getMidBillContext(), remark);

		// The reply echoes the command ID so the caller can match it to its request.
		WorkflowDocument returnDoc = new WorkflowDocument();
		returnDoc.setCmdID(document.getCmdID());

		return returnDoc;
	}

}
