/*
 * Business-right sub-organisation node that adds nothing, passing all four values to
 * YWQXTreeNode2.
 */
package com.vellelia.myerp.billui.rights2;

/**
 * 业务权限的子组织权限节点
 */
class YWQXSubNode2 extends YWQXTreeNode2 {

    YWQXSubNode2(String caption, String cmdText, String tableKey, String subCode) {
        super(caption, cmdText, tableKey, subCode);
    }

}
