/*
 * Gathers one role's rights in three sets: menu rights, bill operation and field rights, and
 * dictionary rights. Definition rows are routed by their META_TYPE text through a static table
 * that init() must fill first. Dictionary rows always go to the dictionary set. toMetaRowSet and
 * toDataRowSet write the sets back under this role's ID.
 */
package com.vellelia.myerp.mid.DataUp;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

class RoleRightData {
    public RoleRightData(int id) {
        roleID = id;
    }

    // 角色的访问权限
    public MenuRightDataSet menuRightDataSet = new MenuRightDataSet();

    // 单据操作权限和字段区域权限(属性可编辑性)
    public OperationRightDataSet optRightDataSet = new OperationRightDataSet();

    // 字典的数据权限
    public DicRightDataSet dicRightDataSet = new DicRightDataSet();

    private int roleID = -1;

    public void setRoleID(int id) {
        roleID = id;
    }

    public int getRoleID() {
        return roleID;
    }

    // newRoleID为-1时沿用原角色ID
    public RoleRightData clone(int newRoleID) {
        // For example, clone(-1) on role 5 gives role 5, and clone(9) gives role 9 with copies of
        // all three sets.
        if (newRoleID == -1) {
            newRoleID = roleID;
        }
        RoleRightData data = new RoleRightData(newRoleID);
        data.menuRightDataSet = menuRightDataSet.clone();
        data.optRightDataSet = optRightDataSet.clone();
        data.dicRightDataSet = dicRightDataSet.clone();

        return data;
    }

    /**
     * Shared by all instances and filled once; init() does nothing after the first call.
     */
    private static HashMap<String, Integer> mapMetaType = null;

    public static final int AllMenuRight = 0;
    public static final int OperationRight = 1;
    public static final int FieldRight_Enable = 2;
    public static final int FieldRight_Visible = 3;

    public static void init() {
        if (mapMetaType == null) {
            mapMetaType = new HashMap<String, Integer>();
            mapMetaType.put("AllMenuRight", AllMenuRight);
            mapMetaType.put("OperationRight", OperationRight);
            mapMetaType.put("FieldRight_Enable", FieldRight_Enable);
            mapMetaType.put("FieldRight_Visible", FieldRight_Visible);
        }
    }

    /**
     * 按META_TYPE导入角色权限定义记录
     */
    public boolean toMetaObject(BKRowSet rst) {
        String metaType = null;
        try {
            metaType = rst.bkGetString("META_TYPE");
            // An unknown or null META_TYPE makes get return null, and unboxing that throws, so the
            // row is caught and false is returned instead of reaching default. FieldRight_Enable
            // passes flag 1 and FieldRight_Visible passes flag 0 to toSingleFieldObject.
            int metaTypeID = mapMetaType.get(metaType);
            switch (metaTypeID) {
            case AllMenuRight:
                menuRightDataSet.toSingleObject(rst, roleID);
                break;
            case OperationRight:
                optRightDataSet.toSingleObject(rst, roleID);
                break;
            case FieldRight_Enable:
                optRightDataSet.toSingleFieldObject(rst, roleID, 1);
                break;
            case FieldRight_Visible:
                optRightDataSet.toSingleFieldObject(rst, roleID, 0);
                break;
            default:
                break;
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 导入字典权限记录
     */
    public boolean toDataObject(BKRowSet rst) {
        return dicRightDataSet.toSingleObject(rst, roleID);
    }

    public boolean toMetaRowSet(BKRowSet rst) {
        // The && stops early: if the menu write fails, operation rights are not written.
        return menuRightDataSet.toRowSet(rst, roleID) && optRightDataSet.toRowSet(rst, roleID);
    }

    public boolean toDataRowSet(BKRowSet rst, MBillContext context) {
        return dicRightDataSet.toRowSet(rst, roleID, context);
    }
}
