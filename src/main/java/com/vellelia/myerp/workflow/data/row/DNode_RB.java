/*
 * Stores and removes rollback snapshots of a DNode in the WF_Node_RB table, one row per instance,
 * node and transaction. The wrapped DNode is held in the inherited row field and the transaction
 * number in the inherited transactionID. createKey, doDelete and the insert all identify a
 * snapshot by the same three values. Reading back from a row set rebuilds the DNode from the same
 * columns and then takes TransactionID.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.RollBackRow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

public class DNode_RB extends RollBackRow {

	public DNode_RB(DNode node) {
		super(node);
	}

	public DNode_RB(BKRowSet rs) throws SQLException {
		super(rs);
	}

	@Override
	protected Keys createKey() {
		// Key order is instance, node, transaction: for instance 7 and node 3 under transaction 12
		// the key is {7, 3, 12}, the same triple that doDelete matches.
		return Keys.createMKey(new int[] { ((DNode) row).getInstanceID(),
				((DNode) row).getNodeID(),
				this.transactionID });
	}

	@Override
	@SneakyThrows
	protected final void doInsert(final DBManager dbm) throws SQLException {
		final Connection connection = dbm.getConnection();
		final PreparedStatement ps = connection
				.prepareStatement("insert into WF_Node_RB("
						+ "InstanceID,"
						+ "NodeID,"
						+ "LastExecID,"
						+ "TaskLock,"
						+ "RouteLock,"
						+ "IsWorkItemCreated,"
						+ "ParentExecID,"
						+ "NodeType,"
						+ "RefDocID,"
						+ "XorDone,"
						+ "LastWorkItemID,"
						+ "VotePassCount,"
						+ "VoteDenyCount,"
						+ "VoteDisclaimCount,"
						+ "VoteTotalCount,"
						+ "VoteGuardCount,"
						+ "binaryResult,"
						+ "VoteParticipaterCount,"
						+ "voteResult,"
						+ "TransactionID"
						+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		// Parameters follow the column list above one for one, so adding a column means adding
		// both a name and a placeholder at the same position.
		ps.setInt(1, ((DNode) row).getInstanceID());
		ps.setInt(2, ((DNode) row).getNodeID());
		ps.setInt(3, ((DNode) row).getLastExecID());
		// Boolean flags are written as 1 for true and 0 for false, here and for XorDone and
		// voteResult.
		ps.setInt(4, ((DNode) row).isTaskLock() ? 1 : 0);
		ps.setInt(5, ((DNode) row).isRouteLock() ? 1 : 0);
		ps.setInt(6, ((DNode) row).isWorkitemCreated() ? 1 : 0);
		ps.setInt(7, ((DNode) row).getParentExecID());
		ps.setInt(8, ((DNode) row).getNodeType());
		ps.setInt(9, ((DNode) row).getRefDocID());
		ps.setInt(10, ((DNode) row).isXorDone() ? 1 : 0);
		ps.setInt(11, ((DNode) row).getLastWorkItemID());
		ps.setInt(12, ((DNode) row).getVotePassCount());
		ps.setInt(13, ((DNode) row).getVoteDenyCount());
		ps.setInt(14, ((DNode) row).getVoteDisClaimCount());
		ps.setInt(15, ((DNode) row).getVoteTotalCount());
		ps.setInt(16, ((DNode) row).getVoteGuardCount());
		ps.setInt(17, ((DNode) row).getBinaryResult());
		ps.setInt(18, ((DNode) row).getVoteParticipaterCount());
		ps.setInt(19, ((DNode) row).getVoteResult() ? 1 : 0);
		ps.setInt(20, this.transactionID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	@SneakyThrows
	protected final void doDelete(final DBManager dbm) throws SQLException {
		final Connection connection = dbm.getConnection();
		final PreparedStatement ps = connection
				.prepareStatement("delete from WF_Node_RB where InstanceID=? and NodeID=? and TransactionID=?");
		ps.setInt(1, ((DNode) row).getInstanceID());
		ps.setInt(2, ((DNode) row).getNodeID());
		ps.setInt(3, this.transactionID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	protected void downloadFromRowSet(final BKRowSet rowset)
			throws SQLException {
		// The DNode reads its own columns from the current row set position before TransactionID
		// is taken from that same row.
		row = new DNode(rowset);
		this.transactionID = rowset.bkGetInt("TransactionID");
	}
}
