/*
 * Loads the execution-tree rows of one workflow instance, each recording an execution ID and the
 * source execution it came from, and answers child lookups on them. download must run first to
 * fill the map; getSonExecIDs then scans the visible rows.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DNodeExecTree;

import java.util.ArrayList;
import java.util.Iterator;

public class TNodeExecTree extends Table {

	public TNodeExecTree(int instanceID) {
		super(3, instanceID);
	}

	@Override
	public void download(DBManager manager, InstanceDataCache cache) {
		try {
			BKRowSet rowSet;
			if ((rowSet = manager.getPrepareResultSet(
					"select * from WF_NodeExecTree where instanceID=?",
					new Object[] { Integer.valueOf(this.instanceID) })).bkSize() > 0) {
				rowSet.bkFirst();

				// Each cursor row becomes one DNodeExecTree added through the base addRow before
				// the cursor advances.
				while (!rowSet.bkIsAfterLast()) {
					this.addRow(new DNodeExecTree(rowSet));
					rowSet.bkNext();
				}
			}

		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public int getTableNO() {
		return TableNO.TABLE_NODEEXECTREE;
	}

	/**
	 * Finds direct children only, not further descendants: rows (exec 4, src 2), (exec 6, src 2)
	 * and (exec 9, src 4) give getSonExecIDs(2) = [4, 6] without 9. Callers wanting a whole
	 * subtree must call again for each child.
	 */
	public ArrayList getSonExecIDs(int srcExecID) {
		ArrayList list = new ArrayList();
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DNodeExecTree tree;
			if ((tree = (DNodeExecTree) iterator.next()).isVisible()) {
				if (tree.getSrcExecID() == srcExecID) {
					list.add(Integer.valueOf(tree.getExecID()));
				}
			}
		}

		return list;
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
