/*
 * Row that holds an earlier saved row plus the transaction number it was captured under; it is
 * inserted into or deleted from a rollback table but never updated.
 */
package com.vellelia.myerp.workflow.data.defination;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;

import java.sql.SQLException;

public abstract class RollBackRow extends Row {
	
	/**
	 * Saved state copied back by RollBackTable.doRollBack and marked committed once this rollback
	 * row is written.
	 */
	protected Row row;
	
	protected int transactionID = -1;
	
	public RollBackRow(Row row){
		this.row = row;
	}
	
	public RollBackRow(BKRowSet rs) throws SQLException{
		download(rs);
	}
	
	public int getTransactionID(){
		return transactionID;
	}
	
	public void setTransactionID(int transactionID){
		this.transactionID = transactionID;
	}
	
	/**
	 * A rollback row that reaches MODIFY makes doCommit fail here.
	 */
	@Override
	protected final void doUpdate(DBManager dbMgr){
		throw new BKError("暂无操作");
	}

}
