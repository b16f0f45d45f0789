/*
 * Holds one instance's workitem extension rows in memory, keyed by workitem ID, with rollback
 * support from RollBackTable under the table name WF_WorkitemExt. Callers either read a row, which
 * is null when it is absent or deleted, or get one that is created on demand. The final hooks
 * clone, restore and load DWorkitemExt rows and their DWorkitemExt_RB backups for the base class.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.RollBackRow;
import com.vellelia.myerp.workflow.data.defination.RollBackTable;
import com.vellelia.myerp.workflow.data.defination.Row;
import com.vellelia.myerp.workflow.data.row.DWorkitemExt;
import com.vellelia.myerp.workflow.data.row.DWorkitemExt_RB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class TWorkitemExt extends RollBackTable {
	public TWorkitemExt(int rowInitSize) {
		super(1, rowInitSize);
	}

	@Override
	public int getTableNO() {
		return TableNO.TABLE_WORKITEMEXT;
	}

	public DWorkitemExt getWorkitemExtOrInSert(int workitemID) {
		DWorkitemExt tmp = (DWorkitemExt) this.rows.get(Keys.createSKey(workitemID));
		// A deleted row throws instead of being recreated, so a deleted extension cannot be
		// revived through this method.
		if (tmp != null && !tmp.isVisible())
			throw new BKError("工作项扩展表项已删除！");

		if (tmp == null) {
			// A missing row is created with only the workitem and instance IDs set; other fields
			// keep the defaults of DWorkitemExt.
			tmp = new DWorkitemExt();
			tmp.setWorkitemID(workitemID);
			tmp.setInstanceID(this.instanceID);

			addRow(tmp);
		}

		return tmp;
	}

	public DWorkitemExt getWorkitemExt(int workitemID) {
		DWorkitemExt tmp = (DWorkitemExt) this.rows.get(Keys.createSKey(workitemID));
		if (tmp != null && tmp.isVisible())
			return tmp;

		return null;
	}

	public ArrayList getItemsByItemType(int type) {
		ArrayList item = new ArrayList();

		DWorkitemExt tmp;
		for (Iterator<DWorkitemExt> itr = ((Collection<DWorkitemExt>) this.rows.values()).iterator(); itr.hasNext();) {
			tmp = itr.next();
			// Only visible rows of the given type count; their workitem IDs are returned as boxed
			// Integers.
			if (tmp != null && tmp.isVisible() && tmp.getItemType() == type) {
				item.add(Integer.valueOf(tmp.getWorkitemID()));
			}
		}

		return item;
	}

	@Override
	protected final String getTableName() {
		return "WF_WorkitemExt";
	}

	@Override
	protected final void restoreRow(Row backRow, Row saveRow) {
		DWorkitemExt backRow1 = (DWorkitemExt) backRow;
		DWorkitemExt saveRow1 = (DWorkitemExt) saveRow;

		// Restores in place by copying the backup's values into the live row.
		saveRow1.setValue(backRow1);
	}

	@Override
	protected final Row copyRow(Row copyRow) {
		DWorkitemExt saveWorkItem = (DWorkitemExt) copyRow;

		// Returns a clone, so the snapshot is independent of later edits.
		return saveWorkItem.getClone();
	}

	@Override
	protected final RollBackRow createRollBackRow(Row copyRow) {
		DWorkitemExt tmp = (DWorkitemExt) copyRow;
		return new DWorkitemExt_RB(tmp);
	}

	@Override
	protected final RollBackRow loadRollBackRow(BKRowSet backRowSet) throws SQLException {
		return new DWorkitemExt_RB(backRowSet);
	}

	@Override
	protected final Row loadRow(BKRowSet saveRowSet) throws SQLException {
		return new DWorkitemExt(saveRowSet);
	}
}
