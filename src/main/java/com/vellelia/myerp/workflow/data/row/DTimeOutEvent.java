/*
 * Holds a timeout event for a work item, with its instance, creation time, timeout time and
 * transaction number, and maps it to WF_TimeOutEvent. The key pairs work item and event id, and
 * doDelete removes rows by that same pair. Insert writes all six fields, while doUpdate throws
 * BKError. It implements Transaction, so the transaction number can be read and set through that
 * interface.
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

public class DTimeOutEvent extends Row implements Transaction {
	private int instanceID = -1;
	/**
	 * eventID starts at 1 while the other ids start at -1, so a new event that never calls
	 * setEventID is inserted with event id 1.
	 */
	private int eventID = 1;
	private int workitemID = -1;
	/**
	 * Both timestamps stay null until they are set or loaded.
	 */
	private Timestamp createTime = null;
	private Timestamp outTime = null;
	private int transactionID = -1;

	public DTimeOutEvent() {
	}

	public DTimeOutEvent(BKRowSet rs) throws SQLException {
		download(rs);
	}

	@Override
	protected Keys createKey() {
		// Work item 40 with event 2 yields {40, 2}; two events on one work item differ only by
		// event id.
		return Keys.createMKey(new int[] { this.workitemID, this.eventID });
	}

	@Override
	@SneakyThrows
	protected final void doDelete(final DBManager dbm) throws SQLException {
		PreparedStatement ps = dbm
				.getConnection()
				.prepareStatement(
						"delete from WF_TimeOutEvent where workitemID=? and eventID=?");
		ps.setInt(1, this.workitemID);
		ps.setInt(2, this.eventID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	protected void downloadFromRowSet(final BKRowSet rowset)
			throws SQLException {
		this.workitemID = rowset.bkGetInt("workitemID");
		this.eventID = rowset.bkGetInt("eventID");
		this.instanceID = rowset.bkGetInt("instanceID");
		this.createTime = rowset.bkGetTimestamp("createTime");
		this.outTime = rowset.bkGetTimestamp("outTime");
		// The transaction number comes from the same row, so a loaded event keeps the transaction
		// it was written under.
		this.transactionID = rowset.bkGetInt("TransactionID");

	}

	@Override
	@SneakyThrows
	protected final void doInsert(final DBManager dbm) throws SQLException {
		final PreparedStatement ps = dbm
				.getConnection()
				.prepareStatement(
						"insert into WF_TimeOutEvent(InstanceID,eventID,WorkItemID,createTime,outTime,TransactionID) values(?,?,?,?,?,?) ");
		ps.setInt(1, this.instanceID);
		ps.setInt(2, this.eventID);
		ps.setInt(3, this.workitemID);
		ps.setTimestamp(4, this.createTime);
		ps.setTimestamp(5, this.outTime);
		ps.setInt(6, this.transactionID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	protected final void doUpdate(final DBManager dbm) {
		throw new BKError("暂无操作");
	}

	public int getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(int instanceID) {
		this.instanceID = instanceID;
	}

	public int getWorkitemID() {
		return workitemID;
	}

	public void setWorkitemID(int workitemID) {
		this.workitemID = workitemID;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getOutTime() {
		return outTime;
	}

	public void setOutTime(Timestamp outTime) {
		this.outTime = outTime;
	}

	public int getEventID() {
		return eventID;
	}

	public void setEventID(int eventType) {
		this.eventID = eventType;
	}

	@Override
	public int getTransactionID() {
		return this.transactionID;
	}

	@Override
	public void setTransactionID(int TransactionID) {
		// The row is marked modified before the assignment, as the setters in DParticipator and
		// DTransition do.
		setModify();
		this.transactionID = TransactionID;
	}
}
