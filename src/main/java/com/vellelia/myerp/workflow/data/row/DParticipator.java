/*
 * Represents one row of WF_Participator, tying a user to a work item of a workflow instance
 * together with a source user. Rows can be loaded from a row set, inserted or deleted, while
 * doUpdate throws BKError. Work item and user together form both the key and the delete condition.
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

public class DParticipator extends Row {

	/**
	 * Each id stays -1 until a setter or a row set load supplies it.
	 */
	private int userID = -1;
	private int workitemID = -1;
	private int instanceID = -1;
	private int srcUserID = -1;

	public DParticipator() {
	}

	public DParticipator(BKRowSet rs) throws SQLException {
		download(rs);
	}

	@Override
	@SneakyThrows
	protected final void doDelete(final DBManager dbm) throws SQLException {
		final PreparedStatement ps = dbm
				.getConnection()
				.prepareStatement(
						"delete from WF_Participator where workitemID=? and userID=?");
		ps.setInt(1, this.workitemID);
		ps.setInt(2, this.userID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	@SneakyThrows
	protected final void doInsert(final DBManager dbm) throws SQLException {
		final PreparedStatement ps = dbm
				.getConnection()
				.prepareStatement(
						"insert into WF_Participator(UserID,WorkItemID,InstanceID,SrcUserID) values(?,?,?,?) ");
		// Bound in the same order as the column list: UserID, WorkItemID, InstanceID, SrcUserID.
		ps.setInt(1, this.userID);
		ps.setInt(2, this.workitemID);
		ps.setInt(3, this.instanceID);
		ps.setInt(4, this.srcUserID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	protected final void doUpdate(final DBManager dbm) {
		throw new BKError("暂无操作");
	}

	public int getUserID() {
		return userID;
	}

	public int getWorkitemID() {
		return workitemID;
	}

	public int getInstanceID() {
		return instanceID;
	}

	public int getSrcUserID() {
		return srcUserID;
	}

	public void setUserID(int userID) {
		// Each of these setters calls setModify before the value changes.
		setModify();
		this.userID = userID;
	}

	public void setWorkitemID(int workitemID) {
		setModify();
		this.workitemID = workitemID;
	}

	public void setInstanceID(int instanceID) {
		setModify();
		this.instanceID = instanceID;
	}

	public void setSrcUserID(int srcUserID) {
		setModify();
		this.srcUserID = srcUserID;
	}

	@Override
	protected Keys createKey() {
		// Work item comes first: user 5 on work item 40 gives the key {40, 5}, matching doDelete's
		// workitemID and userID.
		return Keys.createMKey(new int[] { this.workitemID, this.userID });
	}

	@Override
	protected void downloadFromRowSet(final BKRowSet rowset)
			throws SQLException {
		this.workitemID = rowset.bkGetInt("workitemID");
		this.userID = rowset.bkGetInt("userID");
		this.instanceID = rowset.bkGetInt("InstanceID");
		this.srcUserID = rowset.bkGetInt("srcUserID");
	}

	/**
	 * Copies the four ids by direct field access, so the setters, and with them setModify, are not
	 * run for the copy.
	 */
	public DParticipator getClone() {
		final DParticipator data = new DParticipator();
		data.workitemID = this.workitemID;
		data.userID = this.userID;
		data.instanceID = this.instanceID;
		data.srcUserID = this.srcUserID;
		return data;
	}
}
