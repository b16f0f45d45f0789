/*
 * Keyed, ordered collection of rows for one table. On commit it writes each row's pending state,
 * and on rollback it deletes the rows inserted by the undone transaction. Committed rows return to
 * NORMAL, while deleted or empty rows leave the map.
 */
package com.vellelia.myerp.workflow.data.defination;

import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.InstanceDataCache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public abstract class Table {
	
	/**
	 * Keyed by Keys holding exactly keyCount values; any comparison with a key of another size
	 * throws.
	 */
	protected TreeMap rows = null;
	
	protected int instanceID = -1;
 
	public Table(int keyCount, int tableNO){
		rows = new TreeMap(new KeysComparator(keyCount));
		this.instanceID = tableNO;
	}
	
	public abstract void download(DBManager dbMgr, InstanceDataCache dataCache);
	
	public void doCommit(DBManager dbMgr, InstanceDataCache dataCache) throws SQLException{		
		ArrayList clearKeys = new ArrayList();
		for(Iterator itr = rows.values().iterator(); itr.hasNext();){
			Row row = (Row) itr.next();
			// New transactional rows are stamped with the cache's current transaction number
			// before they are inserted.
			if(row.getRowState() == Row.NEW && row instanceof Transaction){
				Transaction tRow = (Transaction)row;
				tRow.setTransactionID(dataCache.getTransactionID());
			}
			row.doCommit(dbMgr);
			if(row.getRowState() == Row.DELETE || row.getRowState() == Row.EMPTY){
				clearKeys.add(row.getKeys());
			}else{
				row.setCommit();
			}
		}
		// Removal waits until iteration ends, because removing inside the values loop would break
		// the iterator.
		for(Iterator itr = clearKeys.iterator(); itr.hasNext();){
			Keys k = (Keys) itr.next();
			this.rows.remove(k);
		}
	}
	
	public void doRollBack(DBManager dbMgr, InstanceDataCache dataCache) throws SQLException{
		ArrayList clearKeys = new ArrayList();
		int transactionID = dataCache.getTransactionID();
		// The undone transaction is the next number: with the cache at 5, rows tagged 6 are marked
		// deleted.
		transactionID++;
		
		for(Iterator itr = this.rows.values().iterator(); itr.hasNext();){
			Row row = (Row) itr.next();
			if(row instanceof Transaction){
				Transaction tRow = (Transaction)row;
				if(tRow.getTransactionID() == transactionID){
					clearKeys.add(row.getKeys());
					row.setDelete();
				}
			}
		}
		// Every row is written, including pending edits unrelated to the undone transaction.
		for(Iterator itr = this.rows.values().iterator(); itr.hasNext();){
			Row row = (Row) itr.next();
			row.doCommit(dbMgr);
		}
		for(Iterator itr = clearKeys.iterator(); itr.hasNext();){
			Keys k = (Keys) itr.next();
			rows.remove(k);
		}
		for(Iterator itr = rows.values().iterator(); itr.hasNext();){
			Row row = (Row) itr.next();
			row.setCommit();
		}
	}
	
	public void addRow(Row row){
		// When the keys already exist, the new row replaces the old one and takes a merged state
		// through united.
		Row old = (Row)rows.put(row.getKeys(), row);
		if(old != null){
			row.united(old);
		}
	}
	
	public abstract int getTableNO();
}
