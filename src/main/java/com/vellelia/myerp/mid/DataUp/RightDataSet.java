/*
 * Keeps rights per role ID as RoleRightData and moves them between two rowsets. The first holds
 * role right definitions keyed by META_NR_ROLE, and the second holds dictionary rights keyed by
 * USERID. toObject rebuilds the map from both rowsets. toRowSet writes each role's menu and
 * operation rights to the first rowset and its dictionary rights to the second.
 */
package com.vellelia.myerp.mid.DataUp;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;
import java.util.Iterator;

public class RightDataSet {
    private HashMap<Integer, RoleRightData> mapRoleRightData;

    public RightDataSet() {
        mapRoleRightData = new HashMap<Integer, RoleRightData>();
        // Fills the META_TYPE table that RoleRightData.toMetaObject reads; without it that call
        // throws inside its try and returns false.
        RoleRightData.init();
    }

    public boolean exists(int roleID) {
        return mapRoleRightData.containsKey(roleID);
    }

    public void removeAll() {
        mapRoleRightData.clear();
    }

    public RoleRightData getRoleRightData(int roleID, boolean createNew) {
        // With createNew true, a missing role is created and stored, so the result is never null;
        // with false, null means the role is absent.
        RoleRightData roleRightData = mapRoleRightData.get(roleID);
        if (roleRightData == null && createNew) {
            roleRightData = addRoleRightData(roleID);
        }
        return roleRightData;
    }

    public RoleRightData addRoleRightData(int roleID) {
        RoleRightData data = new RoleRightData(roleID);
        mapRoleRightData.put(roleID, data);
        return data;
    }

    public void addRoleRightData(RoleRightData data) {
        mapRoleRightData.put(data.getRoleID(), data);
    }

    public RightDataSet clone(int newRoleID) {
        RightDataSet newSet = new RightDataSet();
        Iterator<RoleRightData> it = mapRoleRightData.values().iterator();
        RoleRightData data = null;
        RoleRightData newData = null;
        while (it.hasNext()) {
            data = it.next();
            // Passing -1 keeps each role's ID. Any other value gives every copy that same ID and
            // map key, so the new set ends with a single entry.
            newData = data.clone(newRoleID);
            newSet.addRoleRightData(newData);
        }

        return newSet;
    }

    public boolean toObject(BKRowSet rstMetaRights, BKRowSet rstDBRights) {
        try {
            // Definition rows are read before dictionary rows, and each loop starts at bkFirst,
            // leaving both cursors after their last rows. The results of toMetaObject and
            // toDataObject are not checked, so a failing row is skipped.
            removeAll();
            RoleRightData.init();
            rstMetaRights.bkFirst();
            Integer roleID = null;
            RoleRightData data = null;
            while (rstMetaRights.bkIsAfterLast() == false) {
                roleID = rstMetaRights.bkGetInt("META_NR_ROLE");
                data = getRoleRightData(roleID, true);
                if (data == null) {
                    data = addRoleRightData(roleID);
                }

                data.toMetaObject(rstMetaRights);
                rstMetaRights.bkNext();
            }

            rstDBRights.bkFirst();
            while (rstDBRights.bkIsAfterLast() == false) {
                roleID = rstDBRights.bkGetInt("USERID");
                data = getRoleRightData(roleID, true);
                if (data == null) {
                    data = addRoleRightData(roleID);
                }

                data.toDataObject(rstDBRights);
                rstDBRights.bkNext();
            }

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean toRowSet(MBillContext context, BKRowSet rstMetaRights, BKRowSet rstDBRights) {
        Iterator<RoleRightData> it = mapRoleRightData.values().iterator();
        RoleRightData data = null;

        while (it.hasNext()) {
            data = it.next();

            // 菜单权限和操作权限
            data.toMetaRowSet(rstMetaRights);

            // 字典权限
            data.toDataRowSet(rstDBRights, context);
        }
        // The boolean results of the role writes are not checked.
        return true;
    }
}
