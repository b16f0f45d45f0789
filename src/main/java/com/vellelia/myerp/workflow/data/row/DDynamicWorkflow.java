/*
 * Maps a WF_DynamicWorkflow row keyed by instance and modify ID. The row records a workitem,
 * source and target nodes, a version ID and a binary definition. Rows are read from a BKRowSet and
 * can be inserted. Update and delete both throw BKError, so this class can only add a stored row,
 * never change or remove one.
 */
package com.vellelia.myerp.workflow.data.row;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Row;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import lombok.SneakyThrows;

public class DDynamicWorkflow extends Row {
	
	private int instanceID = -1;
	private int modifyID = -1;
	private int workitemID = -1;
	/**
	 * Unlike the other ID fields, which start at -1, srcNodeID starts at 1 until it is set or
	 * loaded.
	 */
	private int srcNodeID = 1;
	private int tgtNodeID = -1;
	private int verID	= -1;
	/**
	 * Raw bytes of the definition; null until set or loaded.
	 */
	private byte[] definition;

	public DDynamicWorkflow() {
	}
	
	public DDynamicWorkflow(BKRowSet rowset) throws SQLException {
		download(rowset);
	}

	@Override
	protected Keys createKey() {
		return Keys.createMKey(instanceID, modifyID);
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbManager) throws SQLException {
		// All seven columns are written in one statement, and the placeholders follow the listed
		// column order.
		String sb = "insert into WF_DynamicWorkflow(InstanceID,modifyID,workitemID,srcNodeID,tgtNodeID,verID,Definition)values(?,?,?,?,?,?,?)";

		Connection conn = dbManager.getConnection();
		PreparedStatement ps = conn.prepareStatement(sb.toString());

		ps.setInt(1, instanceID);
		ps.setInt(2, modifyID);
		ps.setInt(3, workitemID);
		ps.setInt(4, srcNodeID);
		ps.setInt(5, tgtNodeID);
		ps.setInt(6, verID);
		// A null definition is sent as an empty stream of length 0, so null is never dereferenced
		// here; a 200-byte array is sent as a stream of length 200.
		ps.setBinaryStream(7, new ByteArrayInputStream(definition==null?new byte[0]:definition), definition==null?0:definition.length);
		ps.executeUpdate();
		ps.close();
	}

	@Override
	protected final void doDelete(DBManager dbManager) {
		throw new BKError("暂无操作");
	}

	@Override
	protected void downloadFromRowSet(BKRowSet bkRowSet) throws SQLException {
		instanceID = bkRowSet.bkGetInt("InstanceID");
		modifyID = bkRowSet.bkGetInt("modifyID");
		workitemID = bkRowSet.bkGetInt("workitemID");
		srcNodeID = bkRowSet.bkGetInt("srcNodeID");
		tgtNodeID = bkRowSet.bkGetInt("tgtNodeID");
		verID	= bkRowSet.bkGetInt("verID");
		definition = bkRowSet.bkGetBytes("Definition");
	}

	@Override
	protected final void doUpdate(DBManager dbManager) {
		// Updates are refused with BKError; the class offers no way to change a stored row.
		throw new BKError("暂无操作");
	}

	public int getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(int instanceid) {
		setModify();
		this.instanceID = instanceid;
	}

	public int getModifyID() {
		return modifyID;
	}

	public void setModifyID(int modifyID) {
		setModify();
		this.modifyID = modifyID;
	}

	public int getWorkitemID() {
		return workitemID;
	}

	public void setWorkitemID(int workitemID) {
		setModify();
		this.workitemID = workitemID;
	}

	public int getSrcNodeID() {
		return srcNodeID;
	}

	public void setSrcNodeID(int srcNodeID) {
		setModify();
		this.srcNodeID = srcNodeID;
	}

	public int getTgtNodeID() {
		return tgtNodeID;
	}

	public void setTgtNodeID(int tgtNodeID) {
		setModify();
		this.tgtNodeID = tgtNodeID;
	}

	public int getVerID() {
		return verID;
	}

	public void setVerID(int verID) {
		setModify();
		this.verID = verID;
	}

	public byte[] getDefinition() {
		return definition;
	}

	public void setDefinition(byte[] definition) {
		setModify();
		this.definition = definition;
	}
}
