/*
 * Builds a "key,caption;" string of all workflow items from BPMConfigUtil and returns it as the
 * only data in the reply. The request document is not read.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.sql.SQLException;

public class QueryWorkflowItemsCmd implements BaseWorkflowService {
	public QueryWorkflowItemsCmd(WorkflowDocument doc) {
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) throws SQLException {
		BKRowSet rs = BPMConfigUtil.QueryWorkflowItems(oContext.getMidBillContext());
		String wfItems = "";
		if (rs.bkSize() > 0) {
			for (rs.bkFirst(); !rs.bkIsAfterLast(); rs.bkNext()) {
				// Column 2 is written first and column 1 second. For example, a row whose first
				// column is Purchase and second is PO gives "PO,Purchase;".
				String key = rs.bkGetString(2);
				String caption = rs.bkGetString(1);

				wfItems += key + "," + caption + ";";
			}
		}
		rs.close();
		WorkflowDocument ret = new WorkflowDocument();
		ret.addData(3, wfItems);
		return ret;

	}
}
