/*
 * Holds per-role rights data in a map keyed by role ID and converts it to and from two row sets.
 * toObject clears the map, reads the metadata set keyed by META_NR_ROLE and then the data set
 * keyed by USERID, and creates a RoleRightData for each new ID. toRowSet writes every role back
 * into both sets.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.HashMap;
import java.util.Iterator;

public class RightDataSet {
	protected HashMap<Integer, RoleRightData> mapRoleRightData = new HashMap<Integer, RoleRightData>();

	public RightDataSet() {
		// RoleRightData.init is called again at the start of toObject.
		RoleRightData.init();
	}

	int size() {
		return mapRoleRightData.size();
	}

	boolean exists(int roleID) {
		return mapRoleRightData.containsKey(roleID);
	}

	void removeAll() {
		mapRoleRightData.clear();
	}

	/**
	 * With createNew false a missing role gives null; with true a new entry is created and stored.
	 */
	public RoleRightData getRoleRightData(int roleID, boolean createNew) {
		RoleRightData roleRightData = mapRoleRightData.get(roleID);
		if (roleRightData == null && createNew) {
			roleRightData = addRoleRightData(roleID);
		}
		return roleRightData;

	}

	RoleRightData addRoleRightData(int roleID) {
		RoleRightData data = new RoleRightData(roleID);

		// Replaces any entry already stored under this ID.
		mapRoleRightData.put(roleID, data);

		return data;

	}

	void addRoleRightData(RoleRightData data) {
		mapRoleRightData.put(data.getRoleID(), data);

	}

	/**
	 * Each entry's copy is made with newRoleID and stored under the ID that the copy's getRoleID
	 * returns.
	 */
	public RightDataSet clone(int newRoleID) {
		RightDataSet newSet = new RightDataSet();

		Iterator<RoleRightData> it = mapRoleRightData.values().iterator();
		RoleRightData data = null;
		while (it.hasNext()) {
			data = it.next();
			RoleRightData newData = data.clone(newRoleID);
			newSet.addRoleRightData(newData);
		}

		return newSet;
	}

	public boolean toObject(BKRowSet rstMetaRights, BKRowSet rstDBRights) {
		try {
			// Clearing first keeps roles that are absent from the new row sets from surviving; on
			// failure the map may be left partly filled.
			removeAll();
			RoleRightData.init();

			rstMetaRights.bkFirst();
			Integer roleID = null;
			RoleRightData data = null;
			while (!rstMetaRights.bkIsAfterLast()) {
				roleID = rstMetaRights.bkGetInt("META_NR_ROLE");
				data = getRoleRightData(roleID, true);
				if (data == null)
					data = addRoleRightData(roleID.intValue());
				data.toMetaObject(rstMetaRights);
				rstMetaRights.bkNext();
			}

			rstDBRights.bkFirst();
			while (!rstDBRights.bkIsAfterLast()) {

				roleID = rstDBRights.bkGetInt("USERID");
				data = getRoleRightData(roleID, true);
				if (data == null)
					data = addRoleRightData(roleID.intValue());

				data.toDataObject(rstDBRights);
				rstDBRights.bkNext();
			}

			return true;
		} catch (Throwable e) {
			DebugUtil.error(e);
			return false;
		}

	}

	/**
	 * 将权限信息填充到传入的权限rowset
	 */
	public boolean toRowSet(BKRowSet rstMetaRights, BKRowSet rstDBRights) {

		// HashMap order is unspecified, so roles are written in no fixed order; the method always
		// returns true.
		Iterator<RoleRightData> it = mapRoleRightData.values().iterator();
		RoleRightData data = null;
		while (it.hasNext()) {
			data = it.next();
			data.toMetaRowSet(rstMetaRights);
			data.toDataRowSet(rstDBRights);

		}

		return true;

	}

}
