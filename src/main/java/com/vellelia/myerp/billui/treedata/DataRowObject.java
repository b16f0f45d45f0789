package com.vellelia.myerp.billui.treedata;

import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;

/**
 * DataRowObject对ORM对象数据进行处理，结合标签BillMetaUIGridRow分组信息,进行处理分组展示和交互
 */
public class DataRowObject extends BaseDataObject {

    /** ORM对象数据的书签对象 */
    private BKBookmark bookmark = null;

    /** DataRowObject绑定的MetaUI配置 */
    private BillMetaUIGridRow metaGridRow = null;

    /**
     * Stays 0 until setLevel is called. The constructor never sets it.
     */
    private int level = 0;

    /**
     * 构造方法
     * 
     * @param rowSet 行集
     * @param bookmark 书签
     * @param metaGridRow MetaUI配置
     */
    public DataRowObject(BKRowSet rowSet, BKBookmark bookmark, BillMetaUIGridRow metaGridRow) {
        // Assigns the inherited field directly, with the same effect as setRowSet.
        this.rowSet = rowSet;
        this.bookmark = bookmark;
        this.metaGridRow = metaGridRow;
    }

    /**
     * 获取数据类型
     * 
     * @return 数据行
     */
    public int getDataType() {
        return BaseDataObject.DataRow;
    }

    /**
     * 设置书签
     * 
     * @param bookmark 书签
     */
    public void setBookmark(BKBookmark bookmark) {
        this.bookmark = bookmark;
    }

    /**
     * 获取书签
     * 
     * @return 书签
     */
    public BKBookmark getBookmark() {
        return this.bookmark;
    }

    /**
     * 获取MetaUI配置
     * 
     * @return MetaUI配置
     */
    public BillMetaUIGridRow getMetaGridRow() {
        return this.metaGridRow;
    }

    /**
     * 设置级别
     * 
     * @param level 级别
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 获取级别
     * 
     * @return 级别
     */
    public int getLevel() {
        return this.level;
    }
}
