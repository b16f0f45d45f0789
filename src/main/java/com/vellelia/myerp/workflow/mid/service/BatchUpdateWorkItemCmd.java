/*
 * Applies one new state, binary result and user info to every work item whose ID is in a list,
 * sending each change through the engine's container as an UpdateWorkItem action. The request
 * holds the ID list at value 0, the state at 1, the binary result at 2 and the user info at 3. The
 * reply carries only the request's command ID. A failure on any item marks the shared database
 * manager as failed and rethrows; the manager is marked complete only after every item succeeds.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.action.UpdateWorkItem;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.ArrayList;
import java.util.Iterator;

public class BatchUpdateWorkItemCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;
	
	public BatchUpdateWorkItemCmd(WorkflowDocument doc) {
		this.document = doc;
	}
	
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		try {
			ArrayList workItemIDList = (ArrayList) this.document.getValue(0);
			Integer state = (Integer) this.document.getValue(1);
			int binaryResult = ((Integer) this.document.getValue(2)).intValue();
			String userInfo = (String) this.document.getValue(3);
			Iterator it = workItemIDList.iterator();
			Integer workItemID;
			WorkItem wi;
			DBManager dbm = context.getDBM();
			WorkflowDocument ret;
			
			ret = new WorkflowDocument();
			ret.setCmdID(this.document.getCmdID());
			
			// Items are handled one at a time in list order. An empty list skips the loop and goes
			// straight to marking the manager complete.
			while (it.hasNext()) {
				workItemID = (Integer) it.next();
				wi = WorkItemHelper.downloadWorkItem(context,workItemID);
				wi.setNewState(state);
				wi.setBinaryResult(binaryResult);
				wi.setUserInfo(userInfo);
				UpdateWorkItem uwi = new UpdateWorkItem(wi);
				try {
					ContainerManager.getContainerManager().serviceEnter(uwi, context);
				} catch (Throwable e) {
					// Before the error leaves, the manager is marked failed, so items already
					// updated in this loop are not reported complete.
					context.getDBM().setFail();
					throw e;
				}
			}
			
			dbm.setComplete();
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
