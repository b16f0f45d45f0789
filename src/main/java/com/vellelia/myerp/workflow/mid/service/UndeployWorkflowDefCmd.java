/*
 * Undeploys one workflow definition. It first counts the WF_Instance rows for the workflow ID
 * whose instancestate is 0, and it aborts with a BKError naming the workflow key if any exist.
 * Otherwise it passes the ID, the mid bill context and an optional auth string to
 * BPMConfigUtil.UndeployWorkflow. It then marks the database work complete and returns a document
 * that echoes the command ID.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import lombok.SneakyThrows;

import java.sql.SQLException;

public class UndeployWorkflowDefCmd implements BaseWorkflowService {

	private WorkflowDocument document = null;

	public UndeployWorkflowDefCmd(WorkflowDocument document) {
		this.document = document;
	}

	@Override
	@SneakyThrows
	public WorkflowDocument doJob(MWorkflowExecContext execContext) throws SQLException {
		DBManager dbm = execContext.getDBM();

		int workflowID = document.getWorkflowID();
		String workflowKey = document.getWorkflowKey();
		BKRowSet rs = null;
		// The count check runs before any undeploy call, so a rejected request leaves the
		// definition untouched.
		rs = dbm.getPrepareResultSet("select count(*) from WF_Instance where WorkFlowID= ? and instancestate=?",
				new Object[] { workflowID, 0 });
		rs.bkFirst();
		int count = rs.bkGetInt(1);
		rs.close();
		if (count > 0) {
			throw new BKError(workflowKey + "还有关联流程在运行,不能取消布署!");
		}
		String auth = "";
		// The auth string is optional: with one value or fewer an empty string is passed on.
		if (this.document.getValueCount() > 1) {
			auth = VariantConvertor.toString(document.getValue(1));
		}
		BPMConfigUtil.UndeployWorkflow(workflowID, execContext.getMidBillContext(), auth);
		dbm.setComplete();

		WorkflowDocument resultDoc = new WorkflowDocument();
		resultDoc.setCmdID(document.getCmdID());

		return resultDoc;
	}

}
