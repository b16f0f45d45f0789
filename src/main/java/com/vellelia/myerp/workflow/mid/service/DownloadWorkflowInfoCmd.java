/*
 * Returns either the design data of a workflow or its state, depending on how many values the
 * request holds. Value 0, if present, gives the type info. With fewer than two values, the design
 * bytes go into slot 4. With exactly two, the state goes into slot 1, and only when value 1 is
 * true.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.WorkFlow;

public class DownloadWorkflowInfoCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public DownloadWorkflowInfoCmd(WorkflowDocument document) {
		this.document = document;
	}
	
	@Override
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		String typeInfo = "";
		if (this.document.getValueCount() > 0){
			typeInfo = VariantConvertor.toString(this.document.getValue(0));		
		}
		int workflowID = this.document.getWorkflowID();
		boolean findState = true;
		WorkflowDocument ret = new WorkflowDocument();
		ret.setCmdID(this.document.getCmdID());
		if(this.document.getValueCount() < 2){
			byte[] wf = BPMConfigUtil.getWorkflow4Design(workflowID, context.getMidBillContext(), typeInfo);
			ret.addData(4, wf);
		}else if(this.document.getValueCount() == 2){
			// Value 1 must be a Boolean. A false value leaves the reply without data.
			findState = Boolean.class.cast(this.document.getValue(1));
			if(findState){
				int state = BPMConfigUtil.getWorkflowState(workflowID, context.getMidBillContext(), typeInfo);
				ret.addData(1, state);
			}
		}
		return ret;
	}	
}
