/*
 * Loads one work item by the Integer ID at value 0 through WorkItemHelper, and returns it in slot
 * 8 of a reply that carries the request's command ID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class DownloadWorkItemCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;
	
	public DownloadWorkItemCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	public WorkflowDocument doJob(MWorkflowExecContext context) {
		try {
			WorkItem wi = WorkItemHelper.downloadWorkItem(context, (Integer)this.document.getValue(0));
			WorkflowDocument ret = null;
			// When no work item is found, the reply itself is null instead of an empty document.
			if (wi != null) {
				ret = new WorkflowDocument();
				ret.setCmdID(this.document.getCmdID());
				ret.addData(8, wi);
			}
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
