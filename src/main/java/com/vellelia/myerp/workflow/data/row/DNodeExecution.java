/*
 * Holds one WF_NodeExecution record: a single execution of a node in a workflow instance, with its
 * time, executor, description, parent execution, node type, version and the transaction that
 * created it. The record is keyed by instance and execID. It can be read from a row set, inserted
 * or deleted, but an update throws a BKError, so this class never changes a stored execution in
 * place. Each setter calls setModify before assigning.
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
import java.sql.Timestamp;
import lombok.SneakyThrows;

public class DNodeExecution extends Row implements Transaction{

	private int instanceID = -1;
	private int execID = -1;// 引擎的执行记录ID
	private int nodeID = -1;// 节点ID
	/**
	 * execTime and execDescription are the only reference fields; they stay null until set or
	 * read, while the int fields default to -1.
	 */
	private Timestamp execTime;// 执行时间
	private int executorID = -1;// 执行用户
	private int binaryResult = -1;// 二进制编码的计算结果
	private String execDescription;// 执行描述
	private int parentExecID = -1;// 父执行记录ID
	private int nodeType = -1;
	private int verID = -1;
	private int transactionID = -1;

	public DNodeExecution() {

	}

	public DNodeExecution(BKRowSet bkRowSet) throws SQLException {
		download(bkRowSet);
	}

	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbm) throws SQLException {
		PreparedStatement pstmt = dbm
				.getConnection()
				.prepareStatement(
						"delete from WF_NodeExecution where InstanceID=? and execID=?");
		pstmt.setInt(1, instanceID);
		pstmt.setInt(2, execID);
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
		this.instanceID = bkRowSet.bkGetInt("InstanceID");
		this.execID = bkRowSet.bkGetInt("execID");
		this.nodeID = bkRowSet.bkGetInt("NodeID");
		this.execDescription = bkRowSet.bkGetString("ExecDescription");
		this.parentExecID = bkRowSet.bkGetInt("ParentExecID");
		this.execTime = bkRowSet.bkGetTimestamp("ExecTime");
		this.executorID = bkRowSet.bkGetInt("ExecutorID");
		this.binaryResult = bkRowSet.bkGetInt("BinaryResult");
		this.nodeType = bkRowSet.bkGetInt("nodeType");
		this.verID = bkRowSet.bkGetInt("verID");
		// transactionID is read here as well, so a loaded record carries the same ID that the
		// insert writes back.
		this.transactionID = bkRowSet.bkGetInt("TransactionID");
	}

	/**
	 * 子类实现插入方法
	 * 
	 * @param dbm
	 * @throws SQLException
	 */
	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		// The eleven placeholders follow the column list. getParentExeID supplies ParentExecID at
		// position 5 and getExectime supplies ExecTime at position 6, while verID and
		// transactionID come straight from the fields.
		PreparedStatement pstmt = dbm
				.getConnection()
				.prepareStatement(
						"insert into WF_NodeExecution(InstanceID,ExecID,NodeID,ExecDescription,ParentExecID,ExecTime,ExecutorID,BinaryResult,nodeType,verID,TransactionID)values(?,?,?,?,?,?,?,?,?,?,?)");
		pstmt.setInt(1, this.getInstanceID());
		pstmt.setInt(2, this.getExecID());
		pstmt.setInt(3, this.getNodeID());
		pstmt.setString(4, this.getExecDescription());
		pstmt.setInt(5, this.getParentExeID());
		pstmt.setTimestamp(6, this.getExectime());
		pstmt.setInt(7, this.getExecutorID());
		pstmt.setInt(8, this.getBinaryResult());
		pstmt.setInt(9, this.getNodeType());
		pstmt.setInt(10, this.verID);
		pstmt.setInt(11, this.transactionID);
		pstmt.executeUpdate();
		pstmt.close();
	}

	@Override
	protected final void doUpdate(DBManager dbm) {
		// Executions are only added or removed; calling update always ends in a BKError.
		throw new BKError("暂无操作");
	}

	public int getInstanceID() {
		return this.instanceID;
	}

	public int getExecID() {
		return this.execID;
	}

	public int getNodeID() {
		return this.nodeID;
	}

	public Timestamp getExectime() {
		return this.execTime;
	}

	public int getExecutorID() {
		return this.executorID;
	}

	public int getBinaryResult() {
		return this.binaryResult;
	}

	public String getExecDescription() {
		return this.execDescription;
	}

	public int getParentExeID() {
		return this.parentExecID;
	}

	public int getNodeType() {
		return this.nodeType;
	}

	public int getVerID() {
		return this.verID;
	}

	public void setInstanceID(int instanceID) {
		setModify();
		this.instanceID = instanceID;
	}

	public void setExecID(int execID) {
		setModify();
		this.execID = execID;
	}

	public void setNodeID(int nodeID) {
		setModify();
		this.nodeID = nodeID;
	}

	public void setExectime(Timestamp execTime) {
		setModify();
		this.execTime = execTime;
	}

	public void setExecutorID(int executorID) {
		setModify();
		this.executorID = executorID;
	}

	public void setBinaryResult(int binaryResult) {
		setModify();
		this.binaryResult = binaryResult;
	}

	public void setExecDescription(String execDescription) {
		setModify();
		this.execDescription = execDescription;
	}

	public void setParentExeID(int parentExecID) {
		setModify();
		this.parentExecID = parentExecID;
	}

	public void setNodeType(int nodeType) {
		setModify();
		this.nodeType = nodeType;
	}

	public void setVerID(int verID) {
		setModify();
		this.verID = verID;
	}

	@Override
	protected Keys createKey() {

		// The key pairs execID with its instance, the same pair the delete matches.
		return Keys.createMKey(new int[] { instanceID, execID });
	}

	@Override
	public int getTransactionID() {
		return this.transactionID;
	}

	@Override
	public void setTransactionID(int transactionID) {
		// Marks the row modified as the other setters do, even though the transaction ID is not
		// part of the key.
		setModify();
		this.transactionID = transactionID;
	}
}
