package com.vellelia.myerp.billui.rights2;

/**
 * 数据权限树节点
 */
class SJQXTreeNode2 extends RightTreeNodeModules {

    /**
     * 构造方法
     * 
     * @param caption
     * @param tableKey
     */
    SJQXTreeNode2(String caption, String tableKey) {
        // The id stays 0 and the node is not registered in any dictionary model.
        super(caption);
        setTableKey(tableKey);
    }

}
