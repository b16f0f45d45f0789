/*
 * Maps the extension record of a work item to WF_WorkitemExt, holding source user, delegation and
 * suspension data keyed by workitemID alone. suspendWorkitem is stored as 1 or 0 in reserve1 and
 * deliverUserID in reserve2, on both the write and read paths. Setters call setModify before
 * storing, while getClone and setValue assign fields directly.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Row;
import com.vellelia.myerp.workflow.data.defination.Transaction;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

public class DWorkitemExt extends Row implements Transaction {
	private int workitemID; 	//工作项ID
	private int srcUserID;//当vote 标记为 true时有效，源操作员
	private int itemType;
	private boolean suspendWorkitem;
	private int deliverUserID;//保存委派出去的操作员ID
	/**
	 * Stored and read as a plain int, so any value passes through unchanged rather than being
	 * folded to 1 or 0.
	 */
	private int isDeliver;//表示该工作项状态是否被委派
	private int instanceID;//流程实例ID
	private int transactionID;//事务ID
	
	/**
	 * -1 marks unset IDs, while itemType and isDeliver start at 0 and suspension starts off.
	 */
	public DWorkitemExt()  {
		workitemID = -1;
		srcUserID = -1;
		itemType = 0;
		suspendWorkitem = false;
		deliverUserID = -1;
		isDeliver = 0;
		instanceID = -1;
		transactionID = -1;
	}
	
	/**
	 * Unlike DWorkItem's rowset constructor, it does not call this() first, so the defaults above
	 * are not applied; downloadFromRowSet assigns all eight fields.
	 */
	public DWorkitemExt(BKRowSet rs) throws SQLException {
		download(rs);
	}//初始化数据
	
	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbm) throws SQLException {//删除
		PreparedStatement ps;
		
		ps = dbm.getConnection().prepareStatement("delete from WF_WorkitemExt where workitemID=?");
		ps.setInt(1, workitemID);
		ps.executeUpdate();
		ps.close();		
	}	

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		PreparedStatement ps;
		
		// The eight placeholders match the column list in order, with reserve1 and reserve2
		// carrying suspension and the delegated user.
		ps = dbm.getConnection().prepareStatement("insert into WF_WorkitemExt(workitemID,srcUserID,reserve1,reserve2,IsDeliver,TransactionID,instanceID,itemType)values(?,?,?,?,?,?,?,?)");
		ps.setInt(1, workitemID);
		ps.setInt(2, srcUserID);
		ps.setInt(3, suspendWorkitem ? 1 : 0);
		ps.setInt(4, deliverUserID);
		ps.setInt(5, isDeliver);
		ps.setInt(6, transactionID);
		ps.setInt(7, instanceID);
		ps.setInt(8, itemType);
		ps.executeUpdate();
		ps.close();		
	}

	@Override
	@SneakyThrows
	protected final void doUpdate(DBManager dbm) throws SQLException {	
		PreparedStatement ps;
		
		// Update touches only suspension, delegated user and IsDeliver. srcUserID, instanceID,
		// itemType and TransactionID keep their inserted values in the table.
		ps = dbm.getConnection().prepareStatement("update WF_WorkitemExt set reserve1=? ,reserve2=? ,IsDeliver=? where workitemID=? ");
		ps.setInt(1, suspendWorkitem ? 1 : 0);
		ps.setInt(2, deliverUserID);
		ps.setInt(3, isDeliver);
		ps.setInt(4, workitemID);
		ps.executeUpdate();
		ps.close();		
	}

	public int getWorkitemID() {
		return workitemID;
	}
	public int getSrcUserID() {
		return srcUserID;
	}
	public int getDeliverUserID() {
		return deliverUserID;
	}
	public void setWorkitemID(int workitemID) {
		setModify();
		this.workitemID = workitemID;
	}
	public void setSrcUserID(int srcUserID) {
		setModify();
		this.srcUserID = srcUserID;
	}
	public void setDeliverUserID(int deliverUserID) {
		setModify();
		this.deliverUserID = deliverUserID;
	}	
	@Override
	protected Keys createKey() {
		return Keys.createSKey(workitemID);
	} //使用工作项流水号主键

	@Override
	protected void downloadFromRowSet(BKRowSet rs) throws SQLException {
		workitemID = rs.bkGetInt("workitemID");
		srcUserID = rs.bkGetInt("srcUserID");
		// Only exactly 1 in reserve1 counts as suspended.
		suspendWorkitem = rs.bkGetInt("reserve1") == 1;
		deliverUserID = rs.bkGetInt("reserve2");
		isDeliver = rs.bkGetInt("IsDeliver");
		transactionID = rs.bkGetInt("TransactionID");
		instanceID = rs.bkGetInt("instanceID");
		itemType = rs.bkGetInt("itemType");
		
	}
	public boolean isSuspendWorkitem() {
		return suspendWorkitem;
	}
	public void setSuspendWorkitem(boolean suspendWorkitem) {
		setModify();
		this.suspendWorkitem = suspendWorkitem;
	}

	public int getIsDeliver() {
		return isDeliver;
	}
	public void setIsDeliver(int isDeliver) {
		setModify();
		this.isDeliver = isDeliver;
	}
	/**
	 * Copies all eight fields without calling setModify on the copy.
	 */
	public DWorkitemExt getClone() {
		DWorkitemExt wie = new DWorkitemExt();
		wie.workitemID = this.workitemID;
		wie.srcUserID = this.srcUserID;
		wie.suspendWorkitem = this.suspendWorkitem;
		wie.deliverUserID = this.deliverUserID;
		wie.isDeliver = this.isDeliver;
		wie.transactionID = this.transactionID;
		wie.instanceID = this.instanceID;
		wie.itemType = this.itemType;
		
		return wie;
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
	public int getInstanceID() {
		return instanceID;
	}
	public void setInstanceID(int instanceID) {
		setModify();
		this.instanceID = instanceID;
	}
	
	/**
	 * Copies only srcUserID and the three fields doUpdate writes, leaving workitemID, instanceID,
	 * transactionID and itemType as they were, then flags the row once.
	 */
	public void setValue(DWorkitemExt wie) {
		this.srcUserID = wie.srcUserID;
		this.suspendWorkitem = wie.suspendWorkitem;
		this.deliverUserID = wie.deliverUserID;
		this.isDeliver = wie.isDeliver;
		
		this.setModify();
	}
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		setModify();
		this.itemType = itemType;
	}
}
