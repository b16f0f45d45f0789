/*
 * Stores a before-image of a DWorkItem in WF_WorkItem_RB, one row per work item and transaction.
 * The wrapped row supplies every column except TransactionID, which comes from the snapshot's own
 * transactionID inherited from RollBackRow. That pair forms both the key and the delete condition.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.RollBackRow;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

public class DWorkItem_RB extends RollBackRow {
	public DWorkItem_RB(DWorkItem row) {
		super(row);
	}

	public DWorkItem_RB(BKRowSet rs) throws SQLException {
		super(rs);
	}

	@Override
	protected Keys createKey() {
		// Two snapshots of the same work item under different transactions get distinct keys. The
		// cast relies on the row being a DWorkItem, which the constructor parameter and
		// downloadFromRowSet both supply.
		return Keys.createMKey(new int[] { ((DWorkItem) this.row).getWorkitemID(), this.transactionID });
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		PreparedStatement ps;
		// Uses the same column list and order as DWorkItem.doInsert, so the two tables must keep
		// the same shape. Position 25 takes the snapshot's transaction ID rather than the wrapped
		// row's.
		ps = dbm
				.getConnection()
				.prepareStatement(
						"insert into WF_WorkItem_RB(WorkItemID,InstanceID,ExecID,NodeID,WorkItemState,UserID,NodeRefDocID,WorkItemName,WorkItemDesc,CreateTime,OutOfFlowState,IsVote,WorkItemExState,nodeType,AcceptTime,FinishTime,verID,IsActive,ParentWorkItemID,resultInfo,userInfo,CustomData,reserve1,reserve2,TransactionID,binaryresult) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		ps.setInt(1, ((DWorkItem) this.row).getWorkitemID());
		ps.setInt(2, ((DWorkItem) this.row).getInstanceID());
		ps.setInt(3, ((DWorkItem) this.row).getExeID());
		ps.setInt(4, ((DWorkItem) this.row).getNodeID());
		ps.setInt(5, ((DWorkItem) this.row).getWorkitemState());
		ps.setInt(6, ((DWorkItem) this.row).getUserID());
		ps.setInt(7, ((DWorkItem) this.row).getNodeRefDocID());
		ps.setString(8, ((DWorkItem) this.row).getWorkitemName());
		ps.setString(9, ((DWorkItem) this.row).getWorkitemDesc());
		ps.setTimestamp(10, ((DWorkItem) this.row).getCreateTime());
		ps.setInt(11, ((DWorkItem) this.row).isOutOfFlow() ? 1 : 0);
		ps.setInt(12, ((DWorkItem) this.row).isVote() ? 1 : 0);
		ps.setInt(13, ((DWorkItem) this.row).getWorkitemExState());
		ps.setInt(14, ((DWorkItem) this.row).getNodeType());
		ps.setTimestamp(15, ((DWorkItem) this.row).getAcceptTime());
		ps.setTimestamp(16, ((DWorkItem) this.row).getFinishTime());
		ps.setInt(17, ((DWorkItem) this.row).getVerID());
		ps.setInt(18, ((DWorkItem) this.row).isActive() ? 1 : 0);
		ps.setInt(19, ((DWorkItem) this.row).getParentWorkitemID());
		ps.setString(20, ((DWorkItem) this.row).getResultInfo());
		ps.setString(21, ((DWorkItem) this.row).getUserInfo());
		ps.setString(22, ((DWorkItem) this.row).getCustomData());
		ps.setInt(23, ((DWorkItem) this.row).isMobileTask() ? 1 : 0);
		ps.setInt(24, ((DWorkItem) this.row).isDynamicTask() ? 1 : 0);
		ps.setInt(25, this.transactionID);
		ps.setInt(26, ((DWorkItem) this.row).getBinaryresult());
		ps.executeUpdate();
		ps.close();
	}

	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbm) throws SQLException {
		PreparedStatement ps;
		ps = dbm.getConnection().prepareStatement(
				"delete from WF_WorkItem_RB where WorkItemID=? and TransactionID=?");
		ps.setInt(1, ((DWorkItem) this.row).getWorkitemID());
		ps.setInt(2, this.transactionID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	protected void downloadFromRowSet(BKRowSet rs) throws SQLException {
		// The rowset shares the WF_WorkItem column names, so DWorkItem parses it directly. The
		// wrapped row then also holds TransactionID, and the snapshot reads the same column into
		// its own field used for the key.
		this.row = new DWorkItem(rs);
		this.transactionID = rs.bkGetInt("TransactionID");
	}

}
