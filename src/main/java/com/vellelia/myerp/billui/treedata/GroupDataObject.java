package com.vellelia.myerp.billui.treedata;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组数据对象
 */
public class GroupDataObject extends BaseDataObject {

    /** 分组名 */
    private String groupName = null;


    /** 分组 */
    private List<Object> groups = null;

    /** 行 */
    private List<DataRowObject> rows = null;

    /**
     * 构造方法
     * 
     * @param rowSet
     */
    public GroupDataObject(BKRowSet rowSet) {
        this.rowSet = rowSet;
        // Both lists are private, have no setters and are created here, so they are never null.
        this.groups = new ArrayList();
        this.rows = new ArrayList();
    }

    /**
     * 获取数据类型
     * 
     * @return 分组数据
     */
    public int getDataType() {
        return BaseDataObject.DataGroup;
    }

    /**
     * 设置分组名
     * 
     * @param groupName 分组名
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * 获得分组名
     * 
     * @return 分组名
     */
    public String getGroupName() {
        return this.groupName;
    }


    /**
     * 添加数据行
     * 
     * @param row
     */
    public void addRow(DataRowObject row) {
        this.rows.add(row);
    }

    /**
     * 获取数据行
     * 
     * @return 数据行
     */
    public List<DataRowObject> getRows() {
        // Returns the live list, so changes made by callers change this group.
        return this.rows;
    }

    /**
     * 添加子分组
     * 
     * @param objGroup
     */
    public void addGroup(Object objGroup) {
        this.groups.add(objGroup);
    }

    /**
     * 获取子分组
     * 
     * @return 子分组
     */
    public List<Object> getGroups() {
        // Returns the live list, the same one that addGroup appends to.
        return this.groups;
    }

}
