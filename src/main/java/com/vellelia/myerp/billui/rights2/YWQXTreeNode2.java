/*
 * Business-right node whose display text is orgCaption rather than the base caption. It also
 * stores a table key and a subCode.
 */
package com.vellelia.myerp.billui.rights2;

/**
 * 业务权限节点
 */
class YWQXTreeNode2 extends RightTreeNodeModules {

    public String subCode;

    // 显示用的标题
    public String orgCaption;

    public String getRightCaption() {
        // 业务权限点重写标题
        return orgCaption;
    }

    @Override
    public String toString() {
        // A null orgCaption makes this return null even when the base caption is set.
        return orgCaption;
    }

    YWQXTreeNode2(String caption, String orgCaption, String tableKey, String subCode) {
        super(caption);
        this.orgCaption = orgCaption;
        setTableKey(tableKey);
        this.subCode = subCode;
    }

}
