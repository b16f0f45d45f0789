/*
 * Holds one WF_Node row: a node of a workflow instance with its last execution, lock flags,
 * work-item and XOR flags, and vote tallies. Rows come in through downloadFromRowSet, change
 * through setters that each call setModify before assigning, and go out through doInsert or
 * doUpdate, where InstanceID and NodeID pick the row. Boolean fields are kept in the table as 1 or
 * 0. Deleting is refused with a BKError.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Row;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

public class DNode extends Row {

	/**
	 * IDs default to -1 and counts to 0 until a setter or a row set supplies them.
	 */
	private int instanceID = -1;
	private int nodeID = -1;// 节点
	private int lastExecID = -1;// 最后一条执行记录ID
	private boolean workitemCreated = false;// 是否已生成工作项
	private int parentExecID = -1;// 父执行ID
	private int nodeType = -1;
	private int refDocID = -1;

	private boolean xorDone = false;// XOR分支是否已完成
	private int voteTotalCount = 0;
	private int lastWorkItemID = -1;
	private int votePassCount = 0;
	private int voteDenyCount = 0;
	private int voteDisclaimCount = 0;
	private boolean voteResult = false;
	private int voteGuardCount = 0;
	private boolean taskLock = false;
	private boolean routeLock = false;

	private int voteParticipaterCount = 0;
	/**
	 * binaryResult defaults to -1 and is read and written as a plain int in the binaryResult
	 * column.
	 */
	private int binaryResult = -1; // 二进制计算结果

	public DNode() {

	}

	public DNode(BKRowSet bkRowSet) throws SQLException {
		// The row set is handed to the inherited download; the no-arg constructor instead leaves
		// every field at its default.
		download(bkRowSet);
	}

	@Override
	protected final void doDelete(DBManager dbm) {
		// Nodes cannot be removed through this row type; any delete call ends in a BKError.
		throw new BKError("暂无操作");
	}

	/**
	 * 从RowSet中下载数据
	 * 
	 * @param bkRowSet
	 * @throws SQLException
	 */
	@Override
	public void downloadFromRowSet(BKRowSet bkRowSet) throws SQLException {
		this.instanceID = bkRowSet.bkGetInt("instanceID");

		this.nodeID = bkRowSet.bkGetInt("NodeID");

		this.lastExecID = bkRowSet.bkGetInt("LastExecID");

		// Each flag column is read as an int, and only the value 1 becomes true, so 0, -1 or 2 all
		// read as false.
		int taskLock = bkRowSet.bkGetInt("TaskLock");
		this.taskLock = taskLock == 1 ? true : false;

		int routeLock = bkRowSet.bkGetInt("RouteLock");
		this.routeLock = routeLock == 1 ? true : false;

		int workitemCreated = bkRowSet.bkGetInt("IsWorkItemCreated");
		this.workitemCreated = workitemCreated == 1 ? true : false;

		this.parentExecID = bkRowSet.bkGetInt("ParentExecID");

		this.nodeType = bkRowSet.bkGetInt("NodeType");

		this.refDocID = bkRowSet.bkGetInt("RefDocID");

		int xor_done = bkRowSet.bkGetInt("XorDone");
		this.xorDone = xor_done == 1 ? true : false;

		this.lastWorkItemID = bkRowSet.bkGetInt("LastWorkItemID");

		this.votePassCount = bkRowSet.bkGetInt("VotePassCount");
		this.voteDenyCount = bkRowSet.bkGetInt("VoteDenyCount");
		this.voteDisclaimCount = bkRowSet.bkGetInt("VoteDisclaimCount");
		this.voteTotalCount = bkRowSet.bkGetInt("VoteTotalCount");
		this.voteGuardCount = bkRowSet.bkGetInt("VoteGuardCount");

		this.binaryResult = bkRowSet.bkGetInt("binaryResult");
		this.voteParticipaterCount = bkRowSet.bkGetInt("VoteParticipaterCount");

		int voteResult = bkRowSet.bkGetInt("voteResult");
		this.voteResult = voteResult == 1 ? true : false;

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
		// Writes all nineteen columns, turning each boolean into 1 or 0. The placeholder order
		// must match the column list; for example, position 17 is binaryResult and position 19 is
		// voteResult.
		PreparedStatement pstmt = dbm
				.getConnection()
				.prepareStatement(
						"insert into WF_Node(InstanceID,NodeID,LastExecID,TaskLock,RouteLock,IsWorkItemCreated,ParentExecID,NodeType,RefDocID,XorDone,LastWorkItemID,VotePassCount,VoteDenyCount,VoteDisclaimCount,VoteTotalCount,VoteGuardCount,binaryResult,VoteParticipaterCount,voteResult) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		pstmt.setInt(1, this.instanceID);
		pstmt.setInt(2, this.nodeID);
		pstmt.setInt(3, this.lastExecID);
		pstmt.setInt(4, this.isTaskLock() ? 1 : 0);
		pstmt.setInt(5, this.isRouteLock() ? 1 : 0);
		pstmt.setInt(6, this.isWorkitemCreated() ? 1 : 0);
		pstmt.setInt(7, this.getParentExecID());
		pstmt.setInt(8, this.nodeType);
		pstmt.setInt(9, this.refDocID);
		pstmt.setInt(10, this.xorDone ? 1 : 0);
		pstmt.setInt(11, this.lastWorkItemID);
		pstmt.setInt(12, this.getVotePassCount());
		pstmt.setInt(13, this.getVoteDenyCount());
		pstmt.setInt(14, this.getVoteDisClaimCount());
		pstmt.setInt(15, this.getVoteTotalCount());
		pstmt.setInt(16, this.getVoteGuardCount());

		pstmt.setInt(17, this.binaryResult);
		pstmt.setInt(18, this.getVoteParticipaterCount());
		pstmt.setInt(19, this.voteResult ? 1 : 0);
		pstmt.executeUpdate();
		pstmt.close();
	}

	/**
	 * 子类实现更新方法
	 * 
	 * @param dbm
	 * @throws SQLException
	 */
	@Override
	@SneakyThrows
	protected final void doUpdate(DBManager dbm) throws SQLException {
		// Updates every column except the key pair and NodeType, which is written only on insert,
		// so a node whose type changes after insert keeps its stored type. InstanceID and NodeID
		// go last, at positions 17 and 18, to match the where clause.
		PreparedStatement pstmt = dbm
				.getConnection()
				.prepareStatement(
						"update WF_Node set LastExecID=?,TaskLock=?,RouteLock=?,IsWorkItemCreated=?,ParentExecID=?,RefDocID=?,XorDone=?,LastWorkItemID=?,VotePassCount=?,VoteDenyCount=?,VoteDisclaimCount=?,VoteTotalCount=?,VoteGuardCount=?,binaryResult=?,VoteParticipaterCount=?,voteResult=? where InstanceID=? and NodeID=?");
		pstmt.setInt(1, this.getLastExecID());
		pstmt.setInt(2, this.isTaskLock() ? 1 : 0);
		pstmt.setInt(3, this.isRouteLock() ? 1 : 0);
		pstmt.setInt(4, this.isWorkitemCreated() ? 1 : 0);
		pstmt.setInt(5, this.getParentExecID());
		pstmt.setInt(6, this.getRefDocID());
		pstmt.setInt(7, this.isXorDone() ? 1 : 0);
		pstmt.setInt(8, this.getLastWorkItemID());
		pstmt.setInt(9, this.getVotePassCount());
		pstmt.setInt(10, this.getVoteDenyCount());
		pstmt.setInt(11, this.getVoteDisClaimCount());
		pstmt.setInt(12, this.getVoteTotalCount());
		pstmt.setInt(13, this.getVoteGuardCount());
		pstmt.setInt(14, this.binaryResult);
		pstmt.setInt(15, this.getVoteParticipaterCount());
		pstmt.setInt(16, this.voteResult ? 1 : 0);
		pstmt.setInt(17, this.getInstanceID());
		pstmt.setInt(18, this.getNodeID());
		pstmt.executeUpdate();
		pstmt.close();
	}

	public int getInstanceID() {
		return this.instanceID;
	}

	public int getNodeID() {
		return this.nodeID;
	}

	public int getLastExecID() {
		return this.lastExecID;
	}

	public boolean isWorkitemCreated() {
		return this.workitemCreated;
	}

	public int getParentExecID() {
		return this.parentExecID;
	}

	public int getNodeType() {
		return this.nodeType;
	}

	public int getRefDocID() {
		return this.refDocID;
	}

	public boolean isXorDone() {
		return this.xorDone;
	}

	public int getVoteTotalCount() {
		return this.voteTotalCount;
	}

	public int getLastWorkItemID() {
		return this.lastWorkItemID;
	}

	public int getVotePassCount() {
		return this.votePassCount;
	}

	public int getVoteDenyCount() {
		return this.voteDenyCount;
	}

	public int getVoteDisClaimCount() {
		return this.voteDisclaimCount;
	}

	public boolean getVoteResult() {
		return this.voteResult;
	}

	public int getVoteGuardCount() {
		return this.voteGuardCount;
	}

	public boolean isTaskLock() {
		return this.taskLock;
	}

	public boolean isRouteLock() {
		return this.routeLock;
	}

	public int getVoteParticipaterCount() {
		return this.voteParticipaterCount;
	}

	public int getBinaryResult() {
		return this.binaryResult;
	}

	public void setInstanceID(int instanceID) {
		setModify();
		this.instanceID = instanceID;
	}

	public void setNodeID(int nodeID) {
		setModify();
		this.nodeID = nodeID;
	}

	public void setLastExecID(int lastExecID) {
		setModify();
		this.lastExecID = lastExecID;
	}

	public void setWorkitemCreated(boolean workitemCreated) {
		setModify();
		this.workitemCreated = workitemCreated;
	}

	public void setParentExecID(int parentExecID) {
		setModify();
		this.parentExecID = parentExecID;
	}

	public void setNodeType(int nodeType) {
		setModify();
		this.nodeType = nodeType;
	}

	public void setRefDocID(int refDocID) {
		setModify();
		this.refDocID = refDocID;
	}

	public void setXorDone(boolean xorDone) {
		setModify();
		this.xorDone = xorDone;
	}

	public void setVoteTotalCount(int voteTotalCount) {
		setModify();
		this.voteTotalCount = voteTotalCount;
	}

	public void setLastWorkItemID(int lastWorkItemID) {
		setModify();
		this.lastWorkItemID = lastWorkItemID;
	}

	public void setVotePassCount(int votePassCount) {
		setModify();
		this.votePassCount = votePassCount;
	}

	public void setVoteDenyCount(int voteDenyCount) {
		setModify();
		this.voteDenyCount = voteDenyCount;
	}

	public void setVoteDisClaimCount(int setVoteDisClaimCount) {
		setModify();
		this.voteDisclaimCount = setVoteDisClaimCount;
	}

	public void setVoteResult(boolean voteResult) {
		setModify();
		this.voteResult = voteResult;
	}

	public void setVoteGuardCount(int voteGuardCount) {
		setModify();
		this.voteGuardCount = voteGuardCount;
	}

	public void setTaskLock(boolean taskLock) {
		setModify();
		this.taskLock = taskLock;
	}

	public void setRouteLock(boolean routeLock) {
		setModify();
		this.routeLock = routeLock;
	}

	public void setVoteParticipaterCount(int voteParticipaterCount) {
		setModify();
		this.voteParticipaterCount = voteParticipaterCount;
	}

	public void setBinaryResult(int binaryResult) {
		setModify();
		this.binaryResult = binaryResult;
	}

	@Override
	protected Keys createKey() {
		// Instance ID and node ID together form the key, the same pair that the update's where
		// clause matches.
		return Keys.createMKey(new int[] { instanceID, nodeID });
	}

	/**
	 * Counts one vote: -1 adds to the disclaim tally, 0 to the deny tally, 1 to the pass tally,
	 * and any other value changes nothing. voteTotalCount is not touched here. The pre-increment
	 * changes the field first, then the setter stores that same value and calls setModify, so a
	 * deny count of 2 becomes 3 and not 4.
	 */
	public void updateVote(int statusResult) {
		if (statusResult == -1) {// 弃权
			this.setVoteDisClaimCount(++this.voteDisclaimCount);
		} else if (statusResult == 0) {// 否决
			this.setVoteDenyCount(++this.voteDenyCount);
		} else if (statusResult == 1) {
			this.setVotePassCount(++this.votePassCount);
		}
	}

	@Override
	public DNode clone() {
		// Copies every field declared in DNode into a fresh DNode without calling setModify. Any
		// state held by Row itself is whatever the no-arg constructor gives it.
		DNode d = new DNode();
		d.binaryResult = this.binaryResult;
		d.instanceID = this.instanceID;
		d.workitemCreated = this.workitemCreated;
		d.lastExecID = this.lastExecID;
		d.lastWorkItemID = this.lastWorkItemID;
		d.nodeID = this.nodeID;
		d.nodeType = this.nodeType;
		d.parentExecID = this.parentExecID;
		d.refDocID = this.refDocID;
		d.routeLock = this.routeLock;
		d.taskLock = this.taskLock;
		d.voteDenyCount = this.voteDenyCount;
		d.voteDisclaimCount = this.voteDisclaimCount;
		d.voteGuardCount = this.voteGuardCount;
		d.voteParticipaterCount = this.voteParticipaterCount;
		d.votePassCount = this.votePassCount;
		d.voteResult = this.voteResult;
		d.voteTotalCount = this.voteTotalCount;
		d.xorDone = this.xorDone;
		return d;
	}

	/**
	 * Copies every field except instanceID and nodeID, so the target keeps its own key, then calls
	 * setModify once after all the assignments.
	 */
	public void setValue(DNode d) {
		this.lastExecID = d.lastExecID;
		this.taskLock = d.taskLock;
		this.routeLock = d.routeLock;
		this.workitemCreated = d.workitemCreated;
		this.parentExecID = d.parentExecID;
		this.nodeType = d.nodeType;
		this.refDocID = d.refDocID;
		this.xorDone = d.xorDone;
		this.lastWorkItemID = d.lastWorkItemID;
		this.votePassCount = d.votePassCount;
		this.voteDenyCount = d.voteDenyCount;
		this.voteDisclaimCount = d.voteDisclaimCount;
		this.voteTotalCount = d.voteTotalCount;
		this.voteGuardCount = d.voteGuardCount;
		this.binaryResult = d.binaryResult;
		this.voteParticipaterCount = d.voteParticipaterCount;
		this.voteResult = d.voteResult;
		setModify();
	}

}
