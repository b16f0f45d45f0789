/*
 * Holds the latest-transition rows of one workflow instance in memory, each linking a source
 * execution ID to a target node ID, on top of a table base with rollback support. Queries walk
 * this.rows and skip rows that are not visible. Removals never take entries out of the map: they
 * mark rows with setDelete, so later scans skip them through the visibility check. The protected
 * overrides supply the row-specific load, copy, restore and rollback-row construction that
 * RollBackTable calls.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.RollBackRow;
import com.vellelia.myerp.workflow.data.defination.RollBackTable;
import com.vellelia.myerp.workflow.data.defination.Row;
import com.vellelia.myerp.workflow.data.row.DLatestTransition;
import com.vellelia.myerp.workflow.data.row.DLatestTransition_RB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class TLatestTransition extends RollBackTable {

	public TLatestTransition(int instanceID) {
		super(3, instanceID);
	}

	@Override
	public int getTableNO() {
		return TableNO.TABLE_LATESTTRANSITION;
	}

	/**
	 * Marks each visible row deleted; rows already deleted are left as they are.
	 */
	public void removeAll() {
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DLatestTransition transition;
			if ((transition = (DLatestTransition) iterator.next()).isVisible()) {
				transition.setDelete();
			}
		}

	}

	/**
	 * Deletes every visible transition whose source is srcLatestExecID and returns the target node
	 * IDs of those rows as Integers, in map iteration order. For example, rows (src 5 → node 12)
	 * and (src 5 → node 14) give [12, 14] for srcLatestExecID 5. The list is empty if nothing
	 * matches.
	 */
	public ArrayList removeBySrclatestexecID(int srcLatestExecID) {
		ArrayList list = new ArrayList();
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DLatestTransition transition;
			if ((transition = (DLatestTransition) iterator.next()).isVisible()) {
				if (transition.getSrcLatestExecID() == srcLatestExecID) {
					list.add(Integer.valueOf(transition.getTgtNodeID()));
					transition.setDelete();
				}
			}
		}

		return list;
	}

	/**
	 * Only visible rows count: rows from sources 5 and 7 into node 12 give getCount(12) == 2, and
	 * drop to 1 once either is marked deleted.
	 */
	public int getCount(int tgtNodeID) {
		int count = 0;
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DLatestTransition transition;
			if ((transition = (DLatestTransition) iterator.next()).isVisible()) {
				if (transition.getTgtNodeID() == tgtNodeID) {
					++count;
				}
			}
		}

		return count;
	}

	/**
	 * Mirrors removeBySrclatestexecID but matches on the target: deletes the visible transitions
	 * into tgtNodeID and returns their source execution IDs instead.
	 */
	public ArrayList remove4Join(int tgtNodeID) {
		ArrayList list = new ArrayList();
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DLatestTransition transition;
			if ((transition = (DLatestTransition) iterator.next()).isVisible()) {
				if (transition.getTgtNodeID() == tgtNodeID) {
					transition.setDelete();
					list.add(Integer.valueOf(transition.getSrcLatestExecID()));
				}
			}
		}

		return list;
	}

	/**
	 * Returns the live row objects, so changes made through them change this table's rows.
	 */
	public ArrayList getDLatestTransitionByNodeID(int nodeID) {
		ArrayList list = new ArrayList();
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DLatestTransition transition;
			if ((transition = (DLatestTransition) iterator.next()).isVisible()) {
				if (transition.getTgtNodeID() == nodeID) {
					list.add(transition);
				}
			}
		}

		return list;
	}

	@Override
	protected final String getTableName() {
		return "WF_LatestTransition";
	}

	/**
	 * An entry already stored under the same keys is kept and the new row is dropped; only
	 * presence in the map is checked, so a deleted row under those keys also blocks the add.
	 */
	public void addRow(DLatestTransition transition) {
		Row row = transition;
		if (this.rows.get(row.getKeys()) != null) {
			return;
		}
		this.rows.put(row.getKeys(), transition);
	}

	@Override
	protected final void restoreRow(Row source, Row target) {
		DLatestTransition sourceTransition = (DLatestTransition) source;
		DLatestTransition targetTransition = (DLatestTransition) target;
		// Copies the values into the existing target object, so the instance held in the map keeps
		// its identity while its contents are rolled back.
		targetTransition.setValue(sourceTransition);
	}

	@Override
	protected final Row copyRow(Row row) {
		DLatestTransition transition;
		return (transition = (DLatestTransition) row).getClone();
	}

	@Override
	protected final RollBackRow createRollBackRow(Row row) {
		DLatestTransition transition = (DLatestTransition) row;
		DLatestTransition_RB rollBackRow;
		return rollBackRow = new DLatestTransition_RB(transition);
	}

	@Override
	protected final RollBackRow loadRollBackRow(BKRowSet rowSet) throws SQLException {
		DLatestTransition_RB rollBackRow;
		return rollBackRow = new DLatestTransition_RB(rowSet);
	}

	@Override
	protected final Row loadRow(BKRowSet rowSet) throws SQLException {
		DLatestTransition transition;
		return transition = new DLatestTransition(rowSet);
	}

	/**
	 * Generic entry point for the base class; any Row that is not a DLatestTransition fails the
	 * cast with ClassCastException.
	 */
	@Override
	public void addRow(Row row) {
		this.addRow((DLatestTransition)row);
	}
}
