/*
 * Panel that pairs a dictionary rights tree with two check boxes, "no need to set rights" and
 * "empty value has right". updateDicTreeRight loads a DicRightData into the tree and the boxes.
 * fillDicRightData writes the tree selection and the box states back into a DicRightData. Checking
 * "no need" locks the tree and forces the root-right box on. setEnabled and triggerNoNeedSelect
 * keep box enablement and tree editability in step, and both boxes start disabled until setEnabled
 * is called.
 */
package com.vellelia.myerp.billui.rights2;

import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.billform.diccombo.DicTreeEventListener;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.rights.DBRightItem;
import com.vellelia.myerp.billui.rights.DicRightData;
import com.vellelia.myerp.billui.rights.JBillRightModules;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RightDicTreePane2 extends RightPanel {

    protected RightDicTreeModules2 rightDicTree = null;

    /**
     * When selected, fillDicRightData marks the dictionary as fully granted and ignores the tree's
     * selection.
     */
    protected RightCheckBox noNeedSetRightCheckBox = null;

    /**
     * Feeds DicRightData.setHasRootRight; starts selected and is forced on whenever "no need" is
     * checked.
     */
    private RightCheckBox rootHasRightCheckBox = null;

    /**
     * createTree runs before either box is assigned. When the meta table has SingleNodeRight, both
     * AllowUpToParent flags on the tree are turned off.
     */
    RightDicTreePane2(IDictionary dict, DicTreeEventListener listener) {

        // 创建树
        rightDicTree = createTree(dict, listener);

        // 创建不需设置权限复选框
        noNeedSetRightCheckBox = new RightCheckBox("不需要设置权限");

        // 创建具有空值权限复选框
        rootHasRightCheckBox = new RightCheckBox("空值有权限");
        rootHasRightCheckBox.setSelected(true);

        // 将checkbox先设定为不可用
        noNeedSetRightCheckBox.setEnabled(false);
        rootHasRightCheckBox.setEnabled(false);
        BillMetaLinkedTable metaTable = dict.getMetaTable();
        if (metaTable.SingleNodeRight) {
            rightDicTree.setAllowUpToParentSelect(false);
            rightDicTree.setAllowUpToParentUnSelect(false);
        }
    }

    /**
     * Factory hook called from the constructor while both check boxes are still null, so an
     * override must not use them.
     */
    protected RightDicTreeModules2 createTree(IDictionary dict, DicTreeEventListener listener) {
        return new RightDicTreeModules2(dict, listener);
    }

    // 回写
    protected void fillDicRightData(DicRightData dicRightData) {

        // 获得所有选中权限
        ArrayList<DBRightItem> arrID = rightDicTree.getSelectedRightIDs();
        // 获得当前全树权限
        List<DBRightItem> curID = rightDicTree.getAllRightIDs();
        // 先删除当前树中所有已存在的权限数据
        for (DBRightItem item : curID) {
            // Clearing every ID this tree covers drops stale rights for unselected nodes but keeps
            // IDs from outside this tree. Example: the tree covers 1, 2 and 3, the data holds 2
            // and 9, and 3 is selected; afterwards the data holds 3 and 9.
            if (dicRightData.exists(item.ID)) {
                dicRightData.removeID(item.ID);
            }
        }

        // In the all-rights case no IDs are added back, and the root box is forced on, so
        // hasRootRight is written as true below.
        if (noNeedSetRightCheckBox.isSelected()) {
            dicRightData.setAllRight(true);
            rootHasRightCheckBox.setSelected(true);
        } else {

            // 初始化ID权限列表
            dicRightData.setAllRight(false);

            // 回写已选的字典ID
            Iterator<DBRightItem> it = arrID.iterator();
            DBRightItem item = null;
            while (it.hasNext()) {

                item = it.next();
                // Each selected item keeps its own rightValue, not a fixed grant.
                dicRightData.addID(item.ID, item.rightValue);

            }

        }

        // Written last in both branches so it reads the root box after it may have been forced on.
        dicRightData.setHasRootRight(rootHasRightCheckBox.isSelected());

    }

    /**
     * Renders the data into the tree first, then syncs the boxes. With null data only the tree
     * update and the final disable step can run. allowNoNeedPrev false disables the "no need" box
     * whichever branch ran.
     */
    protected void updateDicTreeRight(DicRightData dicRightData, boolean allowNoNeedPrev) {

        // 初始化渲染权限
        rightDicTree.updateDicTreeRight(dicRightData);

        // 是否不需要设置权限
        if (dicRightData != null && dicRightData.hasAllRight()) {
            noNeedSetRightCheckBox.setSelected(true);
            // 触发全选
            rightDicTree.selectNodeMulti(rightDicTree.getSelectionPath(), true);

            // 全选后，禁用字典树
            rightDicTree.setEditable(false);
        } else if (dicRightData != null && noNeedSetRightCheckBox.isSelected()) {
            // Covers data without all-rights while the box is still checked from an earlier load.
            // The panel counts as enabled if either box is enabled, and only then are the root box
            // and the tree unlocked.
            boolean panelEnabled = noNeedSetRightCheckBox.isEnabled() || rootHasRightCheckBox.isEnabled();
            noNeedSetRightCheckBox.setSelected(false);
            rootHasRightCheckBox.setEnabled(panelEnabled);
            rightDicTree.setEditable(panelEnabled);
        }

        // 是否具有空值权限
        if (dicRightData != null) {
            // Runs after both branches, so the data's root flag overrides the value set in the
            // all-rights branch.
            rootHasRightCheckBox.setSelected(dicRightData.hasRootRight());
        }

        // 不需设置权限复选框
        if (!allowNoNeedPrev) {
            noNeedSetRightCheckBox.setEnabled(false);
        }

    }

    protected State getNodeSelectionState(RightTreeNodeModules item) {

        return rightDicTree.getNodeSelectionState(item);

    }

    protected void setSingleSelectionMode(boolean singleSelection) {

        rightDicTree.setSingleSelectionMode(singleSelection);

    }

    protected void setParent(JBillRightModules billRightModules) {

        rightDicTree.setParent(billRightModules);

    }

    /**
     * With "no need" checked the tree keeps its current editability. Enabling switches the tree
     * out of single-selection mode, and disabling switches it in.
     */
    protected void setEnabled(boolean enabled, boolean allowNoNeedPrev) {
        if (!noNeedSetRightCheckBox.isSelected()) {
            rightDicTree.setEditable(enabled);
            rootHasRightCheckBox.setEnabled(false);
        }

        // 设置“不需设置权限”是否可用
        noNeedSetRightCheckBox.setEnabled(allowNoNeedPrev && enabled);
        rootHasRightCheckBox.setEnabled(enabled);
        setSingleSelectionMode(!enabled);
    }

    public RightDicTreeModules2 getRightDicTree() {
        return rightDicTree;
    }

    /**
     * Keeps "no need" implying root right: checking forces the root box on and locks it and the
     * tree. Unchecking unlocks both without changing the root box's value.
     */
    public void triggerNoNeedSelect(boolean checked) {
        noNeedSetRightCheckBox.setSelected(checked);
        if (checked) {
            rootHasRightCheckBox.setSelected(true);
        }
        rootHasRightCheckBox.setEnabled(!checked);
        rightDicTree.setEditable(!checked);
    }

    public RightCheckBox getNoNeedSetRightCheckBox() {
        return noNeedSetRightCheckBox;
    }

    /**
     * Only the selection changes; enablement and the tree are untouched.
     */
    public void triggerRootHasRight(boolean checked) {
        rootHasRightCheckBox.setSelected(checked);
    }

    public RightCheckBox getRootHasRightCheckBox() {
        return rootHasRightCheckBox;
    }
}
