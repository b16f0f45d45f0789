/*
 * Represents one WF_InstanceLog entry that is written once and never changed. doInsert stores all
 * seven fields, downloadFromRowSet reads them back, and both doDelete and doUpdate throw BKError.
 * createKey pairs instanceID with execID.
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
import java.sql.Timestamp;
import lombok.SneakyThrows;

public class DInstanceLog extends Row {
	/**
	 * Starts as an empty string, so an insert without setLogInfo writes "" rather than null. A
	 * loaded entry takes whatever bkGetString returns.
	 */
	private String logInfo = "";
	private int nodeType = -1;
	private int execID = -1;
	private int instanceID = -1;
	private int operatorID = -1;
	private int refBillID = -1;
	/**
	 * Left null until set or loaded; doInsert passes it to setTimestamp as is.
	 */
	private Timestamp createTime = null;

	public DInstanceLog() {
	}

	public DInstanceLog(BKRowSet rs) throws SQLException {
		download(rs);
	}

	/**
	 * Key order is instanceID then execID.
	 */
	@Override
	protected Keys createKey() {
		return Keys.createMKey(new int[] { instanceID, execID });
	}

	/**
	 * Log entries are kept, so any delete request ends in a BKError.
	 */
	@Override
	protected final void doDelete(DBManager dbm) {
		throw new BKError("暂无操作");
	}

	@Override
	protected void downloadFromRowSet(BKRowSet rs) throws SQLException {
		this.refBillID = rs.bkGetInt("RefBillID");
		this.createTime = rs.bkGetTimestamp("CreateTime");
		this.operatorID = rs.bkGetInt("OperatorID");
		this.instanceID = rs.bkGetInt("InstanceID");
		this.execID = rs.bkGetInt("ExecID");
		this.nodeType = rs.bkGetInt("NodeType");
		this.logInfo = rs.bkGetString("LogInfo");
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		Connection conn = dbm.getConnection();
		// The column order here differs from the field declarations; placeholder indexes follow
		// this column list.
		String sql = "insert into WF_InstanceLog(RefBillID,CreateTime,OperatorID,InstanceID,ExecID,NodeType,LogInfo) values (?,?,?,?,?,?,?)";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, refBillID);
		pstmt.setTimestamp(2, createTime);
		pstmt.setInt(3, operatorID);
		pstmt.setInt(4, instanceID);
		pstmt.setInt(5, execID);
		pstmt.setInt(6, nodeType);
		pstmt.setString(7, logInfo);
		pstmt.executeUpdate();
		pstmt.close();
	}

	/**
	 * Log entries are not edited, so any update request ends in a BKError.
	 */
	@Override
	protected final void doUpdate(DBManager dbm) {
		throw new BKError("暂无操作");
	}

	public String getLogInfo() {
		return this.logInfo;
	}

	public int getNodeType() {
		return this.nodeType;
	}

	public int getExecID() {
		return this.execID;
	}

	public int getInstanceID() {
		return this.instanceID;
	}

	public int getOperatorID() {
		return this.operatorID;
	}

	public int getRefBillID() {
		return this.refBillID;
	}

	public Timestamp getCreateTime() {
		return this.createTime;
	}

	public void setLogInfo(String logInfo) {
		this.setModify();
		this.logInfo = logInfo;
	}

	public void setNodeType(int nodeType) {
		this.setModify();
		this.nodeType = nodeType;
	}

	public void setExecID(int execID) {
		this.setModify();
		this.execID = execID;
	}

	public void setInstanceID(int instanceID) {
		this.setModify();
		this.instanceID = instanceID;
	}

	public void setOperatorID(int operatorID) {
		this.setModify();
		this.operatorID = operatorID;
	}

	public void setRefBillID(int refBillID) {
		this.setModify();
		this.refBillID = refBillID;
	}

	public void setCreateTime(Timestamp createTime) {
		this.setModify();
		this.createTime = createTime;
	}

}
