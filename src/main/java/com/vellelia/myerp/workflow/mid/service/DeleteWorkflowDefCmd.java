/*
 * Deletes a workflow definition by ID and key, and echoes the command ID in the reply. The key is
 * value 0. An optional boolean at value 1 sets ignoreReference, which defaults to false when the
 * request carries only one value.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class DeleteWorkflowDefCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;
	
	public DeleteWorkflowDefCmd(WorkflowDocument doc) {
		this.document = doc;
	}
	
	@Override
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		int workflowID = this.document.getWorkflowID();
		int cnt = this.document.getValueCount();
		// Value 0 is read without a check, so the request must carry at least one value.
		String key = VariantConvertor.toString(this.document.getValue(0));
		boolean ignoreReference = false;
		if(cnt>1)
			ignoreReference = VariantConvertor.toBool(this.document.getValue(1));
		
		BPMConfigUtil.DeleteWorkflow(workflowID, context.getMidBillContext(), ignoreReference, key);
		
		
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(document.getCmdID());
		return doc;
	}
}
