/*
 * Loads and queries the candidate-user rows of one workflow instance, where each row pairs a node
 * ID with a user ID. download fills the map from the database by instance ID; the other methods
 * scan the loaded rows, skip those that are not visible, and either list them or mark them
 * deleted.
 */
package com.vellelia.myerp.workflow.data.table;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.data.InstanceDataCache;
import com.vellelia.myerp.workflow.data.TableNO;
import com.vellelia.myerp.workflow.data.defination.Table;
import com.vellelia.myerp.workflow.data.row.DNodeCandidateUser;

import java.util.ArrayList;
import java.util.Iterator;

public class TNodeCandidateUser extends Table {

	public TNodeCandidateUser(int instanceID) {
		super(3, instanceID);
	}

	@Override
	public void download(DBManager manager, InstanceDataCache cache) {
		try {
			BKRowSet rowSet;
			if ((rowSet = manager.getPrepareResultSet(
					"select * from WF_NodeCandidateUser where instanceID=?",
					new Object[] { Integer.valueOf(this.instanceID) })).bkSize() > 0) {
				rowSet.bkFirst();

				while (!rowSet.bkIsAfterLast()) {
					this.addRow(new DNodeCandidateUser(rowSet));
					rowSet.bkNext();
				}
			}

		} catch (Throwable thrown) {
			// rethrow never returns normally; the throw keyword only tells the compiler the catch
			// block ends here.
			throw rethrow(thrown);
		}
	}

	@Override
	public int getTableNO() {
		return TableNO.TABLE_NODECANDIDATEUSER;
	}

	/**
	 * Returns the visible row objects themselves, not copies.
	 */
	public ArrayList getValues() {
		ArrayList list = new ArrayList();
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DNodeCandidateUser user;
			if ((user = (DNodeCandidateUser) iterator.next()).isVisible()) {
				list.add(user);
			}
		}

		return list;
	}

	/**
	 * Marks every visible candidate row for nodeID deleted; nothing happens if none match.
	 */
	public void removeNodeCandidateUser(int nodeID) {
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DNodeCandidateUser user;
			if ((user = (DNodeCandidateUser) iterator.next()).isVisible()) {
				if (user.getNodeID() == nodeID) {
					user.setDelete();
				}
			}
		}

	}

	/**
	 * Returns only user IDs as Integers, e.g. rows (node 4, user 10) and (node 4, user 11) give
	 * [10, 11] for node 4.
	 */
	public ArrayList getAllNodeCandidateUser(int nodeID) {
		ArrayList list = new ArrayList();
		Iterator iterator = this.rows.values().iterator();

		while (iterator.hasNext()) {
			DNodeCandidateUser user;
			if ((user = (DNodeCandidateUser) iterator.next()).isVisible()) {
				if (user.getNodeID() == nodeID) {
					list.add(Integer.valueOf(user.getUserID()));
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
