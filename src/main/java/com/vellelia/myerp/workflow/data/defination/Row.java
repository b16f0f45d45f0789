/*
 * Base for a persisted row whose state doCommit turns into an insert, update or delete. Rows start
 * NEW and download marks them NORMAL. setModify and setDelete move them on, and setCommit returns
 * them to NORMAL after writing. united merges states when an added row replaces one with equal
 * keys.
 */
package com.vellelia.myerp.workflow.data.defination;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;

import java.sql.SQLException;

public abstract class Row {
	
	public static final int NORMAL = 0;
	public static final int NEW = 1;
	public static final int MODIFY = 2;
	public static final int DELETE = 3;
	public static final int EMPTY = 4;
	
	private int rowState = -1;
	
	private Keys keys = null;
	
	public Row(){
		rowState = NEW;
	}
	
	public void download(BKRowSet rs) throws SQLException{
		rowState = NORMAL;
		downloadFromRowSet(rs);
	}
	
	/**
	 * Only a NORMAL row becomes MODIFY, so a NEW row is still inserted; a deleted row throws.
	 */
	public void setModify(){
		if(!isVisible()){
			throw new BKError("当前行数据无法修改");
		}
		if(rowState == NORMAL){
			rowState = MODIFY;
		}
	}
	
	public void setDelete(){
		// A row never written (NEW) becomes EMPTY, so commit writes nothing for it.
		if(rowState == NEW){
			rowState = EMPTY;
		}else{
			rowState = DELETE;
		}
	}
	
	public void setCommit(){
		rowState = NORMAL;
	}
	
	public int getRowState(){
		return rowState;
	}
	
	public boolean isVisible(){
		if(rowState == DELETE || rowState == EMPTY)
			return false;
		return true;
	}
	
	public boolean isNew(){
		if(this.rowState == NEW)
			return true;
		return false;
	}
	
	public void doCommit(DBManager dbMgr) throws SQLException{
		// NORMAL and EMPTY write nothing; DELETE runs doDelete, then reaches the EMPTY return.
		switch(rowState){
			case NORMAL: return;
			case NEW: doInsert(dbMgr); return;
			case MODIFY: doUpdate(dbMgr); return;
			case DELETE: doDelete(dbMgr); 
			case EMPTY: return;
		}
	}
	
	protected abstract void downloadFromRowSet(BKRowSet rs) throws SQLException;
	
	/**
	 * Keys are built once and cached, so later changes to key fields do not move the row within a
	 * map.
	 */
	public Keys getKeys(){
		if(keys == null){
			keys = createKey();
		}
		return keys;
	}
	
	/**
	 * Sets this row's state from the row it replaced. For example, a NEW row over a stored one
	 * becomes MODIFY, and deleting a row that replaced a NEW one gives EMPTY. Rows of different
	 * classes throw.
	 */
	public void united(Row row){
		if(row.getClass() != this.getClass())
			throw new BKError("错误的类型");
		if(row.rowState != NEW && this.rowState == NEW){
			this.rowState = MODIFY;
		}else if(row.rowState == NEW){
			if(this.rowState == MODIFY){
				this.rowState = NEW;
			}
			if(rowState == DELETE){
				this.rowState = EMPTY;
			}
		}else if(row.rowState == EMPTY && this.rowState == DELETE){
			this.rowState = EMPTY;
		}
	}
	
	protected abstract Keys createKey();
	
	protected abstract void doInsert(DBManager dbMgr) throws SQLException;
	
	protected abstract void doUpdate(DBManager dbMgr) throws SQLException;
	
	protected abstract void doDelete(DBManager dbMgr) throws SQLException;
}
