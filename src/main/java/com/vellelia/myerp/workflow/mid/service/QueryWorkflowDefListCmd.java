/*
 * Returns workflow definitions as a row set, optionally only deployed ones and optionally limited
 * to a group key. Both request values are optional and read by position. A group key can therefore
 * only be supplied together with the deployed flag.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class QueryWorkflowDefListCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public QueryWorkflowDefListCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) {
		try {
			// Defaults are false and an empty group key, both passed unchanged to BPMConfigUtil.
			boolean DeployedOnly = false;
			if (document.getValueCount() > 0) {
				DeployedOnly = VariantConvertor.toBoolean(document.getValue(0));
			}
			String groupkey = "";
			if (document.getValueCount() > 1) {
				groupkey = VariantConvertor.toString(document.getValue(1));
			}
			BKRowSet rs = BPMConfigUtil.QueryWorkflowDefList(DeployedOnly, oContext.getMidBillContext(), groupkey);
			WorkflowDocument ret = new WorkflowDocument();
			ret.setCmdID(document.getCmdID());
			ret.addRowSet(rs);
			return ret;
		} catch (Throwable e) {
			// Checked exceptions from the query leave doJob unwrapped and undeclared.
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
