/*
 * Maps one workflow work item to a row of WF_WorkItem, loading it from a BKRowSet and writing it
 * back through doInsert, doUpdate and doDelete on the DBManager's connection. Every setter calls
 * setModify from the Row base class before storing its value, and createKey identifies the row by
 * workitemID alone. getClone and setValue copy state between in-memory instances by assigning
 * fields directly. The Transaction interface exposes transactionID, which the rollback snapshot
 * class pairs with the work item ID to key its own table. Three fields, customTaskFinish,
 * inChainProcess and sysTask, are never read from or written to the table and live only in memory.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Row;
import com.vellelia.myerp.workflow.data.defination.Transaction;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import lombok.SneakyThrows;

public class DWorkItem extends Row implements Transaction {
	private int workitemID;// 工作项表示符
	private String workitemName;// 工作项名字
	private int nodeID;// 工作流结点标示符
	private int instanceID;
	private int execID;
	private int workitemState;// 工作项完成状态
	private int userID;
	/**
	 * Kept only in memory: neither downloadFromRowSet nor doInsert touches it, so a loaded item
	 * holds -1 here unless a caller sets it.
	 */
	private int customTaskFinish;
	private int nodeRefDocID;// 工作项关联的单据ID
	private String workitemDesc;// 工作项摘要
	private Timestamp createTime;// 工作项创建时间
	private boolean outOfFlow;// 工作项是否超额
	private boolean vote;// 是否为投票工作项
	private boolean inChainProcess;// 是否为串行链条的超链
	private int workitemExState;// 扩展状态
	private String userInfo;// 会签评签意见等信息
	private int binaryresult;// 2进制的会签结果信息，从左到右代表其会签人们是否同意
	private Timestamp finishTime;// 工作项往完成时间
	private Timestamp acceptTime;// 工作项接收时间
	private int nodeType;// 结点类型
	private String resultInfo;// 流程流经的结点信息
	private String customData;
	private boolean active;// 本工作项是否有效
	private int verID;
	private int parentWorkitemID;
	/**
	 * Memory-only like customTaskFinish; getClone carries it over, but setValue does not.
	 */
	private boolean sysTask;
	/**
	 * Stored in column reserve1 as 1 or 0.
	 */
	private boolean mobileTask;
	/**
	 * Stored in column reserve2 as 1 or 0.
	 */
	private boolean dynamicTask;
	/**
	 * Written on insert and read on load, but doUpdate never changes it in the table.
	 */
	private int transactionID;

	/**
	 * Uses -1 as the unset value for IDs, codes and binaryresult, while workitemExState starts at
	 * 0. Both active and inChainProcess start true.
	 */
	public DWorkItem() {
		workitemID = -1;
		nodeID = -1;
		nodeType = -1;
		instanceID = -1;
		execID = -1;
		workitemState = -1;
		userID = -1;
		customTaskFinish = -1;
		nodeRefDocID = -1;
		outOfFlow = false;
		vote = false;
		inChainProcess = true;
		workitemExState = 0;
		binaryresult = -1;
		active = true;
		verID = -1;
		parentWorkitemID = -1;
		sysTask = false;
		mobileTask = false;
		dynamicTask = false;
		transactionID = -1;
	}

	public DWorkItem(BKRowSet rs) throws SQLException {
		// Running the defaults first matters because downloadFromRowSet leaves customTaskFinish,
		// inChainProcess and sysTask untouched, so they keep the values set above.
		this();
		download(rs);

	}

	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbm) throws SQLException {
		PreparedStatement ps;
		// Removes only the WF_WorkItem row; nothing here touches WF_WorkitemExt or the rollback
		// table.
		ps = dbm.getConnection().prepareStatement("delete from WF_workitem where workitemID=?");
		ps.setInt(1, workitemID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	protected void downloadFromRowSet(BKRowSet rs) throws SQLException {
		// Reads every persisted column. Flags stored as integers become true only for exactly 1,
		// so a stored 2 or -1 reads as false.
		workitemID = rs.bkGetInt("workitemID");// 工作项表示符
		instanceID = rs.bkGetInt("InstanceID");
		execID = rs.bkGetInt("ExecID");
		nodeID = rs.bkGetInt("NodeID");// 工作流结点标示符
		workitemState = rs.bkGetInt("WorkItemState");// 工作项完成状态
		userID = rs.bkGetInt("userID");
		nodeRefDocID = rs.bkGetInt("NodeRefDocID");// 工作项关联的单据ID
		workitemName = rs.bkGetString("WorkItemName");// 工作项名字
		workitemDesc = rs.bkGetString("WorkItemDesc");// 工作项摘要
		createTime = rs.bkGetTimestamp("CreateTime");// 工作项创建时间
		outOfFlow = rs.bkGetInt("OutOfFlowState") == 1;// 工作项是否超额
		vote = rs.bkGetInt("IsVote") == 1;// 是否为投票工作项
		workitemExState = rs.bkGetInt("WorkItemExState");// 扩展状态
		nodeType = rs.bkGetInt("nodeType");// 超链任务的结点类型表征
		acceptTime = rs.bkGetTimestamp("AcceptTime");// 工作项接收时间
		finishTime = rs.bkGetTimestamp("FinishTime");// 工作项完成时间
		verID = rs.bkGetInt("verID");
		active = rs.bkGetInt("IsActive") == 1;// 本工作项是否有效
		parentWorkitemID = rs.bkGetInt("ParentWorkItemID");
		resultInfo = rs.bkGetString("resultInfo");
		userInfo = rs.bkGetString("userInfo");
		customData = rs.bkGetString("customData");
		// reserve1 and reserve2 carry the mobile and dynamic task flags, and doInsert writes them
		// back to the same columns.
		mobileTask = rs.bkGetInt("reserve1") == 1;
		dynamicTask = rs.bkGetInt("reserve2") == 1;
		transactionID = rs.bkGetInt("TransactionID");
		binaryresult = rs.bkGetInt("binaryresult");
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		PreparedStatement ps;
		// The 26 placeholders follow the column list in order. An added column must go into the
		// list, the values clause and the setX calls, with the indexes shifted to match.
		ps = dbm
				.getConnection()
				.prepareStatement(
						"insert into WF_WorkItem(WorkItemID,InstanceID,ExecID,NodeID,WorkItemState,UserID,NodeRefDocID,WorkItemName,WorkItemDesc,CreateTime,OutOfFlowState,IsVote,WorkItemExState,nodeType,AcceptTime,FinishTime,verID,IsActive,ParentWorkItemID,resultInfo,userInfo,CustomData,reserve1,reserve2,TransactionID,binaryresult) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		ps.setInt(1, this.getWorkitemID());
		ps.setInt(2, this.getInstanceID());
		ps.setInt(3, execID);
		ps.setInt(4, this.getNodeID());
		ps.setInt(5, this.getWorkitemState());
		ps.setInt(6, this.getUserID());
		ps.setInt(7, nodeRefDocID);
		ps.setString(8, this.getWorkitemName());
		ps.setString(9, this.getWorkitemDesc());
		ps.setTimestamp(10, createTime);
		// Booleans go out as 1 or 0, matching the == 1 test used when reading them back.
		ps.setInt(11, outOfFlow ? 1 : 0);
		ps.setInt(12, vote ? 1 : 0);
		ps.setInt(13, workitemExState);
		ps.setInt(14, this.getNodeType());
		ps.setTimestamp(15, this.getAcceptTime());
		ps.setTimestamp(16, this.getFinishTime());
		ps.setInt(17, verID);
		ps.setInt(18, active ? 1 : 0);
		ps.setInt(19, parentWorkitemID);
		ps.setString(20, resultInfo);
		ps.setString(21, userInfo);
		ps.setString(22, this.getCustomData());
		ps.setInt(23, mobileTask ? 1 : 0);
		ps.setInt(24, dynamicTask ? 1 : 0);
		ps.setInt(25, transactionID);
		ps.setInt(26, binaryresult);

		// Logged before executeUpdate, so the message appears even when the insert then fails.
		DebugUtil.debug("工作流日志输出,生成工作项,操作员:" + userID + ",工作项状态" + workitemState + ",工作项标识" + workitemID);

		ps.executeUpdate();
		ps.close();
	}

	@Override
	@SneakyThrows
	protected final void doUpdate(DBManager dbm) throws SQLException {
		PreparedStatement ps;
		// Only ten columns change on update. A new name, node, description, creation time, vote
		// flag, extended state, node type, version, parent, custom data, task flags or transaction
		// ID set through the setters reaches the table only through doInsert.
		ps = dbm
				.getConnection()
				.prepareStatement(
						"update WF_WorkItem set WorkItemState=?,UserID=?, AcceptTime=?,finishTime=?,ExecID=?,binaryResult=?,userInfo=?,isActive=?,resultInfo=?,OutOfFlowState=? where WorkItemID=?");
		ps.setInt(1, workitemState);
		ps.setInt(2, userID);
		ps.setTimestamp(3, acceptTime);
		ps.setTimestamp(4, finishTime);
		ps.setInt(5, execID);
		ps.setInt(6, binaryresult);
		ps.setString(7, userInfo);
		ps.setInt(8, active ? 1 : 0);
		ps.setString(9, resultInfo);
		ps.setInt(10, outOfFlow ? 1 : 0);
		// The WHERE clause uses the current workitemID, so changing that ID after loading points
		// the update at a different row.
		ps.setInt(11, workitemID);

		DebugUtil.debug("工作流日志输出,修改工作项状态,操作员:" + userID + ",工作项状态" + workitemState + ",工作项标识" + workitemID);

		ps.executeUpdate();
		ps.close();
	}



	public int getWorkitemID() {
		return workitemID;
	}

	public String getWorkitemName() {
		return workitemName;
	}

	public int getNodeID() {
		return nodeID;
	}

	public int getNodeType() {
		return nodeType;
	}

	public int getInstanceID() {
		return instanceID;
	}

	public int getExeID() {
		return execID;
	}

	public int getWorkitemState() {
		return workitemState;
	}

	public int getUserID() {
		return userID;
	}

	public int getCustomTaskFinish() {
		return customTaskFinish;
	}

	public int getNodeRefDocID() {
		return nodeRefDocID;
	}

	public String getWorkitemDesc() {
		return workitemDesc;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public boolean isOutOfFlow() {
		return outOfFlow;
	}

	public boolean isVote() {
		return vote;
	}

	public boolean isInChainProcess() {
		return inChainProcess;
	}

	public int getWorkitemExState() {
		return workitemExState;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public int getBinaryresult() {
		return binaryresult;
	}

	public Timestamp getFinishTime() {
		return finishTime;
	}

	public Timestamp getAcceptTime() {
		return acceptTime;
	}

	public String getResultInfo() {
		return resultInfo;
	}

	public String getCustomData() {
		return customData;
	}

	public boolean isActive() {
		return active;
	}

	public int getVerID() {
		return verID;
	}

	public int getParentWorkitemID() {
		return parentWorkitemID;
	}

	public boolean isSysTask() {
		return sysTask;
	}

	public boolean isMobileTask() {
		return mobileTask;
	}

	public void setWorkitemID(int workitemID) {
		setModify();
		this.workitemID = workitemID;
	}

	public void setWorkitemName(String workitemName) {
		setModify();
		this.workitemName = workitemName;
	}

	public void setNodeID(int nodeID) {
		setModify();
		this.nodeID = nodeID;
	}

	public void setNodeType(int nodeType) {
		setModify();
		this.nodeType = nodeType;
	}

	public void setInstanceID(int instanceID) {
		setModify();
		this.instanceID = instanceID;
	}

	public void setExeID(int execID) {
		setModify();
		this.execID = execID;
	}

	public void setWorkitemState(int workitemState) {
		setModify();
		this.workitemState = workitemState;
	}

	public void setUserID(int userID) {
		setModify();
		this.userID = userID;
	}

	public void setCustomTaskFinish(int customTaskFinish) {
		setModify();
		this.customTaskFinish = customTaskFinish;
	}

	public void setNodeRefDocID(int nodeRefDocID) {
		setModify();
		this.nodeRefDocID = nodeRefDocID;
	}

	public void setWorkitemDesc(String workitemDesc) {
		setModify();
		this.workitemDesc = workitemDesc;
	}

	public void setCreateTime(Timestamp createTime) {
		setModify();
		this.createTime = createTime;
	}

	public void setOutOfFlow(boolean outOfFlow) {
		setModify();
		this.outOfFlow = outOfFlow;
	}

	public void setVote(boolean vote) {
		setModify();
		this.vote = vote;
	}

	public void setInChainProcess(boolean inChainProcess) {
		setModify();
		this.inChainProcess = inChainProcess;
	}

	public void setWorkitemExState(int workitemExState) {
		setModify();
		this.workitemExState = workitemExState;
	}

	public void setUserInfo(String userInfo) {
		setModify();
		// The opinion text goes to the debug log on every call, null included.
		DebugUtil.debug("审批意见:" + userInfo);
		this.userInfo = userInfo;
	}

	public void setBinaryresult(int binaryresult) {
		setModify();
		this.binaryresult = binaryresult;
	}

	public void setFinishTime(Timestamp finishTime) {
		setModify();
		this.finishTime = finishTime;
	}

	public void setAcceptTime(Timestamp acceptTime) {
		setModify();
		this.acceptTime = acceptTime;
	}

	public void setResultInfo(String resultInfo) {
		setModify();
		this.resultInfo = resultInfo;
	}

	public void setCustomData(String customData) {
		setModify();
		this.customData = customData;
	}

	public void setActive(boolean active) {
		setModify();
		this.active = active;
	}

	public void setVerID(int verID) {
		setModify();
		this.verID = verID;
	}

	public void setParentWorkitemID(int parentWorkitemID) {
		setModify();
		this.parentWorkitemID = parentWorkitemID;
	}

	public void setSysTask(boolean sysTask) {
		setModify();
		this.sysTask = sysTask;
	}

	public void setMobileTask(boolean sysTask) {
		setModify();
		this.mobileTask = sysTask;
	}

	@Override
	protected Keys createKey() {
		// The key depends only on workitemID, whereas the rollback row also adds the transaction
		// ID.
		return Keys.createSKey(workitemID);
	}

	public boolean isDynamicTask() {
		return dynamicTask;
	}

	public void setDynamicTask(boolean dynamicTask) {
		setModify();
		this.dynamicTask = dynamicTask;
	}

	/**
	 * Builds a copy by direct field assignment, so unlike the setters it never calls setModify on
	 * the copy. All 29 fields are copied, the memory-only ones included. Strings and Timestamps
	 * are copied by reference, and Timestamp is mutable, so changing one through setTime shows in
	 * both instances.
	 */
	public DWorkItem getClone() {
		DWorkItem wi = new DWorkItem();
		wi.workitemID = this.workitemID;
		wi.instanceID = this.instanceID;
		wi.execID = this.execID;
		wi.nodeID = this.nodeID;
		wi.workitemState = this.workitemState;
		wi.userID = this.userID;
		wi.nodeRefDocID = this.nodeRefDocID;
		wi.workitemName = this.workitemName;
		wi.workitemDesc = this.workitemDesc;
		wi.createTime = this.createTime;
		wi.outOfFlow = this.outOfFlow;
		wi.vote = this.vote;
		wi.workitemExState = this.workitemExState;
		wi.nodeType = this.nodeType;
		wi.acceptTime = this.acceptTime;
		wi.finishTime = this.finishTime;
		wi.verID = this.verID;
		wi.active = this.active;
		wi.parentWorkitemID = this.parentWorkitemID;
		wi.resultInfo = this.resultInfo;
		wi.userInfo = this.userInfo;
		wi.customData = this.customData;
		wi.mobileTask = this.mobileTask;
		wi.dynamicTask = this.dynamicTask;
		wi.transactionID = this.transactionID;
		wi.binaryresult = this.binaryresult;
		wi.customTaskFinish = this.customTaskFinish;
		wi.inChainProcess = this.inChainProcess;
		wi.sysTask = this.sysTask;

		return wi;
	}
	
	/**
	 * Overwrites this item's content with another's while keeping its own identity: workitemID,
	 * instanceID and transactionID stay, as do customTaskFinish, inChainProcess and sysTask.
	 * Fields are assigned directly, so setModify runs once at the end and setUserInfo's logging is
	 * bypassed.
	 */
	public void setValue(DWorkItem wi) {
		this.execID = wi.execID;
		this.nodeID = wi.nodeID;
		this.workitemState = wi.workitemState;
		this.userID = wi.userID;
		this.nodeRefDocID = wi.nodeRefDocID;
		this.workitemName = wi.workitemName;
		this.workitemDesc = wi.workitemDesc;
		this.createTime = wi.createTime;
		this.outOfFlow = wi.outOfFlow;
		this.vote = wi.vote;
		this.workitemExState = wi.workitemExState;
		this.nodeType = wi.nodeType;
		this.acceptTime = wi.acceptTime;
		this.finishTime = wi.finishTime;
		this.verID = wi.verID;
		this.active = wi.active;
		this.parentWorkitemID = wi.parentWorkitemID;
		this.resultInfo = wi.resultInfo;
		this.userInfo = wi.userInfo;
		this.customData = wi.customData;
		this.mobileTask = wi.mobileTask;
		this.dynamicTask = wi.dynamicTask;
		this.binaryresult = wi.binaryresult;
		
		this.setModify();
	}

	@Override
	public int getTransactionID() {
		return this.transactionID;
	}

	@Override
	public void setTransactionID(int transactionID) {
		setModify();
		this.transactionID = transactionID;
	}

}
