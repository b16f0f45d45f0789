/*
 * Loads the node-execution rows of one workflow instance, keyed by instance ID and execution ID,
 * and answers queries about them. download fills the map first. The other methods either scan all
 * rows (ordering by execution ID, or deciding whether a matching execution already exists) or
 * follow keyed lookups, including a walk from an execution up through its parent execution IDs.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DNodeExecution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public class TNodeExecution extends Table {

	public TNodeExecution(int instanceID) {
		super(2, instanceID);
	}

	@Override
	public void download(DBManager manager, InstanceDataCache cache) {
		try {
			BKRowSet rowSet;
			if ((rowSet = manager.getPrepareResultSet(
					"select * from WF_NodeExecution where instanceID=?",
					new Object[] { Integer.valueOf(this.instanceID) })).bkSize() > 0) {
				rowSet.bkFirst();

				while (!rowSet.bkIsAfterLast()) {
					this.addRow(new DNodeExecution(rowSet));
					rowSet.bkNext();
				}
			}

		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public int getTableNO() {
		return TableNO.TABLE_NODEEXECUTION;
	}

	/**
	 * A TreeMap keyed by execution ID returns the rows sorted by ascending exec ID, e.g. 7, 3, 5
	 * come back as 3, 5, 7. Visibility is not checked, so deleted rows of that version are
	 * included.
	 */
	public Collection getValuesInOrder(int verID) {
		TreeMap map = new TreeMap();
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DNodeExecution execution;
			if ((execution = (DNodeExecution) iterator.next()).getVerID() == verID) {
				map.put(Integer.valueOf(execution.getExecID()), execution);
			}
		}

		return map.values();
	}

	/**
	 * Input IDs with no row or only a deleted row are skipped, so the result can be shorter than
	 * execIDs and its positions need not line up with the input.
	 */
	public ArrayList getNodeIDByExecID(ArrayList execIDs) {
		ArrayList list = new ArrayList();
		Iterator iterator = execIDs.iterator();

		while (iterator.hasNext()) {
			int execID;
			DNodeExecution execution;
			if ((execution = (DNodeExecution) this.rows
					.get(Keys.createMKey(new int[] { this.instanceID, execID = ((Integer) iterator
							.next()).intValue() }))) != null) {
				if (execution.isVisible()) {
					list.add(Integer.valueOf(execution.getNodeID()));
				}
			}
		}

		return list;
	}

	/**
	 * The nested loops amount to one scan that returns false at the first visible row with the
	 * same nodeID and parentExecID, unless that row has node type 0 and parent -1, and return true
	 * when no row qualifies. For example, a row (node 3, parent 8, type 1) makes
	 * needCreateNewData(3, 8) false, while a lone row (node 3, parent -1, type 0) leaves
	 * needCreateNewData(3, -1) true.
	 */
	public boolean needCreateNewData(int nodeID, int parentExecID) {
		Iterator iterator = this.rows.values().iterator();
		DNodeExecution execution;
		do {
			do {
				do {
					do {
						if (!iterator.hasNext()) {
							return true;
						}
					} while (!(execution = (DNodeExecution) iterator.next()).isVisible());
				} while (execution.getNodeID() != nodeID);
			} while (execution.getParentExeID() != parentExecID);
		} while (execution.getNodeType() == 0 && execution.getParentExeID() == -1);

		return false;
	}

	// Walks up the parent executions until targetNodeID is found or stopNodeID is passed.
	public boolean search(int execID, int targetNodeID, int stopNodeID) {
		int nodeID;
		do {
			DNodeExecution execution;
			if ((execution = (DNodeExecution) this.rows.get(Keys.createMKey(new int[] {
					this.instanceID, execID }))) == null) {
				return false;
			}
			// The target is tested before the stop condition, so an execution whose node is both
			// target and stop yields true. Visibility is not checked, and a missing execution ID
			// ends the walk with false. Example: exec 10 (node 21) has parent 7 (node 22), which
			// has parent 3 (node 23). search(10, 23, 22) reads node 21, moves to 7, reads node 22,
			// which is the stop node, and returns false before reaching 23.
			if ((nodeID = execution.getNodeID()) == targetNodeID) {
				return true;
			}
			execID = execution.getParentExeID();
		} while (nodeID != stopNodeID);

		return false;
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
