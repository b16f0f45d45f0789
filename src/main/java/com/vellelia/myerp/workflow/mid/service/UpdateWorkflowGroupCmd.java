/*
 * Moves a workflow into another group. Value 0 is the Integer workflow ID, value 1 the group code
 * String and optional value 2 a remark, all handed to BPMConfigUtil.changeWFGroup.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class UpdateWorkflowGroupCmd implements BaseWorkflowService {

	private WorkflowDocument document = null;

	public UpdateWorkflowGroupCmd(WorkflowDocument document) {
		this.document = document;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext execContext) {
		int wfID = (Integer) document.getValue(0);
		String groupCode = (String) document.getValue(1);
		String remark = "";
		// With two values or fewer the remark stays empty.
		if (document.getValueCount() > 2) {
			remark = VariantConvertor.toString(document.getValue(2));
		}
		BPMConfigUtil.changeWFGroup(groupCode, wfID, execContext.getMidBillContext(), remark);
		return null;
	}

}
