/*
 * Holds the node-state rows of one workflow instance, keyed by instance ID and node ID, with
 * rollback support from RollBackTable. Besides keyed lookup it offers two bulk resets that clear
 * execution, lock and vote fields on the rows in place, and a query that gathers last work-item
 * IDs for a set of nodes. The protected overrides give the base class the row-specific load, copy,
 * restore and rollback-row construction.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.RollBackRow;
import com.vellelia.myerp.workflow.data.defination.RollBackTable;
import com.vellelia.myerp.workflow.data.defination.Row;
import com.vellelia.myerp.workflow.data.row.DNode;
import com.vellelia.myerp.workflow.data.row.DNode_RB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class TNode extends RollBackTable {

	public TNode(int instanceID) {
		super(2, instanceID);
	}

	@Override
	public int getTableNO() {
		return TableNO.TABLE_NODE;
	}

	/**
	 * The composite key is (instanceID, nodeID); the call returns null when no row exists, and it
	 * returns deleted rows too because visibility is not checked.
	 */
	public DNode getNodeData(int nodeID) {
		Keys keys = Keys.createMKey(new int[] {this.instanceID, nodeID});
		return (DNode) this.rows.get(keys);
	}

	/**
	 * Resets every row in the map, deleted or not: execution links, the work-item link and the
	 * binary result go back to -1, locks and flags go back to false, and all vote counters go back
	 * to 0.
	 */
	public void clearData4Restart() {
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DNode node;
			(node = (DNode) iterator.next()).setLastExecID(-1);
			node.setTaskLock(false);
			node.setRouteLock(false);
			node.setWorkitemCreated(false);
			node.setParentExecID(-1);
			node.setRefDocID(-1);
			node.setXorDone(false);
			node.setLastWorkItemID(-1);
			node.setVotePassCount(0);
			node.setVoteDenyCount(0);
			node.setVoteDisClaimCount(0);
			node.setVoteTotalCount(0);
			node.setVoteGuardCount(0);
			node.setBinaryResult(-1);
			node.setVoteParticipaterCount(0);
		}

	}

	/**
	 * Resets a smaller set of fields than clearData4Restart: last and parent execution IDs, ref
	 * doc ID, the xor flag and the last work-item ID are kept.
	 */
	public void clearData4ReAudit() {
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DNode node;
			(node = (DNode) iterator.next()).setTaskLock(false);
			node.setRouteLock(false);
			node.setWorkitemCreated(false);
			node.setVotePassCount(0);
			node.setVoteDenyCount(0);
			node.setVoteDisClaimCount(0);
			node.setVoteTotalCount(0);
			node.setVoteGuardCount(0);
			node.setBinaryResult(-1);
			node.setVoteParticipaterCount(0);
		}

	}

	/**
	 * Each ID in nodeIDs must have a row, because a missing one makes node null and the
	 * isWorkitemCreated call throws NullPointerException. Nodes with no work item created, or with
	 * node type 9, are skipped. Output order follows the HashSet's iteration order.
	 */
	public ArrayList getWorkitem4Trace(HashSet nodeIDs) {
		ArrayList list = new ArrayList();

		int nodeID;
		DNode node;
		for (Iterator iterator = nodeIDs.iterator(); iterator.hasNext();) {
			nodeID = ((Integer) iterator.next()).intValue();
			if (!(node = (DNode) this.rows.get(Keys.createMKey(new int[] { this.instanceID, nodeID }))).isWorkitemCreated()
					|| node.getNodeType() == 9) {
				continue;
			}

			list.add(Integer.valueOf(node.getLastWorkItemID()));
		}

		return list;
	}

	@Override
	protected final String getTableName() {
		return "WF_Node";
	}

	@Override
	protected final void restoreRow(Row source, Row target) {
		DNode sourceNode = (DNode) source;
		DNode targetNode = (DNode) target;
		targetNode.setValue(sourceNode);
	}

	@Override
	protected final Row copyRow(Row row) {
		DNode node;
		// Uses clone() on the row; the copy is what the base class keeps as the snapshot.
		return (node = (DNode) row).clone();
	}

	@Override
	protected final RollBackRow createRollBackRow(Row row) {
		DNode node = (DNode) row;
		DNode_RB rollBackRow;
		return rollBackRow = new DNode_RB(node);
	}

	@Override
	protected final RollBackRow loadRollBackRow(BKRowSet rowSet) throws SQLException {
		DNode_RB rollBackRow;
		return rollBackRow = new DNode_RB(rowSet);
	}

	@Override
	protected final Row loadRow(BKRowSet rowSet) throws SQLException {
		DNode node;
		return node = new DNode(rowSet);
	}
}
