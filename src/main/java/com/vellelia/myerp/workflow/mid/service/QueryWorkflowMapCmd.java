/*
 * Returns the workflow map for an optional key as a row set. With no request values, the key is
 * the empty string, passed as is to BPMConfigUtil.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class QueryWorkflowMapCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public QueryWorkflowMapCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) {
		WorkflowDocument ret = new WorkflowDocument();
		String key = "";
		if (document.getValueCount() > 0) {
			key = VariantConvertor.toString(document.getValue(0));
		}
		ret.addRowSet(BPMConfigUtil.QueryWorkflowMap(oContext.getMidBillContext(), key));
		return ret;
	}
}
