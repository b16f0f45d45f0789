/*
 * Returns the BPM definition list under an optional parent as a row set in the reply. The reply
 * carries the original command ID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class QueryBPMDefListCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public QueryBPMDefListCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) {
		// With no request values, the parent stays the empty string and is passed as is to
		// BPMConfigUtil.
		String parent = "";
		if (document.getValueCount() > 0) {
			parent = VariantConvertor.toString(document.getValue(0));
		}
		BKRowSet rs = BPMConfigUtil.QueryBPMDefList(oContext.getMidBillContext(), parent);
		WorkflowDocument ret = new WorkflowDocument();
		ret.setCmdID(document.getCmdID());
		ret.addRowSet(rs);
		return ret;
	}
}
