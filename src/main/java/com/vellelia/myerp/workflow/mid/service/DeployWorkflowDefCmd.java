/*
 * Deploys the workflow named by the request's ID and key, passing a state code chosen from the
 * boolean at value 0 and optional info text from value 1. It then marks the database manager
 * complete and returns the command ID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class DeployWorkflowDefCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public DeployWorkflowDefCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	public WorkflowDocument doJob(MWorkflowExecContext context) {
		try {
			// Value 0 must be a Boolean; any other type fails the cast and is rethrown.
			boolean effective = ((Boolean) this.document.getValue(0)).booleanValue();
			String info = "";
			if(this.document.getValueCount() > 1){
				info = VariantConvertor.toString(this.document.getValue(1));
			}
			DBManager dbm = context.getDBM();
			int workflowID = this.document.getWorkflowID();
			String key = this.document.getWorkflowKey();

			WorkflowDocument ret = new WorkflowDocument();
			ret.setCmdID(this.document.getCmdID());
			// A true flag sends 1 and a false flag sends 4. Info stays an empty string when the
			// request holds a single value.
			BPMConfigUtil.DeployWorkflow(workflowID, effective ? 1 : 4, key, context.getMidBillContext(), info);
			// Completion is marked only after DeployWorkflow returns. An exception skips this step
			// and is rethrown unchanged.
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
