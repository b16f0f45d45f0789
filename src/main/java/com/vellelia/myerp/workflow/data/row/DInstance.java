/*
 * Maps one WF_Instance record onto fields and writes it back through JDBC. downloadFromRowSet
 * reads a record from a BKRowSet. Setters call the inherited setModify before assigning. doInsert
 * and doUpdate store the fields through the connection taken from the given DBManager, and a
 * delete request ends in a BKError. createKey uses instanceID alone, the same field doUpdate
 * matches in its WHERE clause, so the two must stay keyed on one field.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import lombok.SneakyThrows;

/**
 * Fields hold -1 or 0 until a setter or a row-set load replaces them. transactionID starts at 1
 * instead, so a new instance inserted without setTransactionID is written with 1.
 */
public class DInstance extends Row {
	private int instanceID = -1;
	private int workflowID = -1;
	private int docID = -1;
	private int instanceState = -1;
	private Timestamp startTime;
	private Timestamp endTime;
	private int execIDSeed = 0;
	private String metaKey;
	private int creatorID = -1;
	private int defaultOperatorID = -1;
	private int parentInstanceID = -1;
	private int docIDSeed = 0;
	private String instanceName;
	private int subNodeID = -1;
	private int instanceMode = 0;
	private int syncParent = -1;
	private int verID = 0;
	private int modifyID = 0;
	private int senseCount = 0;
	private int transactionID = 1;

	/**
	 * Builds the object from the current record of rs through the inherited download step; SQL
	 * errors from that step propagate to the caller.
	 */
	public DInstance(BKRowSet rs) throws SQLException {
		download(rs);
	}

	/**
	 * Leaves every field at its initial value, for callers that fill an instance through setters
	 * before inserting it.
	 */
	public DInstance() {

	}

