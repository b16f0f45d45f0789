/*
 * Keeps one workflow instance's timeout events in memory, read from WF_TimeOutEvent for the
 * table's instanceID. Deleting only marks visible rows with setDelete; the rows stay in the map.
 * Lookups build a two-part key from instanceID and workitemID and treat rows that are no longer
 * visible as absent.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DTimeOutEvent;

import lombok.SneakyThrows;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class TTimeOutEvent extends Table {
	public TTimeOutEvent(int rowInitSize) {
		super(2, rowInitSize);
	}

	@Override
	@SneakyThrows
	public void download(DBManager dbManager, InstanceDataCache instanceDataCache) {
		// The query is filtered by the inherited instanceID field, so that field decides which
		// rows are loaded.
		BKRowSet currBKRowSet = dbManager.getPrepareResultSet("select * from WF_TimeOutEvent where instanceID=?", new Object[] { this.instanceID });

		// An empty result skips cursor positioning, but the rowset is still closed below.
		if (currBKRowSet.bkSize() > 0) {
			currBKRowSet.bkFirst();

			while (!currBKRowSet.bkIsAfterLast()) {
				addRow(new DTimeOutEvent(currBKRowSet));

				currBKRowSet.bkNext();
			}
		}

		currBKRowSet.close();
	}

	public void deleteTimeOut(int workitemID) {
		DTimeOutEvent timeOutEvent;
		// Marks every visible event of the given workitem as deleted. Rows that are already
		// invisible are left untouched.
		for (Iterator<DTimeOutEvent> itr = ((Collection<DTimeOutEvent>) rows.values()).iterator(); itr.hasNext();) {
			timeOutEvent = itr.next();
			if (timeOutEvent.isVisible() && timeOutEvent.getWorkitemID() == workitemID)
				timeOutEvent.setDelete();
		}
	}

	public void clearAllData() {
		DTimeOutEvent timeOutEvent;
		for (Iterator<DTimeOutEvent> itr = ((Collection<DTimeOutEvent>) rows.values()).iterator(); itr.hasNext();) {
			timeOutEvent = itr.next();
			if (timeOutEvent.isVisible())
				timeOutEvent.setDelete();
		}
	}

	/**
	 * Events whose workitemID is in the set are deleted, and the others are kept. The int ID is
	 * boxed to an Integer for contains, so a set holding other number types never matches.
	 */
	public void clearData4VoteNode(HashSet aliveWorkitemIDS) {
		DTimeOutEvent timeOutEvent;
		for (Iterator<DTimeOutEvent> itr = ((Collection<DTimeOutEvent>) rows.values()).iterator(); itr.hasNext();) {
			timeOutEvent = itr.next();
			if (timeOutEvent.isVisible() && aliveWorkitemIDS.contains(timeOutEvent.getWorkitemID()))
				timeOutEvent.setDelete();
		}
	}

	public boolean isTimeOutTaskExist(int instanceID, int workitemID) {
		// Because the key includes instanceID, the row must belong to that instance. A deleted row
		// reports false, the same as a missing one.
		DTimeOutEvent timeOutEvent = (DTimeOutEvent) rows.get(Keys.createMKey(new int[] { instanceID, workitemID }));

		if (timeOutEvent != null && timeOutEvent.isVisible()) {
			return true;
		}

		return false;
	}

	public DTimeOutEvent getTimeOutEvent(int instanceID, int workitemID) {
		// Same lookup as above; returns null for a missing or deleted event.
		DTimeOutEvent timeOutEvent = (DTimeOutEvent) rows.get(Keys.createMKey(new int[] { instanceID, workitemID }));

		if (timeOutEvent != null && timeOutEvent.isVisible()) {
			return timeOutEvent;
		}

		return null;
	}

	@Override
	public int getTableNO() {
		return TableNO.TABLE_TIMEOUT;
	}
}
