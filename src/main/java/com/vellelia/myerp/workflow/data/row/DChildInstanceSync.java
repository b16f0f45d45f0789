/*
 * Maps a WF_ChildInstanceSync row that links a main workflow instance and one node to a child
 * workflow instance. The row also records the child's state and a transaction ID. Rows come from a
 * BKRowSet and are inserted with all five columns. Updates rewrite only InstanceState for the
 * instance, child and node triple, which also forms the key. Deleting throws BKError, and getClone
 * copies the key fields and transaction ID into a new object.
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

public class DChildInstanceSync extends Row implements Transaction{
	
	private int childInstanceID = -1;	//子流程实例ID
	private int instanceID = -1;		//主流程实例ID
	private int nodeID = -1;			//会签节点ID
	private int instanceState = -1;		//子流程实例状态
	/**
	 * Required by the Transaction interface; it is stored on insert and read back, but doUpdate
	 * leaves it unchanged.
	 */
	private int transactionID = -1;

	public DChildInstanceSync() {
	}

	public DChildInstanceSync(BKRowSet rowset) throws SQLException {
		download(rowset);
	}

	@Override
	protected final void doDelete(DBManager dbManager) {
		// Deleting is refused with BKError, so sync rows can only be added or have their state
		// changed.
		throw new BKError("暂无操作");
	}

	@Override
	protected void downloadFromRowSet(BKRowSet bkRowSet) throws SQLException {
		this.childInstanceID = bkRowSet.bkGetInt("ChildInstanceID");
		this.instanceID = bkRowSet.bkGetInt("InstanceID");
		this.nodeID = bkRowSet.bkGetInt("NodeID");
		this.instanceState = bkRowSet.bkGetInt("InstanceState");
		this.transactionID = bkRowSet.bkGetInt("TransactionID");
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbManager) throws SQLException {
		Connection conn = dbManager.getConnection();
		PreparedStatement ps = conn.prepareStatement("insert into WF_ChildInstanceSync "
				+ "(InstanceID,ChildInstanceID,NodeID,InstanceState,TransactionID) values(?,?,?,?,?)");
		
		ps.setInt(1, this.getInstanceID());
		ps.setInt(2, this.getChildInstanceID());
		ps.setInt(3, this.getNodeID());
		ps.setInt(4, this.instanceState);
		ps.setInt(5, this.transactionID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	@SneakyThrows
	protected final void doUpdate(DBManager dbManager) throws SQLException {
		Connection conn = dbManager.getConnection();
		PreparedStatement ps = conn.prepareStatement("update WF_ChildInstanceSync set InstanceState=? "
				+ "where InstanceID=? and ChildInstanceID=? and nodeID=?");

		ps.setInt(1, this.instanceState);
		ps.setInt(2, this.getInstanceID());
		ps.setInt(3, this.getChildInstanceID());
		ps.setInt(4, this.getNodeID());
		ps.executeUpdate();
		ps.close();
	}
	
	public int getChildInstanceID() {
		return childInstanceID;
	}

	public int getNodeID() {
		return nodeID;
	}

	public int getInstanceID() {
		return instanceID;
	}
	
	public int getInstanceState(){
		return this.instanceState;
	}
	
	public void setInstanceState(int instanceState){
		setModify();
		this.instanceState = instanceState;
	}
	
	public void setChildInstanceID(int childInstanceID){
		setModify();
		this.childInstanceID = childInstanceID;
	}
	
	public void setInstanceID(int instanceID){
		setModify();
		this.instanceID = instanceID;
	}
	
	public void setNodeID(int nodeID){
		setModify();
		this.nodeID = nodeID;
	}
	
	@Override
	protected Keys createKey(){
		// The key uses the same three columns as the update's where clause, in the order instance,
		// child, node.
		return Keys.createMKey(this.instanceID, this.childInstanceID, this.nodeID);
	}
	
	/**
	 * Copies the key fields and transactionID directly, without the setters; instanceState is not
	 * copied, so the clone holds its default of -1.
	 */
	public DChildInstanceSync getClone(){
		DChildInstanceSync synREQ = new DChildInstanceSync();
		synREQ.instanceID = this.instanceID;
		synREQ.nodeID = this.nodeID;
		synREQ.childInstanceID = this.childInstanceID;
		synREQ.transactionID = this.transactionID;
		return synREQ;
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
