/*
 * Command that ignores its request, runs BPMConfigUtil.workflowUpgrade on the context's bill
 * context and replies with nothing.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class WorkflowUpgradeCmd implements BaseWorkflowService {
	public WorkflowUpgradeCmd(WorkflowDocument request) {
		
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext execContext)
			 {
		MBillContext billContext = execContext.getMidBillContext();
		BPMConfigUtil.workflowUpgrade(billContext);
		// Null here makes WorkflowService.dispatch return null bytes.
		return null;
	}
}
