/*
 * Wraps the root of a grouped data tree and flattens it into a list of its leaf entries; the group
 * level count is only stored and returned.
 */
package com.vellelia.myerp.billui.treedata;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组行集对象
 */
public class GroupTreeRowSet {

    /** 根 */
    private BaseDataObject rootGroup = null;

    /** 组内行集合 */
    private List<Object> rowSet = null;

    /** 分组层级 */
    private int groupCount;

    public GroupTreeRowSet() {

    }

    /**
     * 构造方法
     * 
     * @param rootGroup 根
     */
    public GroupTreeRowSet(BaseDataObject rootGroup) {
        this.rootGroup = rootGroup;
    }

    /**
     * 获取根组对象
     * 
     * @return 根组
     */
    public BaseDataObject getRootGroup() {
        return this.rootGroup;
    }

    /**
     * 获取组内的明细行
     * 
     * @return 组内行集合
     */
    public List<Object> getRowSet() {
        // A fresh list is made on each call, so repeated calls do not accumulate; the recursive
        // helper fills this shared field.
        this.rowSet = new ArrayList<Object>();
        getRowSet(this.rootGroup);
        return this.rowSet;
    }


    /**
     * 设置分组层级
     * 
     * @param groupCount 分组层级
     */
    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    /**
     * 获取分组层级
     * 
     * @return 分组层级
     */
    public int getGroupCount() {
        return this.groupCount;
    }

    /**
     * 将分组中的数据行取出，按顺序放入集合
     * 
     * @param rootGroup 根对象
     */
    private void getRowSet(BaseDataObject rootGroup) {
        // The root and every nested entry of type GroupDataObject are walked; the root must be a
        // GroupDataObject for this cast to succeed.
        GroupDataObject groupDataObj = (GroupDataObject) rootGroup;
        List<Object> groups = groupDataObj.getGroups();
        if (groups == null) {
            return;
        }
        // Depth first in list order: only the groups list is read, not getRows, so rows added
        // through addRow do not appear in the result.
        for (int i = 0; i < groups.size(); i++) {
            Object obj = groups.get(i);
            if (obj instanceof GroupDataObject) {
                getRowSet((GroupDataObject) obj);
            } else {
                this.rowSet.add(obj);
            }
        }
    }
}
