/*
 * Copies a workflow definition under a new ID and returns that ID in the reply. When the request
 * carries extra values, the key comes from the document and the type info from value 0. Otherwise
 * both are read from the stored definition of the source workflow.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.WorkFlow;

public class CopyNewWorkflowCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;
	
	public CopyNewWorkflowCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	public WorkflowDocument doJob(MWorkflowExecContext context) {
		int workflowID = this.document.getWorkflowID();
		String key;
		String typeInfo;
		if (this.document.getExValueCount() > 0) {
			key = this.document.getWorkflowKey();
			typeInfo = (String) this.document.getValue(0);
		} else {
			WorkFlow wf = BPMConfigUtil.getWorkflow(workflowID, context.getMidBillContext());
			key = wf.getKey();
			typeInfo = wf.getTypeInfo();
		}
		int newWorkflowID = BPMConfigUtil.copyNewWorkflow(workflowID, key, typeInfo, context.getMidBillContext());
		// A result of -1 from the copy gives a null reply instead of a document, so callers must
		// check for null.
		if (newWorkflowID == -1) {
			return null;
		}
		WorkflowDocument ret = new WorkflowDocument();
		ret.setCmdID(this.document.getCmdID());
		ret.setWorkflowID(newWorkflowID);
		return ret;
	}
}