	/**
	 * Instances cannot be removed through this row, so any delete request ends in a BKError.
	 */
	@Override
	protected final void doDelete(DBManager dbm) {
		throw new BKError("暂无操作");
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		Connection conn = dbm.getConnection();
		String sql = "insert into WF_Instance(InstanceID,WorkflowID,DocID,InstanceState,StartTime,EndTime,ExecIDSeed,MetaKey,CreatorID,DefaultOperatorID,ParentInstanceID,DocIDSeed,InstanceName,SubNodeID,InstanceMode,SyncParent,verID,modifyID,SenseCount,TransactionID)"
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, getInstanceID());
		pstmt.setInt(2, getWorkflowID());
		pstmt.setInt(3, getDocID());
		pstmt.setInt(4, getInstanceState());
		pstmt.setTimestamp(5, getStartTime());
		pstmt.setTimestamp(6, getEndTime());
		pstmt.setInt(7, getExecIDSeed());
		pstmt.setString(8, getMetaKey());
		pstmt.setInt(9, getCreatorID());
		pstmt.setInt(10, getDefaultOperatorID());
		pstmt.setInt(11, getParentInstanceID());
		pstmt.setInt(12, 0);
		pstmt.setString(13, getInstanceName());
		pstmt.setInt(14, getSubNodeID());
		pstmt.setInt(15, getInstanceMode());
		pstmt.setInt(16, getSyncParent());
		pstmt.setInt(17, getVerID());
		pstmt.setInt(18, getModifyID());
		pstmt.setInt(19, getSenseCount());
		// Reads the field directly; getTransactionID returns the same value.
		pstmt.setInt(20, this.transactionID);
		// Only the statement is closed here; the connection obtained from dbm is not closed by
		// this method.
		pstmt.executeUpdate();
		pstmt.close();
	}

	/**
	 * Column names are passed to bkGetInt, bkGetTimestamp and bkGetString exactly as written, so a
	 * renamed column has to change here and in both SQL statements.
	 */
	@Override
	protected void downloadFromRowSet(BKRowSet rs) throws SQLException {
		this.instanceID = rs.bkGetInt("InstanceID");
		this.workflowID = rs.bkGetInt("WorkflowID");
		this.docID = rs.bkGetInt("DocID");
		this.instanceState = rs.bkGetInt("instanceState");
		this.startTime = rs.bkGetTimestamp("StartTime");
		this.endTime = rs.bkGetTimestamp("EndTime");
		this.execIDSeed = rs.bkGetInt("ExecIDSeed");
		this.metaKey = rs.bkGetString("MetaKey");
		this.creatorID = rs.bkGetInt("CreatorID");
		this.defaultOperatorID = rs.bkGetInt("DefaultOperatorID");
		this.parentInstanceID = rs.bkGetInt("ParentInstanceID");
		this.instanceName = rs.bkGetString("InstanceName");
		this.subNodeID = rs.bkGetInt("SubNodeID");
		this.instanceMode = rs.bkGetInt("InstanceMode");
		this.syncParent = rs.bkGetInt("SyncParent");
		this.verID = rs.bkGetInt("verID");
		this.modifyID = rs.bkGetInt("modifyID");
		this.docIDSeed = rs.bkGetInt("docIDSeed");
		this.senseCount = rs.bkGetInt("SenseCount");
		this.transactionID = rs.bkGetInt("TransactionID");
	}

	/**
	 * Rewrites fifteen columns of the record whose InstanceID equals this object's instanceID.
	 * WorkflowID, DocID, MetaKey and CreatorID are not in the SET list, so changes to those fields
	 * after the insert never reach the table through this method.
	 */
	@Override
	@SneakyThrows
	protected final void doUpdate(DBManager dbm) throws SQLException {
		Connection conn = dbm.getConnection();
		String sql = "update WF_Instance set StartTime=?,InstanceName=?,InstanceState=?,DefaultOperatorID=?,verID=? "
				+ ",execIDSeed=?, endTime=? ,modifyID=? ,docIDseed=?" + ",SenseCount=?,TransactionID=?" + ","
				+ "ParentInstanceID=?, SubNodeID=?, InstanceMode=?" + ","
				+ "SyncParent=? where instanceID =?";
		PreparedStatement pstmt = conn.prepareStatement(sql);

		pstmt.setTimestamp(1, getStartTime());
		pstmt.setString(2, getInstanceName());
		pstmt.setInt(3, getInstanceState());
		pstmt.setInt(4, getDefaultOperatorID());
		pstmt.setInt(5, getVerID());
		pstmt.setInt(6, getExecIDSeed());
		pstmt.setTimestamp(7, getEndTime());
		pstmt.setInt(8, getModifyID());
		pstmt.setInt(9, getDocIDSeed());
		pstmt.setInt(10, getSenseCount());
		pstmt.setInt(11, transactionID);
		pstmt.setInt(12, getParentInstanceID());
		pstmt.setInt(13, getSubNodeID());
		pstmt.setInt(14, getInstanceMode());
		pstmt.setInt(15, getSyncParent());
		
		// The last placeholder is the WHERE key. If setInstanceID changed it since loading, the
		// statement targets the record with the new ID. If no record matches, executeUpdate
		// reports zero rows and raises no error.
		pstmt.setInt(16, getInstanceID());
		pstmt.executeUpdate();
		pstmt.close();
	}

	public int getInstanceID() {
		return this.instanceID;
	}

	public int getWorkflowID() {
		return this.workflowID;
	}

	public int getDocID() {
		return this.docID;
	}

	public int getInstanceState() {
		return this.instanceState;
	}

	public Timestamp getStartTime() {
		return this.startTime;
	}

	public Timestamp getEndTime() {
		return this.endTime;
	}

	public int getExecIDSeed() {
		return this.execIDSeed;
	}

	public String getMetaKey() {
		return this.metaKey;
	}

	public int getCreatorID() {
		return this.creatorID;
	}

	public int getDefaultOperatorID() {
		return this.defaultOperatorID;
	}

	public int getParentInstanceID() {
		return this.parentInstanceID;
	}

	public int getDocIDSeed() {
		return this.docIDSeed;
	}

	public String getInstanceName() {
		return this.instanceName;
	}

	public int getSubNodeID() {
		return this.subNodeID;
	}

	public int getInstanceMode() {
		return this.instanceMode;
	}

	public int getSyncParent() {
		return this.syncParent;
	}

	public int getVerID() {
		return this.verID;
	}

	public int getModifyID() {
		return this.modifyID;
	}

	public void setInstanceID(int instanceID) {
		this.setModify();
		this.instanceID = instanceID;
	}

	public void setWorkflowID(int workflowID) {
		this.setModify();
		this.workflowID = workflowID;
	}

	public void setDocID(int docID) {
		this.setModify();
		this.docID = docID;
	}

	public void setInstanceState(int instanceState) {
		this.setModify();
		this.instanceState = instanceState;
	}

	public void setStartTime(Timestamp startTime) {
		this.setModify();
		this.startTime = startTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.setModify();
		this.endTime = endTime;
	}

	public void setExecIDSeed(int execIDSeed) {
		this.setModify();
		this.execIDSeed = execIDSeed;
	}

	public void setMetaKey(String metaKey) {
		this.setModify();
		this.metaKey = metaKey;
	}

	public void setCreatorID(int creatorID) {
		this.setModify();
		this.creatorID = creatorID;
	}

	public void setDefaultOperatorID(int defaultOperatorID) {
		this.setModify();
		this.defaultOperatorID = defaultOperatorID;
	}

	public void setParentInstanceID(int parentInstanceID) {
		this.setModify();
		this.parentInstanceID = parentInstanceID;
	}

	public void setDocIDSeed(int docIDSeed) {
		this.setModify();
		this.docIDSeed = docIDSeed;
	}

	public void setInstanceName(String instanceName) {
		this.setModify();
		this.instanceName = instanceName;
	}

	public void setSubNodeID(int subNodeID) {
		this.setModify();
		this.subNodeID = subNodeID;
	}

	public void setInstanceMode(int instanceMode) {
		this.setModify();
		this.instanceMode = instanceMode;
	}

	public void setSyncParent(int syncParent) {
		this.setModify();
		this.syncParent = syncParent;
	}

	public void setVerID(int verID) {
		this.setModify();
		this.verID = verID;
	}

	public void setModifyID(int modifyID) {
		this.setModify();
		this.modifyID = modifyID;
	}

	/**
	 * The key is built from instanceID alone, matching the WHERE clause of doUpdate.
	 */
	@Override
	public Keys createKey() {
		return Keys.createSKey(instanceID);
	}

	public int getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(int transactionID) {
		this.setModify();
		this.transactionID = transactionID;
	}

	/**
	 * Adds one with no upper bound, e.g. 1 becomes 2. The new value reaches the table only when
	 * doInsert or doUpdate later runs.
	 */
	public void setTransactionIDAutoPlus() {
		this.setModify();
		this.transactionID++;
	}

	/**
	 * Subtracts one with no lower bound, so a value of 0 becomes -1.
	 */
	public void setTransactionIDAutoSubtract() {
		this.setModify();
		this.transactionID--;
	}

	/**
	 * the beginning senseCount is zero, so calling the autoSubtract before any increment
	 * makes senseCount negative.
	 */
	public int getSenseCount() {
		return senseCount;
	}

	/**
	 * The same unchecked decrement, applied to senseCount. Together with setSenseCountAutoPlus it
	 * works as a counter that doUpdate writes back as SenseCount.
	 */
	public void setSenseCountAutoSubtract() {
		this.setModify();
		this.senseCount--;
	}

	public void setSenseCountAutoPlus() {
		this.setModify();
		this.senseCount++;
	}

}
