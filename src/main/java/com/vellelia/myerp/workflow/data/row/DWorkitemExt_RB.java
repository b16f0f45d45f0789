/*
 * Stores a before-image of a DWorkitemExt in WF_WorkitemExt_RB, keyed and deleted by work item ID
 * together with the snapshot's own transactionID from RollBackRow.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.RollBackRow;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

public class DWorkitemExt_RB extends RollBackRow {
	public DWorkitemExt_RB(DWorkitemExt row) {
		super(row);
	}
	
	public DWorkitemExt_RB(BKRowSet rs) throws SQLException {
		super(rs);
	}
	@Override
	protected Keys createKey() {
		// Pairing the ID with the transaction lets one extension row have several snapshots, one
		// per transaction.
		return Keys.createMKey(new int[] { ((DWorkitemExt) this.row).getWorkitemID(), this.transactionID });
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		PreparedStatement ps;
		
		// This column list puts instanceID before TransactionID, unlike DWorkitemExt.doInsert, so
		// the setInt indexes follow this list, not that one.
		ps = dbm.getConnection().prepareStatement("insert into WF_WorkitemExt_RB(workitemID,srcUserID,reserve1,reserve2,IsDeliver,instanceID,TransactionID,ItemType)values(?,?,?,?,?,?,?,?)");
		ps.setInt(1, ((DWorkitemExt) this.row).getWorkitemID());
		ps.setInt(2, ((DWorkitemExt) this.row).getSrcUserID());
		ps.setInt(3, ((DWorkitemExt) this.row).isSuspendWorkitem() ? 1 : 0);
		ps.setInt(4, ((DWorkitemExt) this.row).getDeliverUserID());
		ps.setInt(5, ((DWorkitemExt) this.row).getIsDeliver());
		ps.setInt(6, ((DWorkitemExt) this.row).getInstanceID());
		ps.setInt(7, this.transactionID);
		ps.setInt(8, ((DWorkitemExt) this.row).getItemType());
		ps.executeUpdate();
		ps.close();		
	}

	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbm) throws SQLException {
		PreparedStatement ps;
		
		ps = dbm.getConnection().prepareStatement("delete from WF_WorkitemExt_RB where workitemID=? and TransactionID=?");
		ps.setInt(1, ((DWorkitemExt) this.row).getWorkitemID());
		ps.setInt(2, this.transactionID);
		ps.executeUpdate();
		ps.close();		
	}

	@Override
	protected void downloadFromRowSet(BKRowSet rs) throws SQLException {
		// Parses the extension fields with DWorkitemExt, then reads TransactionID again for the
		// snapshot's own key field.
		this.row = new DWorkitemExt(rs);
		this.transactionID = rs.bkGetInt("TransactionID");
	}
}
