/*
 * Maps a WF_AutoSubmit row, keyed by instance and user ID, with an integer state stored in column
 * aState. Rows are read from a BKRowSet, inserted with all three columns, and updated by changing
 * only aState; deleting is not supported and throws BKError.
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
import lombok.SneakyThrows;

public class DAutoSubmit extends Row {
	
	private int instanceID = -1;
	private int userID = -1;
	/**
	 * Starts at 0 while both ID fields start at -1; it is read from and written to column aState.
	 */
	private int state = 0;

	public DAutoSubmit() {
	}

	public DAutoSubmit(BKRowSet rowset) throws SQLException {
		download(rowset);
	}

	@Override
	protected void downloadFromRowSet(BKRowSet bkRowSet) throws SQLException {
		instanceID = bkRowSet.bkGetInt("instanceID");
		userID = bkRowSet.bkGetInt("userID");
		// The column is aState, not state, which matches the accessor names getaState and
		// setaState.
		state = bkRowSet.bkGetInt("aState");
	}

	@Override
	protected Keys createKey() {
		// Instance and user ID together form the key, the same pair the update's where clause
		// uses.
		return Keys.createMKey(instanceID, userID);
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbManager) throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append("insert into WF_AutoSubmit(")
			.append("InstanceID,")
			.append("userID,")
			.append("aState")
			.append(") values(?,?,?) ");
		
		Connection conn = dbManager.getConnection();
		PreparedStatement ps = conn.prepareStatement(sb.toString());
		
		ps.setInt(1, instanceID);
		ps.setInt(2, userID);
		ps.setInt(3, state);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	@SneakyThrows
	protected final void doUpdate(DBManager dbManager) throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append("update WF_AutoSubmit set ")
			.append("aState=? ")
			.append("where InstanceID=? and userID=?");

		Connection conn = dbManager.getConnection();
		PreparedStatement ps = conn.prepareStatement(sb.toString());

		ps.setInt(1, state);
		ps.setInt(2, instanceID);
		ps.setInt(3, userID);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	protected final void doDelete(DBManager dbManager) {
		// Deleting is refused with a BKError whose message says that no operation is available
		// yet.
		throw new BKError("暂无操作");
	}

	public int getaState() {
		return state;
	}

	public void setaState(int state) {
		setModify();
		this.state = state;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		setModify();
		this.userID = userID;
	}

	public int getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(int instanceID) {
		setModify();
		this.instanceID = instanceID;
	}
}
