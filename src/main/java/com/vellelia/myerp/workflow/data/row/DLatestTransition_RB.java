/*
 * Records a DLatestTransition row together with a transaction ID in WF_LatestTransition_RB, so
 * that it can be inserted, deleted or rebuilt from a row set. The wrapped row sits in the
 * inherited field row and is cast to DLatestTransition wherever its values are read, so that field
 * must hold a DLatestTransition or the cast fails.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.RollBackRow;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

public class DLatestTransition_RB extends RollBackRow {

	public DLatestTransition_RB(DLatestTransition row) {
		super(row);
	}

	public DLatestTransition_RB(BKRowSet bkRowSet) throws SQLException {
		super(bkRowSet);
	}

	@Override
	protected Keys createKey() {
		// The key is instance, target node, source node and transaction ID, in that order. The
		// same four values form the delete's where clause, so srcLatestExecID is stored on insert
		// but never used to find the row.
		return Keys.createMKey(new int[] { ((DLatestTransition) row).getInstanceID(),

				((DLatestTransition) row).getTgtNodeID(),

				((DLatestTransition) row).getSrcNodeID(), transactionID });
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		PreparedStatement pstmt = dbm
				.getConnection()
				.prepareStatement(
						"insert into WF_LatestTransition_RB(InstanceID,tgtNodeID,srcNodeID,srcLatestExecID,TransactionID) values(?,?,?,?,?)");
		pstmt.setInt(1, ((DLatestTransition) row).getInstanceID());
		pstmt.setInt(2, ((DLatestTransition) row).getTgtNodeID());
		pstmt.setInt(3, ((DLatestTransition) row).getSrcNodeID());
		pstmt.setInt(4, ((DLatestTransition) row).getSrcLatestExecID());
		pstmt.setInt(5, transactionID);
		pstmt.executeUpdate();
		pstmt.close();
	}

	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbm) throws SQLException {
		PreparedStatement pstmt = dbm
				.getConnection()
				.prepareStatement(
						"delete from WF_LatestTransition_RB where instanceID=? and tgtNodeID=? and srcNodeID=? and TransactionID=?");
		pstmt.setInt(1, ((DLatestTransition) row).getInstanceID());
		pstmt.setInt(2, ((DLatestTransition) row).getTgtNodeID());
		pstmt.setInt(3, ((DLatestTransition) row).getSrcNodeID());
		pstmt.setInt(4, transactionID);
		pstmt.executeUpdate();
		pstmt.close();
	}

	/**
	 * 从RowSet中下载数据
	 * 
	 * @param bkRowSet
	 * @throws SQLException
	 */
	@Override
	protected void downloadFromRowSet(BKRowSet bkRowSet) throws SQLException {
		this.row = new DLatestTransition(bkRowSet);
		// The wrapped row is first built from the same row set, and only then is the transaction
		// ID read from that row's TransactionID column.
		this.transactionID = bkRowSet.bkGetInt("TransactionID");
	}
}
