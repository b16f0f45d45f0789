/*
 * Records one transition of a workflow instance from a source node to a target node, under an exec
 * id and a transaction number, stored in WF_Transition. Setters mark the row modified before
 * assigning. Rows are only inserted or deleted, because doUpdate throws BKError. The key covers
 * the instance, both nodes and the exec id, while deletion matches just the instance and the exec
 * id.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Row;
import com.vellelia.myerp.workflow.data.defination.Transaction;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

public class DTransition extends Row implements Transaction {

	private int instanceID = -1;
	private int srcNodeID = -1;
	private int trgNodeID = -1;
	private int execID = -1;
	private int transactionID = -1;

	public DTransition() {
	}

	public DTransition(BKRowSet rs) throws SQLException {
		download(rs);
	}

	@Override
	@SneakyThrows
	protected final void doDelete(final DBManager dbm) throws SQLException {
		// The WHERE clause uses only InstanceID and execID, so every row with that pair is
		// removed, whatever its node ids.
		final PreparedStatement ps = dbm
				.getConnection()
				.prepareStatement(
						"delete from WF_Transition where InstanceID=? and execID=?");
		ps.setInt(1, this.instanceID);
		ps.setInt(2, this.execID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	@SneakyThrows
	protected final void doInsert(final DBManager dbm) throws SQLException {
		final PreparedStatement ps = dbm
				.getConnection()
				.prepareStatement(
						"insert into WF_Transition(InstanceID,ExecID,SrcNodeID,TrgNodeID,TransactionID) values(?,?,?,?,?)");
		// Values go through the getters except the transaction number, and their order follows the
		// column list: instance, exec, source, target, transaction.
		ps.setInt(1, this.getInstanceID());
		ps.setInt(2, this.getExecID());
		ps.setInt(3, this.getSrcNodeID());
		ps.setInt(4, this.getTrgNodeID());
		ps.setInt(5, this.transactionID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	protected final void doUpdate(final DBManager dbm) {
		throw new BKError("暂无操作");
	}

	public int getInstanceID() {
		return instanceID;
	}

	public int getSrcNodeID() {
		return srcNodeID;
	}

	public int getTrgNodeID() {
		return trgNodeID;
	}

	public int getExecID() {
		return execID;
	}

	public void setInstanceID(int instanceID) {
		setModify();
		this.instanceID = instanceID;
	}

	public void setSrcNodeID(int srcNodeID) {
		setModify();
		this.srcNodeID = srcNodeID;
	}

	public void setTrgNodeID(int trgNodeID) {
		setModify();
		this.trgNodeID = trgNodeID;
	}

	public void setExecID(int execId) {
		setModify();
		this.execID = execId;
	}

	@Override
	public void setModify() {
		super.setModify();
	}

	@Override
	protected Keys createKey() {
		// For instance 7, going from node 3 to node 4 in exec 9, the key is {7, 3, 4, 9}.
		return Keys.createMKey(new int[] { this.instanceID, this.srcNodeID,
				this.trgNodeID, this.execID });
	}

	@Override
	protected void downloadFromRowSet(final BKRowSet rowset)
			throws SQLException {
		this.instanceID = rowset.bkGetInt("instanceID");
		this.srcNodeID = rowset.bkGetInt("srcNodeID");
		this.trgNodeID = rowset.bkGetInt("trgNodeID");
		this.execID = rowset.bkGetInt("execID");
		this.transactionID = rowset.bkGetInt("TransactionID");
	}

	@Override
	public int getTransactionID() {
		return this.transactionID;
	}

	@Override
	public void setTransactionID(int TransactionID) {
		setModify();
		this.transactionID = TransactionID;
	}

}
