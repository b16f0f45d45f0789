/*
 * Replaces every WF_WorkflowProcess row of one user. Value 0 is the Integer user ID and row set 0
 * holds the new rows. The user's existing rows are deleted first. Each row set entry is then
 * inserted with that user ID and its own WorkflowID, ProcessType and NodeID, so an empty row set
 * leaves the user with no rows.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UpdateWorkflowProcessCmd implements BaseWorkflowService {

	private WorkflowDocument document = null;

	public UpdateWorkflowProcessCmd(WorkflowDocument document) {
		this.document = document;
	}

	@Override
	@SneakyThrows
	public WorkflowDocument doJob(MWorkflowExecContext execContext) throws SQLException {

		int userID = (Integer) document.getValue(0);
		BKRowSet rs = document.getRowSet(0);

		String sql = "delete from WF_WorkflowProcess where UserID=" + userID;
		DBManager dbm = execContext.getDBM();
		dbm.executeUpdate(sql);

		if (rs.bkSize() > 0) {
			rs.bkFirst();
			Connection conn = dbm.getConnection();
			sql = "insert into WF_WorkflowProcess(UserID,WorkflowID,ProcessType,NodeID) values(?,?,?,?)";
			PreparedStatement stmt = conn.prepareStatement(sql);
			// One prepared statement is reused for every row, with all four parameters rebound
			// each time. Rows are walked from bkFirst until bkIsAfterLast.
			while (!rs.bkIsAfterLast()) {
				int workflowID = rs.bkGetInt("WorkflowID");
				int processType = rs.bkGetInt("ProcessType");
				int nodeID = rs.bkGetInt("NodeID");

				stmt.setInt(1, userID);
				stmt.setInt(2, workflowID);
				stmt.setInt(3, processType);
				stmt.setInt(4, nodeID);
				stmt.execute();
				rs.bkNext();
			}
		}

		WorkflowDocument resultDoc = new WorkflowDocument();
		resultDoc.setCmdID(document.getCmdID());

		return resultDoc;
	}

}
