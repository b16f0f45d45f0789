/*
 * Reloads the workflow settings through BPMConfigUtil for the current bill context. It ignores the
 * incoming document and always returns null.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class ReloadWFSettingCmd implements BaseWorkflowService {

	public ReloadWFSettingCmd(WorkflowDocument document) { 
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		BPMConfigUtil.reloadWFSetting(context.getMidBillContext());
		// No reply document is produced for this command.
		return null;
	}

}
