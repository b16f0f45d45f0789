/*
 * Manages the participator rows of one workflow instance, each linking a work item to a user and
 * to the user it came from (srcUserID). download fills the map first. Keyed lookups use the pair
 * (workitemID, userID), while scans skip rows that are not visible. Transfers mark the old row
 * deleted and add a new row whose srcUserID records the handing-over user. reSetPP and
 * createTransferParticipators share a userID → srcUserID map shape, so one's output can feed the
 * other.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Keys;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DParticipator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class TParticipator extends Table {

	public TParticipator(int instanceID) {
		super(2, instanceID);
	}

	@Override
	public void download(DBManager manager, InstanceDataCache cache) {
		try {
			BKRowSet rowSet;
			if ((rowSet = manager.getPrepareResultSet(
					"select * from WF_Participator where instanceID=?",
					new Object[] { Integer.valueOf(this.instanceID) })).bkSize() > 0) {
				rowSet.bkFirst();

				while (!rowSet.bkIsAfterLast()) {
					this.addRow(new DParticipator(rowSet));
					rowSet.bkNext();
				}
			}

		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public int getTableNO() {
		return TableNO.TABLE_PARTICIPATOR;
	}

	/**
	 * Marks every row deleted, including rows already deleted, without a visibility check.
	 */
	public void removeAllParticipator() {
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DParticipator participator;
			(participator = (DParticipator) iterator.next()).setDelete();
		}

	}

	/**
	 * Returns the srcUserID of the first visible row matching both workitemID and userID, and
	 * throws BKError when the scan ends without a match.
	 */
	public int getSrcUserID(int workitemID, int userID) {
		Iterator iterator = this.rows.values().iterator();

		DParticipator participator;
		do {
			if (!iterator.hasNext()) {
				throw new BKError("数据缺失");
			}
		} while (!(participator = (DParticipator) iterator.next()).isVisible()
				|| participator.getWorkitemID() != workitemID || participator.getUserID() != userID);

		return participator.getSrcUserID();
	}

	public boolean canAccept(int workitemID, int userID) {
		// The key has no instance ID, only (workitemID, userID); a deleted row counts as absent.
		Keys keys = Keys.createMKey(new int[] { workitemID, userID });
		DParticipator participator;
		return (participator = (DParticipator) this.rows.get(keys)) != null && participator.isVisible();
	}

	/**
	 * Picks uniformly among the visible participants of the work item using a fresh Random per
	 * call, and throws BKError when there are none.
	 */
	public int randomParticipator(int workitemID) {
		ArrayList list = new ArrayList();
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DParticipator participator;
			if ((participator = (DParticipator) iterator.next()).isVisible()
					&& participator.getWorkitemID() == workitemID) {
				list.add(Integer.valueOf(participator.getUserID()));
			}
		}

		if (list.size() == 0) {
			throw new BKError("无法随机选取参与者！");
		} else {
			return ((Integer) list
					.get(new Random().nextInt(list.size()))).intValue();
		}
	}

	public int firstindependentParticipator(int workitemID) {
		ArrayList list = new ArrayList();
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DParticipator participator;
			if ((participator = (DParticipator) iterator.next()).isVisible()
					&& participator.getWorkitemID() == workitemID) {
				list.add(participator);
			}
		}

		if (list.size() == 0) {
			throw new BKError("找不到指定工作项的参与者！");
		} else {
			// Returns the first participant whose srcUserID is not -1, falling back to the first
			// one collected. For example, collected users 5 (src -1) and 8 (src 5) give 8, while
			// if all have src -1 the first one, 5, is returned.
			iterator = list.iterator();
			DParticipator participator;
			do {
				if (!iterator.hasNext()) {
					return ((DParticipator) list.get(0)).getUserID();
				}
			} while ((participator = (DParticipator) iterator.next()).getSrcUserID() == -1);

			return participator.getUserID();
		}
	}

	/**
	 * The caller must hold a visible participant row for the work item, or BKError is thrown.
	 */
	public void transferWorkitem(int workitemID, int userID, int targetUserID) {
		Keys keys = Keys.createMKey(new int[] { workitemID, userID });
		DParticipator newParticipator;
		DParticipator participator;
		if ((participator = (DParticipator) this.rows.get(keys)) != null
				&& participator.isVisible()) {
			Keys targetKeys = Keys
					.createMKey(new int[] { workitemID, targetUserID });
			DParticipator targetParticipator = (DParticipator) this.rows
					.get(targetKeys);
			// The source row is deleted before the target check, so it is removed even when the
			// target already participates and no new row is added.
			participator.setDelete();
			if (targetParticipator != null) {
				if (targetParticipator.isVisible()) {
					return;
				}
			}

			(newParticipator = new DParticipator()).setInstanceID(participator.getInstanceID());
			newParticipator.setSrcUserID(userID);
			newParticipator.setUserID(targetUserID);
			newParticipator.setWorkitemID(participator.getWorkitemID());
			this.addRow(newParticipator);
		} else {
			throw new BKError("当前操作员没有转交权限！");
		}
	}

	/**
	 * Unlike transferWorkitem there is no null or visibility check: a missing (workitemID, userID)
	 * row throws NullPointerException, and the new row is added without checking whether the
	 * target already participates.
	 */
	public void transferVoteWorkitem(int workitemID, int userID, int targetUserID) {
		Keys keys = Keys.createMKey(new int[] { workitemID, userID });
		DParticipator participator;
		(participator = (DParticipator) this.rows.get(keys)).setDelete();
		DParticipator newParticipator;
		(newParticipator = new DParticipator()).setInstanceID(participator.getInstanceID());
		newParticipator.setSrcUserID(userID);
		newParticipator.setUserID(targetUserID);
		newParticipator.setWorkitemID(workitemID);
		this.addRow(newParticipator);
	}

	/**
	 * Builds userID → srcUserID for the other visible participants and then maps targetUserID to
	 * userID; that last put overrides any existing entry for the target. For example, participants
	 * 5 (src -1) and 6 (src 5), with a transfer from 6 to 8, give {5: -1, 8: 6}.
	 */
	public HashMap createTransferParticipators(int workitemID, int userID,
			int targetUserID) {
		HashMap map = new HashMap();
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DParticipator participator;
			if ((participator = (DParticipator) iterator.next()).isVisible()
					&& participator.getWorkitemID() == workitemID && participator.getUserID() != userID) {
				map.put(Integer.valueOf(participator.getUserID()),
						Integer.valueOf(participator.getSrcUserID()));
			}
		}

		map.put(Integer.valueOf(targetUserID), Integer.valueOf(userID));
		return map;
	}

	/**
	 * Returns the live row objects of the work item's visible participants.
	 */
	public ArrayList getPPByWorkitemID(int workitemID) {
		ArrayList list = new ArrayList();
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DParticipator participator;
			if ((participator = (DParticipator) iterator.next()).isVisible()) {
				if (participator.getWorkitemID() == workitemID) {
					list.add(participator);
				}
			}
		}

		return list;
	}

	/**
	 * Marks deleted every visible participant of the work item; other work items are untouched.
	 */
	public void reomvePPByWorkitemID(int workitemID) {
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DParticipator participator;
			if ((participator = (DParticipator) iterator.next()).isVisible()) {
				if (participator.getWorkitemID() == workitemID) {
					participator.setDelete();
				}
			}
		}

	}

	/**
	 * Consumes the caller's map: it is emptied of users who already participate. Example: visible
	 * rows for users 5 and 6 with srcUserIDs {6: 5, 8: 6} delete 5, keep 6 with its old srcUserID,
	 * and add 8 with srcUserID 6.
	 */
	public void reSetPP(int workitemID, HashMap srcUserIDs) {
		Iterator iterator = this.rows.values().iterator();

		DParticipator participator;
		while (iterator.hasNext()) {
			if ((participator = (DParticipator) iterator.next()).isVisible()) {
				if (participator.getWorkitemID() == workitemID) {
					// remove both tests membership and takes the user out of the map, so kept
					// users are not added again below.
					if (srcUserIDs.remove(Integer.valueOf(participator.getUserID())) == null) {
						participator.setDelete();
					}
				}
			}
		}

		// Only users without a visible row remain here, and each becomes a new row with the
		// srcUserID from the map.
		iterator = srcUserIDs.keySet().iterator();

		while (iterator.hasNext()) {
			int userID;
			participator = new DParticipator();
			userID = ((Integer) iterator.next()).intValue();
			participator.setUserID(userID);
			participator.setWorkitemID(workitemID);
			participator.setInstanceID(this.instanceID);
			participator.setSrcUserID(((Integer) srcUserIDs.get(Integer
					.valueOf(userID))).intValue());
			this.addRow(participator);
		}

	}

	// Rethrows any throwable, checked or not, without wrapping it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
