/*
 * Base for nodes of a grouped data tree: each node carries a row set, and getDataType tells
 * subclasses apart as DataRow or DataGroup.
 */
package com.vellelia.myerp.billui.treedata;

import com.vellelia.myerp.common.rowset.BKRowSet;

public abstract class BaseDataObject {

    public static final int DataRow = 0;
    public static final int DataGroup = 1;

    /** 对应的数据行集对象 */
    public BKRowSet rowSet;


    public abstract int getDataType();

    public void setRowSet(BKRowSet rowSet){
        this.rowSet = rowSet;
    }

    public BKRowSet getRowSet(){
        return this.rowSet;
    }

}
