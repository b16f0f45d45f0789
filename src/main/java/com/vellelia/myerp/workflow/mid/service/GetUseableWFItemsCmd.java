/*
 * Lists the workflows in the given groups whose participant set includes the current operator. The
 * result is a "caption,key;" string placed in slot 3 of the reply together with the command ID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.engine.participator.ParticipatorDC;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.WorkFlow;

import java.util.ArrayList;

public class GetUseableWFItemsCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;
	/**
	 * Split from value 0 on ":" when the command is built. It stays null when the request has no
	 * values, which yields an empty result string.
	 */
	private String[] workflowKey = null;
	
	public GetUseableWFItemsCmd(WorkflowDocument doc) {
		this.document = doc;
		if(this.document.getValueCount()>0){
			String keys = VariantConvertor.toString(this.document.getValue(0));
			workflowKey = keys.split(":");
		}
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		String wfItems = "";
		int currentOperatorID = context.getMidBillContext().getEnv().getOperatorID();
		if(workflowKey!=null && workflowKey.length > 0){
			ArrayList<WorkFlow> wfs = BPMConfigUtil.GetWFsInGroup(this.workflowKey, context.getMidBillContext());
			for (WorkFlow wf : wfs) {
				ParticipatorDC participator = new ParticipatorDC(wf.getParticipatorCollection());
				
				// Each workflow's participant collection is decoded against the bill context. The
				// workflow is skipped unless the result contains the operator ID.
				if(!participator.decodeParticipator(context.getMidBillContext()).contains(currentOperatorID))
					continue;	
				
				// Example: workflows captioned A and B with keys k1 and k2 give "A,k1;B,k2;", with
				// a trailing semicolon.
				wfItems += wf.getCaption() + "," + wf.getKey() + ";";
			}			
		}
		WorkflowDocument ret = new WorkflowDocument();
		ret.addData(3, wfItems);
		ret.setCmdID(this.document.getCmdID());
		return ret;
	}

}
