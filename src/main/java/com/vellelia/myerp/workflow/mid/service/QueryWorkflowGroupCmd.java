/*
 * Returns workflow group data for an optional key in two forms: flat data entries for each group
 * row, and a separate group-info row set from a second query. SQLException from the row-set calls
 * is declared, not wrapped.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.sql.SQLException;

public class QueryWorkflowGroupCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public QueryWorkflowGroupCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) throws SQLException {
		WorkflowDocument ret = new WorkflowDocument();
		String key = "";
		if (document.getValueCount() > 0) {
			key = VariantConvertor.toString(document.getValue(0));
		}
		BKRowSet rs = BPMConfigUtil.QueryWorkflowGroup(oContext.getMidBillContext(), key);
		if (rs.bkSize() > 0) {
			// Each row appends four entries in a fixed order: group ID, name, key, then parent
			// group ID. Readers must take them in groups of four; for example, two groups give
			// eight entries.
			for (rs.bkFirst(); !rs.bkIsAfterLast(); rs.bkNext()) {
				ret.addData(1, rs.bkGetInt("GroupID"));
				ret.addData(3, rs.bkGetString("GroupName"));
				ret.addData(3, rs.bkGetString("GroupKey"));
				ret.addData(1, rs.bkGetInt("FatherGroupID"));
			}
		}
		// The first row set is closed once its values are copied. The second query's row set is
		// handed over in the reply.
		rs.close();
		ret.setCmdID(document.getCmdID());
		ret.addRowSet(BPMConfigUtil.QueryWFGroupInfo(oContext.getMidBillContext(), key));
		return ret;

	}

}
