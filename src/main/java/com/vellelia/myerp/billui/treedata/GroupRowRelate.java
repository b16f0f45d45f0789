package com.vellelia.myerp.billui.treedata;

import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;

/**
 * 组头尾行关联对象
 */

class GroupRowRelate {

    /** 关联用Key值 */
    private String key = null;
    /** 组头行 */
    private BillMetaSubtotal headRow = null;
    /** 组尾行 */
    private BillMetaSubtotal tailRow = null;

    /**
     * 构造方法
     */
    public GroupRowRelate() {
        // Empty rows are created so the getters return non-null until a setter passes null.
        headRow = new BillMetaSubtotal();
        tailRow = new BillMetaSubtotal();
    }

    /**
     * 获取关联用Key值
     * 
     * @return 关联用Key值
     */
    public String getKey() {
        return key;
    }

    /**
     * 设置关联用Key值
     * 
     * @param key 关联用Key值
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 获取组头行
     * 
     * @return 组头行
     */
    public BillMetaUIGridRow getHeadRow() {
        // A BillMetaSubtotal is returned here as a BillMetaUIGridRow.
        return headRow;
    }

    /**
     * 设置组头行
     * 
     * @param headRow 组头行
     */
    public void setHeadRow(BillMetaSubtotal headRow) {
        this.headRow = headRow;
    }

    /**
     * 获取组尾行
     * 
     * @return 组尾行
     */
    public BillMetaUIGridRow getTailRow() {
        return tailRow;
    }

    /**
     * 设置组尾行
     * 
     * @param tailRow 组尾行
     */
    public void setTailRow(BillMetaSubtotal tailRow) {
        this.tailRow = tailRow;
    }
}
