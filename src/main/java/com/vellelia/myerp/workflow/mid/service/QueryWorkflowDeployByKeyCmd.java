/*
 * Looks up deployment rows for a workflow key and tag, taken as the string forms of the first two
 * request values. The rows return as a row set with the command ID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class QueryWorkflowDeployByKeyCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public QueryWorkflowDeployByKeyCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) {
		// Both values are required; a null in either position throws NullPointerException from
		// toString.
		String key = document.getValue(0).toString();
		String tag = document.getValue(1).toString();

		WorkflowDocument ret = new WorkflowDocument();
		ret.setCmdID(document.getCmdID());
		ret.addRowSet(BPMConfigUtil.QueryWorkflowDeployByKey(key, oContext.getMidBillContext(), tag));
		return ret;
	}

}
