/*
 * Maps one WF_LatestTransition record. It pairs a source and a target node inside an instance with
 * the source's latest execution ID and a transaction ID. The triple instanceID, tgtNodeID,
 * srcNodeID serves as the key for createKey and for the delete statement. doInsert writes all five
 * fields, and doUpdate throws a BKError. setValue and getClone copy values between objects;
 * setValue leaves transactionID untouched.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Row;
import com.vellelia.myerp.workflow.data.defination.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

/**
 * 最近流转对象
 */
public class DLatestTransition extends Row implements Transaction {
	/**
	 * 流程实例ID
	 */
	private int instanceID = -1;

	/**
	 * 目标节点ID
	 */
	private int tgtNodeID = -1;

	/**
	 * 源头节点ID
	 */
	private int srcNodeID = -1;

	/**
	 * 源头节点最近执行ID
	 */
	private int srcLatestExecID = -1;

	/**
	 * 事务ID
	 */
	private int transactionID = -1;

	public DLatestTransition(BKRowSet rs) throws SQLException {
		download(rs);
	}

	public DLatestTransition() {

	}

	/**
	 * Matches on the key triple only; srcLatestExecID and transactionID play no part in finding
	 * the record.
	 */
	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbm) throws SQLException {
		Connection conn = dbm.getConnection();
		String sql = "delete from WF_LatestTransition where instanceID=? and tgtNodeID=? and srcNodeID=?";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, getInstanceID());
		pstmt.setInt(2, getTgtNodeID());
		pstmt.setInt(3, getSrcNodeID());
		pstmt.executeUpdate();
		pstmt.close();
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		Connection conn = dbm.getConnection();
		// Values are bound in column order, with transactionID read from the field directly.
		String sql = "insert into WF_LatestTransition(InstanceID,tgtNodeID,srcNodeID,srcLatestExecID,TransactionID) values(?,?,?,?,?)";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, getInstanceID());
		pstmt.setInt(2, getTgtNodeID());
		pstmt.setInt(3, getSrcNodeID());
		pstmt.setInt(4, getSrcLatestExecID());
		pstmt.setInt(5, this.transactionID);
		pstmt.executeUpdate();
		pstmt.close();
	}

	/**
	 * Stored transitions are not edited in place, so any update request ends in a BKError.
	 */
	@Override
	protected final void doUpdate(DBManager dbm) {
		throw new BKError("暂无操作");
	}

	public int getInstanceID() {
		return this.instanceID;
	}

	public int getTgtNodeID() {
		return this.tgtNodeID;
	}

	public int getSrcNodeID() {
		return this.srcNodeID;
	}

	public int getSrcLatestExecID() {
		return this.srcLatestExecID;
	}

	public void setInstanceID(int instanceID) {
		this.setModify();
		this.instanceID = instanceID;
	}

	public void setTgtNodeID(int tgtNodeID) {
		this.setModify();
		this.tgtNodeID = tgtNodeID;
	}

	public void setSrcNodeID(int srcNodeID) {
		this.setModify();
		this.srcNodeID = srcNodeID;
	}

	public void setSrcLatestExecID(int srcLatestExecID) {
		this.setModify();
		this.srcLatestExecID = srcLatestExecID;
	}

	/**
	 * Uses the same three fields, in the same order, as the delete statement's WHERE clause.
	 */
	@Override
	protected Keys createKey() {
		return Keys.createMKey(new int[] { instanceID, tgtNodeID, srcNodeID });
	}

	@Override
	protected void downloadFromRowSet(BKRowSet rs) throws SQLException {
		this.instanceID = rs.bkGetInt("InstanceID");
		this.tgtNodeID = rs.bkGetInt("tgtNodeID");
		this.srcNodeID = rs.bkGetInt("srcNodeID");
		this.srcLatestExecID = rs.bkGetInt("srcLatestExecID");
		this.transactionID = rs.bkGetInt("TransactionID");
	}

	/**
	 * Copies the key triple and srcLatestExecID from lt, keeps this object's transactionID, then
	 * calls setModify once. For example, a row with transactionID 5 keeps 5 after taking values
	 * from a row with transactionID 7.
	 */
	public void setValue(DLatestTransition lt) {
		this.instanceID = lt.instanceID;
		this.tgtNodeID = lt.tgtNodeID;
		this.srcNodeID = lt.srcNodeID;
		this.srcLatestExecID = lt.srcLatestExecID;
		this.setModify();
	}

	@Override
	public int getTransactionID() {
		return transactionID;
	}

	@Override
	public void setTransactionID(int transactionID) {
		this.setModify();
		this.transactionID = transactionID;
	}

	/**
	 * Copies all five fields, transactionID included, through direct field access, so setModify is
	 * never called on the clone.
	 */
	public DLatestTransition getClone() {
		DLatestTransition dlt = new DLatestTransition();
		dlt.instanceID = this.instanceID;
		dlt.tgtNodeID = this.tgtNodeID;
		dlt.srcNodeID = this.srcNodeID;
		dlt.srcLatestExecID = this.srcLatestExecID;
		dlt.transactionID = this.transactionID;
		return dlt;
	}
}
