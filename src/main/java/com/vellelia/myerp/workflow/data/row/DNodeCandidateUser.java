/*
 * Links a user to a node of a workflow instance in WF_NodeCandidateUser. All three columns form
 * the key, so a link is changed by inserting or deleting it, and update does nothing. Setters call
 * setModify, and the row set constructor fills the fields through the inherited download.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Row;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

public class DNodeCandidateUser extends Row {

	private int userID = -1;

	private int instanceID = -1;

	private int nodeID = -1;

	public DNodeCandidateUser() {

	}

	public DNodeCandidateUser(BKRowSet bkRowSet) throws SQLException {
		download(bkRowSet);
	}

	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbm) throws SQLException {
		// Matches instance, node and user together, so only this user's link is removed and other
		// candidates of the same node stay in place.
		PreparedStatement pstmt = dbm
				.getConnection()
				.prepareStatement(
						"delete from WF_NodeCandidateUser where instanceId=? and nodeID=? and userID=?");
		pstmt.setInt(1, this.getInstanceID());
		pstmt.setInt(2, this.getNodeID());
		pstmt.setInt(3, this.getUserID());
		pstmt.executeUpdate();
		pstmt.close();
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		PreparedStatement pstmt = dbm
				.getConnection()
				.prepareStatement(
						"insert into WF_NodeCandidateUser(instanceID,nodeID,userID) values(?,?,?)");
		pstmt.setInt(1, this.getInstanceID());
		pstmt.setInt(2, this.getNodeID());
		pstmt.setInt(3, this.getUserID());
		pstmt.executeUpdate();
		pstmt.close();
	}

	@Override
	protected final void doUpdate(DBManager dbm) {

	}

	public int getUserID() {
		return this.userID;
	}

	public int getInstanceID() {
		return this.instanceID;
	}

	public int getNodeID() {
		return this.nodeID;
	}

	public void setUserID(int userID) {
		setModify();
		this.userID = userID;
	}

	public void setInstanceID(int instanceID) {
		setModify();
		this.instanceID = instanceID;
	}

	public void setNodeID(int nodeID) {
		setModify();
		this.nodeID = nodeID;
	}

	@Override
	protected Keys createKey() {

		// The key order is instance, node, user, which matches the delete's where clause.
		return Keys.createMKey(new int[] { instanceID, nodeID, userID });
	}

	@Override
	protected void downloadFromRowSet(BKRowSet bkRowSet) throws SQLException {
		this.instanceID = bkRowSet.bkGetInt("InstanceID");
		this.nodeID = bkRowSet.bkGetInt("nodeID");
		this.userID = bkRowSet.bkGetInt("userID");
	}

}
