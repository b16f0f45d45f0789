/*
 * Maps a WF_InstanceDoc record, keyed by instanceID and docID, onto fields. Delete and insert go
 * through JDBC, and updates are refused with a BKError. Whether docContent holds bytes decides
 * which of two insert statements runs. downloadFromRowSet never reads DocContent, so a loaded
 * object carries null content until setDocContent is called.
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

/**
 * docType has no initializer and so starts at 0, while the ID fields start at -1 and primary
 * starts true.
 */
public class DInstanceDoc extends Row {
	private int instanceID = -1;
	private int docID = -1;
	private int billID = -1;
	private String docKey;
	private int docType;
	/**
	 * The getter and setter pass the same array reference, so changes made to the caller's array
	 * after setDocContent show up in the next insert.
	 */
	private byte[] docContent;
	private boolean primary = true;
	private int nodeID = -1;

	public DInstanceDoc() {

	}

	public DInstanceDoc(BKRowSet rs) throws SQLException {
		download(rs);
	}

	/**
	 * Removes the record by InstanceID and DocID, the same two fields createKey uses.
	 */
	@Override
	@SneakyThrows
	protected final void doDelete(DBManager dbm) throws SQLException {
		Connection conn = dbm.getConnection();
		String sql = "delete from  WF_InstanceDoc where InstanceID=? and DocID=?";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, getInstanceID());
		pstmt.setInt(2, getDocID());
		pstmt.executeUpdate();
		pstmt.close();
	}

	@Override
	protected void downloadFromRowSet(BKRowSet rs) throws SQLException {
		this.instanceID = rs.bkGetInt("InstanceID");
		this.docID = rs.bkGetInt("DocID");
		this.billID = rs.bkGetInt("BillID");
		this.docKey = rs.bkGetString("DocKey");
		this.docType = rs.bkGetInt("DocType");
		// Only a stored 1 loads as true; 0 or any other number loads as false.
		this.primary = rs.bkGetInt("IsPrimary") == 1 ? true : false;
		this.nodeID = rs.bkGetInt("nodeID");
	}

	@Override
	@SneakyThrows
	protected final void doInsert(DBManager dbm) throws SQLException {
		Connection conn = dbm.getConnection();
		// With null content, the DocContent column is left out of the statement and its value
		// comes from the table definition. Otherwise an eighth placeholder carries the bytes.
		String sql = docContent == null
				? "insert into WF_InstanceDoc(InstanceID,DocID,BillID,DocKey,DocType,IsPrimary,nodeID) values(?,?,?,?,?,?,?)"
				: "insert into WF_InstanceDoc(InstanceID,DocID,BillID,DocKey,DocType,IsPrimary,nodeID,DocContent) values(?,?,?,?,?,?,?,?)";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, getInstanceID());
		pstmt.setInt(2, getDocID());
		pstmt.setInt(3, getBillID());
		pstmt.setString(4, getDocKey());
		pstmt.setInt(5, getDocType());
		// The boolean is stored as 1 or 0, the same encoding downloadFromRowSet reads back.
		pstmt.setInt(6, isPrimary() ? 1 : 0);
		pstmt.setInt(7, getNodeID());
		if (docContent != null) {
			// The stream length is the array length, e.g. a 2048-byte document streams 2048 bytes
			// into DocContent.
			ByteArrayInputStream bis = new ByteArrayInputStream(docContent);
			pstmt.setBinaryStream(8, bis, docContent == null ? 0 : docContent.length);
		}
		pstmt.executeUpdate();
		pstmt.close();
	}

	/**
	 * Stored documents are not edited in place, so any update request ends in a BKError.
	 */
	@Override
	protected final void doUpdate(DBManager dbm) {
		throw new BKError("暂无操作");
	}

	public int getInstanceID() {
		return this.instanceID;
	}

	public int getDocID() {
		return this.docID;
	}

	public int getBillID() {
		return this.billID;
	}

	public String getDocKey() {
		return this.docKey;
	}

	public int getDocType() {
		return this.docType;
	}

	public byte[] getDocContent() {
		return this.docContent;
	}

	public boolean isPrimary() {
		return this.primary;
	}

	public int getNodeID() {
		return this.nodeID;
	}

	public void setInstanceID(int instanceID) {
		this.setModify();
		this.instanceID = instanceID;
	}

	public void setDocID(int docID) {
		this.setModify();
		this.docID = docID;
	}

	public void setBillID(int billID) {
		this.setModify();
		this.billID = billID;
	}

	public void setDocKey(String docKey) {
		this.setModify();
		this.docKey = docKey;
	}

	public void setDocType(int docType) {
		this.setModify();
		this.docType = docType;
	}

	public void setDocContent(byte[] docContent) {
		this.setModify();
		this.docContent = docContent;
	}

	public void setPrimary(boolean primary) {
		this.setModify();
		this.primary = primary;
	}

	public void setNodeID(int nodeID) {
		this.setModify();
		this.nodeID = nodeID;
	}

	@Override
	public Keys createKey() {
		// Key order is instanceID then docID, matching the delete statement.
		return Keys.createMKey(new int[] { instanceID, docID });
	}

}
