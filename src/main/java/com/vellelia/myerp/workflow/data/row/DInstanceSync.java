/*
 * Maps one WF_InstanceSync record that links a main instance, a sync instance and a node, plus a
 * transaction ID and a relation key. Records are inserted, loaded, and deleted by all three IDs.
 * doUpdate throws a BKError, so this class offers no way to change a stored record in place.
 * getClone gives a separate object holding the same five values.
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
 * 工作流异步子流信息表
 */
public class DInstanceSync extends Row implements Transaction {
	/**
	 * Part of the Transaction interface; returns the transactionID field declared near the end of
	 * the class.
	 */
	@Override
	public int getTransactionID() {
		return transactionID;
	}

	/**
	 * Calls setModify before storing the new ID, as setRelationKey does.
	 */
	@Override
	public void setTransactionID(int id) {
		this.setModify();
		this.transactionID = id;
	}

	/**
	 * 异步子流实例ID
	 */
	private int syncInstanceID = -1;

	/**
	 * 主流实例ID
	 */
	private int instanceID = -1;

	/**
	 * 当前节点ID
	 */
	private int nodeID = -1;

	/**
	 * Field initializers run before this body, including those of transactionID and relationKey
	 * declared further down. So the values loaded by download are not overwritten by the defaults
	 * -1 and "".
	 */
	public DInstanceSync(BKRowSet rs) throws SQLException {
		download(rs);
	}

	public DInstanceSync() {

	}

	/**
	 * All three ID columns must match, so a row whose IDs changed since loading may delete
	 * nothing.
	 */
	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbm) throws SQLException {
		Connection conn = dbm.getConnection();
		String sql = "delete from WF_InstanceSync where InstanceID=? and SyncInstanceID=? and NodeID=?";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, this.instanceID);
		pstmt.setInt(2, this.syncInstanceID);
		pstmt.setInt(3, this.nodeID);
		pstmt.executeUpdate();
		pstmt.close();
	}

	@Override
	protected void downloadFromRowSet(BKRowSet rs) throws SQLException {
		this.syncInstanceID = rs.bkGetInt("SyncInstanceID");
		this.instanceID = rs.bkGetInt("InstanceID");
		this.nodeID = rs.bkGetInt("NodeID");
		this.transactionID = rs.bkGetInt("TransactionID");
		this.relationKey = rs.bkGetString("RelationKey");
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		Connection conn = dbm.getConnection();
		String sql = "insert into WF_InstanceSync (InstanceID,SyncInstanceID,NodeID,TransactionID,RelationKey) values(?,?,?,?,?)";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, getInstanceID());
		pstmt.setInt(2, getSyncInstanceID());
		pstmt.setInt(3, getNodeID());
		pstmt.setInt(4, this.transactionID);
		// relationKey is "" unless set or loaded, so an insert without setRelationKey writes an
		// empty string.
		pstmt.setString(5, this.relationKey);
		pstmt.executeUpdate();
		pstmt.close();
	}

	@Override
	protected final void doUpdate(DBManager dbm) {
		throw new BKError("暂无操作");
	}

	public int getSyncInstanceID() {
		return this.syncInstanceID;
	}

	public int getNodeID() {
		return this.nodeID;
	}

	public int getInstanceID() {
		return this.instanceID;
	}

	public void setSyncInstanceID(int syncInstanceID) {
		this.syncInstanceID = syncInstanceID;
	}

	public void setInstanceID(int instanceID) {
		this.instanceID = instanceID;
	}

	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}

	/**
	 * Key order is instanceID, syncInstanceID, nodeID, the same triple the delete statement
	 * matches.
	 */
	@Override
	protected Keys createKey() {
		return Keys.createMKey(new int[] { instanceID, syncInstanceID, nodeID });
	}

	/**
	 * Builds a new object through the no-arg constructor and copies all five fields directly,
	 * bypassing the setters. The copy therefore gets none of the setModify calls those setters
	 * would make.
	 */
	public DInstanceSync getClone() {
		DInstanceSync dSync = new DInstanceSync();
		dSync.instanceID = this.instanceID;
		dSync.nodeID = this.nodeID;
		dSync.syncInstanceID = this.syncInstanceID;
		dSync.transactionID = this.transactionID;
		dSync.relationKey = this.relationKey;
		return dSync;
	}

	/**
	 * Declared after the methods, but initialized with the other fields whenever an object is
	 * created.
	 */
	private int transactionID = -1;
	private String relationKey = "";

	public String getRelationKey() {
		return relationKey;
	}

	public void setRelationKey(String relationKey) {
		this.setModify();
		this.relationKey = relationKey;
	}
	
}
