/*
 * Maps a WF_Event row for a wait event. The row holds the workitem the event will produce, that
 * workitem's instance and node, the name of the action method and the wait source type. Rows are
 * read from a BKRowSet, inserted with all six columns, and deleted by workitem, instance and node.
 * Updating throws BKError. The key is the workitem ID alone, and getClone copies every field into
 * a new object.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Row;
import com.vellelia.myerp.workflow.data.defination.Transaction;
import com.vellelia.myerp.workflow.model.enums.WaitSourceType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

public class DEvent extends Row implements Transaction{
	
	private int workitemID = -1;		//等待事件要产生的工作项ID，与主键值相同
	private int instanceID = -1;		//等待事件要产生的工作项所属流程实例
	private int nodeID = -1;			//事件所属节点
	private String actionEvent = "";	//等待事件的执行操作方法名
	/**
	 * Held as an enum but stored as text; reading turns the column text back into the enum through
	 * WaitSourceType.parse.
	 */
	private WaitSourceType waitSourceType = WaitSourceType.NoSource;	//事件的来源类型
	private int transactionID = -1;

	public DEvent() {
	}

	public DEvent(BKRowSet rowset) throws SQLException {
		download(rowset);
	}

	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbManager) throws SQLException {
		Connection conn = dbManager.getConnection();
		PreparedStatement ps = conn.prepareStatement("delete from WF_Event where workitemID=? and InstanceID=? and nodeID=?");
		ps.setInt(1, this.workitemID);
		ps.setInt(2, this.instanceID);
		ps.setInt(3, this.nodeID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	protected void downloadFromRowSet(BKRowSet bkRowSet) throws SQLException {
		this.workitemID = bkRowSet.bkGetInt("workitemID");
		this.instanceID = bkRowSet.bkGetInt("InstanceID");
		this.nodeID = bkRowSet.bkGetInt("NodeID");
		this.actionEvent = bkRowSet.bkGetString("ActionEvent");
		this.waitSourceType = WaitSourceType.parse(bkRowSet.bkGetString("WaitSourceType"));
		this.transactionID = bkRowSet.bkGetInt("TransactionID");
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbManager) throws SQLException {
		Connection conn = dbManager.getConnection();
		PreparedStatement ps = conn.prepareStatement("insert into WF_Event(WorkItemID,InstanceID,NodeID,ActionEvent,WaitSourceType,TransactionID) values(?,?,?,?,?,?)");
		
		ps.setInt(1, this.getWorkitemID());
		ps.setInt(2, this.getInstanceID());
		ps.setInt(3, this.getNodeID());
		ps.setString(4, this.getActionEvent());
		// The getter returns the enum's name, so a default event stores the text "NoSource" in
		// this column.
		ps.setString(5, this.getWaitSourceType());
		ps.setInt(6, this.transactionID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	protected final void doUpdate(DBManager dbManager) {
		// Events are only inserted or deleted; an update throws BKError.
		throw new BKError("暂无操作");
	}
	
	public int getWorkitemID() {
		return workitemID;
	}

	public int getNodeID() {
		return nodeID;
	}
	
	public int getInstanceID() {
		return instanceID;
	}

	public String getActionEvent() {
		return actionEvent;
	}

	/**
	 * Returns the name rather than the enum, and throws NullPointerException if waitSourceType was
	 * set to null.
	 */
	public String getWaitSourceType() {
		return waitSourceType.name();
	}
	
	public void setWorkitemID(int workitemID) {
		setModify();
		this.workitemID = workitemID;
	}

	public void setNodeID(int nodeID) {
		setModify();
		this.nodeID = nodeID;
	}
	
	public void setInstanceID(int instanceID) {
		setModify();
		this.instanceID = instanceID;
	}

	public void setActionEvent(String actionEvent) {
		setModify();
		this.actionEvent = actionEvent;
	}

	public void setWaitSourceType(WaitSourceType waitSourceType) {
		setModify();
		this.waitSourceType = waitSourceType;
	}
	
	@Override
	protected Keys createKey(){
		// Only workitemID forms the key, as its field comment says it equals the key value; delete
		// still narrows by instance and node as well.
		return Keys.createSKey(workitemID);
	}
	
	/**
	 * Copies all six fields directly, without the setters, so the clone holds the same values as
	 * this object.
	 */
	public DEvent getClone(){
		DEvent newEvent = new DEvent();
		newEvent.workitemID = this.workitemID;
		newEvent.instanceID = this.instanceID;
		newEvent.nodeID = this.nodeID;
		newEvent.actionEvent = this.actionEvent;
		newEvent.waitSourceType = this.waitSourceType;
		newEvent.transactionID = this.transactionID;
		return newEvent;
	}

	@Override
	public int getTransactionID() {
		return transactionID;
	}

	@Override
	public void setTransactionID(int transactionID) {
		setModify();
		this.transactionID = transactionID;
	}
}
