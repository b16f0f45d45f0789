/*
 * Fetches the ID and state of each requested work item in one query and returns the row set in a
 * reply tagged with the checkWorkItemValid command ID. Every value in the request must be an
 * Integer work item ID. The IDs are joined with commas into an IN list, so IDs 3, 8 and 9 give
 * "in(3,8,9)".
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class CheckWorkItemValidCmd implements BaseWorkflowService{
	
	private WorkflowDocument document = null;
	
	public CheckWorkItemValidCmd(WorkflowDocument doc) {
		this.document = doc;
	}
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		try {
			int count = this.document.getValueCount();
			String sql = "select WorkItemID,WorkItemState from WF_WorkItem where WorkItemID in(";
			int workItemID;
			String ids = null;
			
			for (int i = 0; i < count; i++) {
				workItemID = ((Integer)this.document.getValue(i)).intValue();
				// The first ID starts the list, so no leading comma is written.
				if (ids == null) {
					ids = Integer.toString(workItemID);
				} else {
					ids += "," + Integer.toString(workItemID);
				}
			}
			sql += ids + ")";
			
			WorkflowDocument ret = new WorkflowDocument();
			// The reply's command ID is fixed here instead of being copied from the request.
			ret.setCmdID(WorkflowDocument.checkWorkItemValid);
			
			BKRowSet rs = context.getDBM().getResultSet(sql);
			ret.addRowSet(rs);
			
			return ret;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows checked exceptions that doJob does not declare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
