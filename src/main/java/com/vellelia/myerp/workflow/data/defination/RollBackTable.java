/*
 * Keeps, for each commit, the prior state of modified or deleted rows in a companion "_RB" table,
 * and replays those saved rows to undo a transaction. download fills rows, a snapshot of copies
 * (rows2) and the stored rollback rows for the current transaction. doCommit turns snapshot
 * entries into rollback rows before it writes the changes, and doRollBack restores rows from them.
 * Both end by rebuilding the snapshot from the surviving rows. Subclasses supply the table name
 * and the loading, copying and restoring of rows.
 */
package com.vellelia.myerp.workflow.data.defination;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.common.InstanceState;
import com.vellelia.myerp.workflow.data.InstanceDataCache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public abstract class RollBackTable extends Table {
	
	/**
	 * Copies of rows as last loaded or committed, keyed like rows; the before-image of each
	 * modified or deleted row comes from here.
	 */
	private TreeMap rows2 = null;
	/**
	 * Rollback rows of one transaction; their comparator expects one more key value than data
	 * rows.
	 */
	private TreeMap rollBackRows = null;

	public RollBackTable(int keyCount, int tableNO) {
		super(keyCount, tableNO);
		rollBackRows = new TreeMap(new KeysComparator(keyCount + 1));
		rows2 = new TreeMap(new KeysComparator(keyCount));
	}

	@Override
	public void download(DBManager dbMgr, InstanceDataCache dataCache){
		try{
			String sql = "select * from " + getTableName() + " where instanceID=?";
			BKRowSet rs = dbMgr.getPrepareResultSet(sql, new Object[]{instanceID});
			if(rs.bkSize() > 0){
				rs.bkFirst();
				while(!rs.bkIsAfterLast()){
					Row row = loadRow(rs);
					this.addRow(row);
					// The snapshot gets a separate copy, so later edits to the live row leave the
					// before-image intact.
					Row row2 = copyRow(row);
					rows2.put(row2.getKeys(), row2);
					rs.bkNext();
				}
			}
			loadRollBackRows(dbMgr, dataCache.getTransactionID());
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public void doCommit(DBManager dbMgr, InstanceDataCache dataCache) throws SQLException{
		// The previous transaction's rollback rows are dropped from memory; this commit collects
		// its own.
		rollBackRows.clear();
		
		int instanceState = dataCache.getInstanceState();
		// Rollback rows are only produced while the instance is neither closed (1) nor killed (2);
		// closing or killing it deletes all stored rollback rows instead.
		boolean genRollback = instanceState != InstanceState.CLOSED && instanceState != InstanceState.KILLED;
		
		ArrayList clearKeys = new ArrayList();
		int transactionIndex = dataCache.getTransactionID();
				
		for(Iterator itr = rows.values().iterator(); itr.hasNext();){
			Row row = (Row) itr.next();
			if((row.getRowState() == Row.DELETE || row.getRowState() == Row.MODIFY) 
					&& genRollback){
				// The before-image is taken from the snapshot, because the live row already holds
				// the new values.
				Row oldRow = (Row)rows2.get(row.getKeys());
				RollBackRow rollBackRow = this.createRollBackRow(oldRow);
				rollBackRow.setTransactionID(transactionIndex);
				this.rollBackRows.put(rollBackRow.getKeys(), rollBackRow);
			}else if(row.getRowState() == Row.NEW && row instanceof Transaction){
				Transaction tRow = (Transaction)row;
				tRow.setTransactionID(transactionIndex);
			}
			// Removal waits for clearKeys, because removing from rows while iterating its values
			// would break the iterator.
			row.doCommit(dbMgr);
			if(row.getRowState() == Row.DELETE || row.getRowState() == Row.EMPTY){
				clearKeys.add(row.getKeys());
			}else{
				row.setCommit();
			}
		}
		// With rollback off, every stored rollback row of the instance is loaded already marked
		// deleted, so the loop below deletes them.
		if(!genRollback)
			loadAllRollBackRows(dbMgr);
		// Inserts the newly built rollback rows or deletes the loaded ones, then marks each
		// rollback row and its saved row committed.
		for(Iterator itr = this.rollBackRows.values().iterator(); itr.hasNext();){
			RollBackRow row = (RollBackRow) itr.next();
			row.doCommit(dbMgr);
			row.setCommit();
			row.row.setCommit();
		}
		// Clearing afterward leaves nothing to replay for a closed or killed instance.
		if(!genRollback)
			this.rollBackRows.clear();
		for(Iterator itr = clearKeys.iterator(); itr.hasNext();){
			Keys k = (Keys) itr.next();
			this.rows.remove(k);
		}
		// Rebuilt from the surviving rows, so the next commit takes its before-images from what
		// was just written.
		this.rows2.clear();
		for(Iterator itr = rows.values().iterator(); itr.hasNext();){
			Row row = (Row)itr.next();
			rows2.put(row.getKeys(), this.copyRow(row));
		}
	}

	@Override
	public void doRollBack(DBManager dbMgr, InstanceDataCache dataCache) throws SQLException{
		// Rows stamped one past the cache's number belong to the transaction being undone; with
		// the cache at 5, rows tagged 6 are deleted.
		int transactionID = dataCache.getTransactionID();
		transactionID++;
		
		ArrayList clearKeys = new ArrayList();
		for(Iterator itr = this.rows.values().iterator(); itr.hasNext();){
			Row row = (Row) itr.next();
			if(row instanceof Transaction){
				Transaction tRow = (Transaction)row;
				if(tRow.getTransactionID() == transactionID){
					row.setDelete();
					clearKeys.add(row.getKeys());
				}
			}
		}
		// Each rollback row is marked for deletion, and its saved row overwrites the current row
		// or is copied back in when that key is gone.
		for(Iterator itr = rollBackRows.values().iterator(); itr.hasNext();){
			RollBackRow row = (RollBackRow) itr.next();
			row.setDelete();
			Keys keys = row.row.getKeys();
			Row currentRow = (Row)this.rows.get(keys);
			Row savedRow = row.row;
			if(currentRow != null){
				this.restoreRow(savedRow, currentRow);
			}else{
				currentRow = copyRow(savedRow);
				this.rows.put(keys, currentRow);
			}
		}
		// Restored and deleted data rows are written before the rollback rows are removed from the
		// _RB table.
		for(Iterator itr = rows.values().iterator(); itr.hasNext();){
			Row row = (Row) itr.next();
			row.doCommit(dbMgr);
		}
		for(Iterator itr = this.rollBackRows.values().iterator(); itr.hasNext();){
			RollBackRow row = (RollBackRow) itr.next();
			row.doCommit(dbMgr);
		}
		for(Iterator itr = clearKeys.iterator(); itr.hasNext();){
			Keys k = (Keys) itr.next();
			this.rows.remove(k);
		}
		for(Iterator itr = this.rows.values().iterator(); itr.hasNext();){
			Row row = (Row) itr.next();
			row.setCommit();
		}
		// transactionID - 1 equals the cache's own number, so the stored rollback rows for it
		// replace the ones just deleted.
		loadRollBackRows(dbMgr, transactionID - 1);
		this.rows2.clear();
		for(Iterator itr = rows.values().iterator(); itr.hasNext();){
			Row row = (Row)itr.next();
			rows2.put(row.getKeys(), this.copyRow(row));
		}
	}
	
	/**
	 * Replaces rollBackRows with the stored rows for one instance and transaction number; an empty
	 * result leaves it empty.
	 */
	private void loadRollBackRows(DBManager dbMgr, int transactionID) throws SQLException{
		try{
			this.rollBackRows.clear();
			String sql = "select * from " + getTableName() + "_RB where instanceID=? and TransactionID=?";
			BKRowSet rs = dbMgr.getPrepareResultSet(sql, new Object[]{instanceID, transactionID});
			if(rs.bkSize() > 0){
				rs.bkFirst();
				while(!rs.bkIsAfterLast()){
					RollBackRow row = loadRollBackRow(rs);
					rollBackRows.put(row.getKeys(), row);
					rs.bkNext();
				}
			}
			rs.close();
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Like loadRollBackRows, but it covers every transaction and marks each row deleted so that
	 * committing removes it.
	 */
	private void loadAllRollBackRows(DBManager dbMgr) throws SQLException{
		try{
			this.rollBackRows.clear();
			String sql = "select * from " + getTableName() + "_RB where instanceID=? ";
			BKRowSet rs = dbMgr.getPrepareResultSet(sql, new Object[]{instanceID});
			if(rs.bkSize() > 0){
				rs.bkFirst();
				while(!rs.bkIsAfterLast()){
					RollBackRow row = loadRollBackRow(rs);
					rollBackRows.put(row.getKeys(), row);
					row.setDelete();
					rs.bkNext();
				}
			}
			rs.close();
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
		
	}
	
	protected abstract String getTableName();
	
	protected abstract Row loadRow(BKRowSet rs) throws SQLException;
	
	protected abstract RollBackRow loadRollBackRow(BKRowSet rs) throws SQLException;
	
	protected abstract RollBackRow createRollBackRow(Row row);
	
	protected abstract Row copyRow(Row oldRow);

	protected abstract void restoreRow(Row from, Row to);
	
	// rethrows any throwable unchanged, without wrapping checked exceptions
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
