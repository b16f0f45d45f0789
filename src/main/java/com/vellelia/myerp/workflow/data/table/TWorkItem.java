/*
 * Holds one instance's work items in memory, with rollback support from RollBackTable. The final
 * hooks at the end tell the base class how to clone, restore and load DWorkItem rows and their
 * DWorkItem_RB backups under the table name WF_WorkItem. Most queries scan all rows, skip
 * invisible ones and filter on state, node or parent. Lookups by ID use the single-int key from
 * Keys.createSKey. State changes are written onto the cached rows instead of removing them.
 * disBeginTypeItem needs the instance's workitem extension data to find items by type.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.RollBackRow;
import com.vellelia.myerp.workflow.data.defination.RollBackTable;
import com.vellelia.myerp.workflow.data.defination.Row;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.data.row.DWorkItem_RB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class TWorkItem
		extends RollBackTable {
	public TWorkItem(int rowInitSize) {
		super(1, rowInitSize);
	}

	@Override
	public int getTableNO() {
		return TableNO.TABLE_WORKITEM;
	}

	public void disActiveAllWorkitem() {
		DWorkItem tmp;
		// setActive(false) sits in the loop's update clause, so it runs on each row right after
		// next(), invisible rows included.
		for (Iterator<DWorkItem> itr = ((Collection<DWorkItem>) this.rows.values()).iterator(); itr.hasNext(); tmp
				.setActive(false)) {
			tmp = itr.next();
		}
	}

	public void removeAllUnFinishWorkItem() {
		DWorkItem tmp;
		for (Iterator<DWorkItem> itr = ((Collection<DWorkItem>) this.rows.values()).iterator(); itr.hasNext();) {
			tmp = itr.next();
			// Only visible NEW or ACCEPTED items become DISABLE; finished, suspended or other
			// states are left unchanged.
			if (tmp.isVisible() && (tmp.getWorkitemState() == WorkItemState.NEW || tmp.getWorkitemState() == WorkItemState.ACCEPTED)) {
				tmp.setWorkitemState(WorkItemState.DISABLE);
			}
		}
	}

	public DWorkItem getWorkItem(int workitemID) {
		// Unlike most lookups here, this returns the row even when it is invisible, or null when
		// it is absent.
		return (DWorkItem) this.rows.get(Keys.createSKey(workitemID));
	}

	/**
	 * Builds a SQL IN list from every row, invisible ones included. For example, IDs 3 and 7 give
	 * "(3,7," then "(3,7", then "(3,7)". With no rows the result is "()". The order follows map
	 * iteration.
	 */
	public String getWorkitemSearchCondition() {
		String result = "(";

		DWorkItem tmp;
		for (Iterator<DWorkItem> itr = ((Collection<DWorkItem>) this.rows.values()).iterator(); itr.hasNext();) {
			tmp = itr.next();
			result = result + tmp.getWorkitemID() + ",";
		}

		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}

		result = result + ")";

		return result;
	}

	public ArrayList getSonIDs(int workitemID) {
		ArrayList sonWorkitemIDs = new ArrayList();

		DWorkItem tmp;
		for (Iterator<DWorkItem> itr = ((Collection<DWorkItem>) this.rows.values()).iterator(); itr.hasNext();) {
			tmp = itr.next();
			// Child items are visible rows whose parent ID equals workitemID; they are returned as
			// boxed Integers.
			if (tmp.isVisible() && tmp.getParentWorkitemID() == workitemID) {
				sonWorkitemIDs.add(Integer.valueOf(tmp.getWorkitemID()));
			}
		}

		return sonWorkitemIDs;
	}

	public int getParentWorkitemID(int workitemID) {
		DWorkItem tmp = (DWorkItem) this.rows.get(Keys.createSKey(workitemID));
		// This checks isActive rather than isVisible, so an inactive row throws here even if it is
		// still visible.
		if (tmp != null && tmp.isActive()) {
			return tmp.getParentWorkitemID();
		}

		throw new BKError("数据缺失");
	}

	public ArrayList getVoteWorkitemsByNodeID(int nodeID) {
		ArrayList rows = new ArrayList();

		DWorkItem tmp;
		for (Iterator<DWorkItem> itr = ((Collection<DWorkItem>) this.rows.values()).iterator(); itr.hasNext();) {
			tmp = itr.next();
			// Returns every visible item on the node, whatever its state.
			if (tmp.isVisible() && tmp.getNodeID() == nodeID) {
				rows.add(tmp);
			}
		}

		return rows;
	}

	public ArrayList getAllAliveWorkItemByNodeID(int nodeID) {
		ArrayList result = new ArrayList();

		DWorkItem tmp;
		for (Iterator<DWorkItem> itr = ((Collection<DWorkItem>) this.rows.values()).iterator(); itr.hasNext();) {
			tmp = itr.next();
			if (tmp.isVisible() && tmp.getNodeID() == nodeID && (tmp.getWorkitemState() == WorkItemState.NEW || tmp.getWorkitemState() == WorkItemState.ACCEPTED)) {
				result.add(tmp);
			}
		}

		return result;
	}

	public ArrayList getUnfinshedAssistanceWorkItemByParentWorkItemID(int parentWorkitemID) {
		ArrayList result = new ArrayList();

		DWorkItem tmp;
		for (Iterator<DWorkItem> itr = ((Collection<DWorkItem>) this.rows.values()).iterator(); itr.hasNext();) {
			tmp = itr.next();
			if (tmp.isVisible() && tmp.getParentWorkitemID() == parentWorkitemID && (tmp.getWorkitemState() == WorkItemState.NEW || tmp.getWorkitemState() == WorkItemState.ACCEPTED)) {
				result.add(tmp);
			}
		}

		return result;
	}

	/**
	 * Returns the first visible match; if several rows share the exe ID, map iteration order
	 * decides which one is returned.
	 */
	public DWorkItem getWorkItemByExecID(int execID) {
		DWorkItem tmp;
		for (Iterator<DWorkItem> itr = ((Collection<DWorkItem>) this.rows.values()).iterator(); itr.hasNext();) {
			tmp = itr.next();
			if (tmp.isVisible() && tmp.getExeID() == execID) {
				return tmp;
			}

		}

		return null;
	}

	/**
	 * Returns the first visible NEW or ACCEPTED item in map iteration order, or null when none is
	 * pending.
	 */
	public DWorkItem getNextTODOWorkItem() {
		DWorkItem tmp;
		for (Iterator<DWorkItem> itr = ((Collection<DWorkItem>) this.rows.values()).iterator(); itr.hasNext();) {
			tmp = itr.next();
			if (tmp.isVisible() && (tmp.getWorkitemState() == WorkItemState.ACCEPTED || tmp.getWorkitemState() == WorkItemState.NEW)) {
				return tmp;
			}
		}

		return null;
	}

	public ArrayList getAllSuspendWorkItemByNodeID(int nodeID, int workitemID) {
		ArrayList suspendWorkitemIDS = new ArrayList();

		DWorkItem tmp;
		for (Iterator<DWorkItem> itr = ((Collection<DWorkItem>) this.rows.values()).iterator(); itr.hasNext();) {
			tmp = itr.next();

			// The item passed in is excluded even if it is suspended itself.
			if (tmp.isVisible() && tmp.getNodeID() == nodeID && tmp.getWorkitemID() != workitemID && tmp.getWorkitemState() == WorkItemState.SUSPEND) {
				suspendWorkitemIDS.add(Integer.valueOf(tmp.getWorkitemID()));
			}
		}

		return suspendWorkitemIDS;
	}

	/**
	 * Checks a transfer by throwing: the row must be active and owned by ownerID, and it must not
	 * be DISABLE or FINISHED. No visible ACCEPTED item on the same node may already belong to
	 * transferID. A normal return means the transfer is allowed.
	 */
	public void canTransfer(int workitemID, int ownerID, int transferID) {
		DWorkItem tmp = (DWorkItem) this.rows.get(Keys.createSKey(workitemID));
		if (tmp != null && tmp.isActive()) {
			if (tmp.getUserID() != ownerID) {
				throw new BKError("当前操作员没有此工作项权限！");
			}

			int workitemState = tmp.getWorkitemState();
			if (workitemState == WorkItemState.DISABLE) {
				throw new BKError("此工作项已失效!");
			}
			if (workitemState == WorkItemState.FINISHED) {
				throw new BKError("此工作项已提交!");
			}

			DWorkItem workitem;
			for (Iterator<DWorkItem> itr = ((Collection<DWorkItem>) this.rows.values()).iterator(); itr.hasNext();) {
				workitem = itr.next();
				if (workitem.isVisible() && workitem.getNodeID() == tmp.getNodeID() && workitem.getWorkitemState() == WorkItemState.ACCEPTED && workitem
						.getUserID() == transferID) {
					throw new BKError("移交对象已有权限，当前工作项无法移交！");
				}
			}
			return;
		}

		throw new BKError("数据缺失");
	}

	public void setWorkitemUseful(boolean isSuspend, int workitemID) {
		DWorkItem tmp = (DWorkItem) this.rows.get(Keys.createSKey(workitemID));

		// Only visible rows in NEW, ACCEPTED or OUT_OF_USE are changed; any other state is ignored
		// without error.
		if ((tmp != null) && (tmp.isVisible())
				&& ((tmp.getWorkitemState() == WorkItemState.NEW) || (tmp.getWorkitemState() == WorkItemState.ACCEPTED)
						|| (tmp.getWorkitemState() == WorkItemState.OUT_OF_USE))) {
			if (isSuspend) {
				// When isSuspend is true, a pending state is restored: an item with userID 5
				// becomes ACCEPTED, while userID 0 becomes NEW. When it is false, the item becomes
				// OUT_OF_USE.
				if (tmp.getUserID() > 0)
					tmp.setWorkitemState(WorkItemState.ACCEPTED);
				else
					tmp.setWorkitemState(WorkItemState.NEW);
			} else {
				tmp.setWorkitemState(WorkItemState.OUT_OF_USE);
			}
		}
	}

	public ArrayList getIDSByTransactionID(int transactionID) {
		ArrayList workitemIDs = new ArrayList();

		DWorkItem tmp;
		for (Iterator<DWorkItem> itr = ((Collection<DWorkItem>) this.rows.values()).iterator(); itr.hasNext();) {
			tmp = itr.next();

			// There is no visibility check here, so deleted rows of the transaction are included.
			if (tmp.getTransactionID() == transactionID) {
				workitemIDs.add(Integer.valueOf(tmp.getWorkitemID()));
			}
		}

		return workitemIDs;
	}

	@Override
	protected final String getTableName() {
		return "WF_WorkItem";
	}

	/**
	 * Walks up the parent chain from workitemID, collecting visible items, until one on nodeID is
	 * found. For example, item 5 (node 2, parent 3) and item 3 (node 1, parent -1) with nodeID 1
	 * give [5, 3]. With nodeID 9 the walk reaches parent -1 and still returns [5, 3].
	 */
	public ArrayList getUserParticipate(int workitemID, int nodeID) {
		ArrayList list = new ArrayList();

		DWorkItem workitem;
		while ((workitem = (DWorkItem) this.rows.get(Keys.createSKey(workitemID))) != null
				&& workitem.isVisible()) {
			list.add(workitem);

			if (workitem.getNodeID() == nodeID) {
				return list;
			}

			workitemID = workitem.getParentWorkitemID();

			// The walk stops once the list is as long as the table, so a parent cycle cannot loop
			// forever.
			if ((workitemID != -1) && (list.size() < this.rows.size())) {
				continue;
			}
			if (list.size() > this.rows.size()) {
				list = null;
			}
			return list;
		}

		// the chain ended on a missing or invisible workitem
		return null;
	}

	public void disBeginTypeItem(InstanceDataCache instanceDataCache) {
		// Item type 1 is read from the extension table; each listed item that is visible and not
		// yet DISABLE is set to DISABLE.
		ArrayList<Integer> workitemIDS = instanceDataCache.getWorkitemExt().getItemsByItemType(1);
		for (Iterator itr = workitemIDS.iterator(); itr.hasNext();) {
			int workitemID = ((Integer) itr.next()).intValue();
			DWorkItem tmp = (DWorkItem) this.rows.get(Keys.createSKey(workitemID));

			if ((tmp != null) && (tmp.isVisible()) && (tmp.getWorkitemState() != WorkItemState.DISABLE))
				tmp.setWorkitemState(WorkItemState.DISABLE);
		}
	}

	@Override
	protected final void restoreRow(Row backRow, Row saveRow) {
		DWorkItem backRow1 = (DWorkItem) backRow;
		DWorkItem saveRow1 = (DWorkItem) saveRow;

		// A rollback copies the backup row's values into the live row in place, so references to
		// that row stay valid.
		saveRow1.setValue(backRow1);
	}

	@Override
	protected final Row copyRow(Row copyWorkItem) {
		DWorkItem saveWorkItem = (DWorkItem) copyWorkItem;

		// The snapshot is a clone, so later edits to the live row do not change the saved copy.
		return saveWorkItem.getClone();
	}

	@Override
	protected final RollBackRow createRollBackRow(Row copyRow) {
		DWorkItem tmp = (DWorkItem) copyRow;
		return new DWorkItem_RB(tmp);
	}

	@Override
	protected final RollBackRow loadRollBackRow(BKRowSet backRowSet) throws SQLException {
		return new DWorkItem_RB(backRowSet);
	}

	@Override
	protected final Row loadRow(BKRowSet saveRowSet) throws SQLException {
		return new DWorkItem(saveRowSet);
	}
}
