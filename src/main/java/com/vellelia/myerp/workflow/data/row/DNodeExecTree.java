/*
 * Stores one edge of WF_NodeExecTree, linking an execution record to the execution it came from
 * within a workflow instance, together with the transaction ID that wrote it. The edge is
 * inserted, or deleted by its instance, execID and srcExecID, and updating throws a BKError. The
 * transaction ID is read and written through the Transaction interface but is not part of the key
 * or the delete match.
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

public class DNodeExecTree extends Row implements Transaction{

	private int instanceID = -1;
	private int execID = -1;// 某引擎执行记录ID
	/**
	 * One execution can have several source rows, because the key pairs execID with srcExecID.
	 */
	private int srcExecID = -1;// 直接源执行记录ID
	private int transactionID = -1;

	public DNodeExecTree(){
		
	}
	
	public DNodeExecTree(BKRowSet bkRowSet)throws SQLException{
		download(bkRowSet);
	}
	
	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbm) throws SQLException {
		PreparedStatement pstmt = dbm
				.getConnection()
				.prepareStatement(
						"delete from WF_NodeExecTree where InstanceID=? and execID=? and srcExecID=?");
		pstmt.setInt(1, instanceID);
		pstmt.setInt(2, execID);
		pstmt.setInt(3, srcExecID);
		pstmt.executeUpdate();
		pstmt.close();
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		PreparedStatement pstmt = dbm
				.getConnection()
				.prepareStatement(
						"insert into WF_NodeExecTree(InstanceID,ExecID,SrcExecID,TransactionID) values(?,?,?,?)");
		pstmt.setInt(1, this.getInstanceID());
		pstmt.setInt(2, this.getExecID());
		pstmt.setInt(3, this.getSrcExecID());
		// transactionID stays -1 unless it is set or read from a row set, and in that case -1 is
		// written as is.
		pstmt.setInt(4, this.transactionID);
		pstmt.executeUpdate();
		pstmt.close();
	}

	@Override
	protected final void doUpdate(DBManager dbm) {
		throw new BKError("暂无操作");
	}

	public int getInstanceID() {
		return this.instanceID;
	}

	public int getExecID() {
		return this.execID;
	}

	public int getSrcExecID() {
		return this.srcExecID;
	}

	public void setInstanceID(int instanceID) {
		setModify();
		this.instanceID = instanceID;
	}

	public void setExecID(int execID) {
		setModify();
		this.execID = execID;
	}

	public void setSrcExecID(int srcExecID) {
		setModify();
		this.srcExecID = srcExecID;
	}

	@Override
	protected Keys createKey() {

		// Instance, execID and srcExecID form the key, the same three values the delete matches.
		return Keys.createMKey(new int[] { instanceID, execID, srcExecID });
	}
	
	@Override
	protected void downloadFromRowSet(BKRowSet bkRowSet)throws SQLException {
		this.instanceID = bkRowSet.bkGetInt("InstanceID");
		this.execID = bkRowSet.bkGetInt("execID");
		this.srcExecID = bkRowSet.bkGetInt("srcExecID");
		this.transactionID = bkRowSet.bkGetInt("TransactionID");
	}

	@Override
	public int getTransactionID() {
		
		return this.transactionID;
	}

	@Override
	public void setTransactionID(int transactionID) {
		
		// setModify is called here as in the other setters, so changing the transaction ID marks
		// the row modified.
		setModify();
		this.transactionID = transactionID;
	}
	
}
