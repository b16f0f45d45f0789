/*
 * Replaces the WF_WorkflowUserRightsPro rows whose SrcUserID matches value 0, using row set 0 as
 * the new content. All matching rows are deleted, then each row set entry is copied into a new row
 * through one reused prepared statement. The SrcUserID inserted comes from each row rather than
 * from value 0, so a row can land under a source user other than the one cleared.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class UpdateWorkflowUserRightCmd implements BaseWorkflowService {

	private WorkflowDocument document = null;

	public UpdateWorkflowUserRightCmd(WorkflowDocument document) {
		this.document = document;
	}

	@Override
	@SneakyThrows
	public WorkflowDocument doJob(MWorkflowExecContext execContext) throws SQLException {

		int srcUserID = (Integer) document.getValue(0);
		BKRowSet rs = document.getRowSet(0);

		String sql = "delete from WF_WorkflowUserRightsPro where SrcUserID=" + srcUserID;
		DBManager dbm = execContext.getDBM();
		dbm.executeUpdate(sql);

		// With an empty row set only the delete runs.
		if (rs.bkSize() > 0) {
			rs.bkFirst();
			Connection conn = dbm.getConnection();
			sql = "insert into WF_WorkflowUserRightsPro(SrcUserID,NodeID,TgtUserID,ProcessType,StartTime,EndTime,WorkflowID,TgtUserName) values(?,?,?,?,?,?,?,?)";
			PreparedStatement stmt = conn.prepareStatement(sql);
			while (!rs.bkIsAfterLast()) {
				int srcID = rs.bkGetInt("SrcUserID");
				int nodeID = rs.bkGetInt("NodeID");
				int tgtUserID = rs.bkGetInt("TgtUserID");
				int processType = rs.bkGetInt("ProcessType");
				Date startTime = rs.bkGetDate("StartTime");
				Date endTime = rs.bkGetDate("EndTime");
				int workflowID = rs.bkGetInt("WorkflowID");
				String tgtUserName = rs.bkGetString("TgtUserName");

				stmt.setInt(1, srcID);
				stmt.setInt(2, nodeID);
				stmt.setInt(3, tgtUserID);
				stmt.setInt(4, processType);
				// StartTime must be present, because getTime is called on it directly. EndTime may
				// be null and is then written as SQL NULL. Both dates are widened to Timestamps
				// through their millisecond value.
				stmt.setTimestamp(5, new Timestamp(startTime.getTime()));
				stmt.setTimestamp(6, endTime == null ? null : new Timestamp(endTime.getTime()));
				stmt.setInt(7, workflowID);
				stmt.setString(8, tgtUserName);
				stmt.execute();
				rs.bkNext();
			}
		}

		WorkflowDocument resultDoc = new WorkflowDocument();
		resultDoc.setCmdID(document.getCmdID());

		return resultDoc;
	}

}
