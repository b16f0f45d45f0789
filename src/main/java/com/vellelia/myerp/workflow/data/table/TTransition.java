/*
 * Loads one instance's WF_Transition rows into the in-memory map. The first row stored under a key
 * is kept, and later rows with the same keys are dropped.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Row;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DTransition;

import lombok.SneakyThrows;

public class TTransition extends Table {
	public TTransition(int rowInitSize) {
		super(4, rowInitSize);
	}

	@Override
	@SneakyThrows
	public void download(DBManager dbManager, InstanceDataCache instanceDataCache) {
		BKRowSet currBKRowSet = dbManager.getPrepareResultSet("select * from WF_Transition where instanceID=?", new Object[] { this.instanceID });

		if (currBKRowSet.bkSize() > 0) {
			currBKRowSet.bkFirst();

			while (!currBKRowSet.bkIsAfterLast()) {
				addRow(new DTransition(currBKRowSet));

				currBKRowSet.bkNext();
			}
		}
	}

	/**
	 * Duplicates are ignored rather than replaced: if a row already sits under these keys, the new
	 * row is discarded.
	 */
	public void addRow(DTransition row) {
		if (this.rows.get(row.getKeys()) != null)
			return;

		this.rows.put(row.getKeys(), row);
	}

	@Override
	public int getTableNO() {
		return TableNO.TABLE_TRANSITION;
	}

	@Override
	public void addRow(Row row) {
		addRow((DTransition) row);
	}
}
