/*
 * Handles double-clicks and right-clicks on a bill grid field using the ascend actions configured
 * in the table metadata. Both pick the actions by the field's linked data field when the field is
 * expanded and has one, and otherwise by the field itself. A double-click runs only the default
 * action's trigger, while a right-click lists the actions for the active grid in a popup menu.
 * Both make the clicked field current while conditions are evaluated, then restore the previous
 * current field.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaAscends;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillTableType;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import unnamed.AscendActionListener;

/**
 * 单据界面
 */
public class BillUIAscend {

    public static void gridDoubleClick(BillUIForm parentForm, BillViewer parentBill, BillMetaField field) throws Throwable {
        if (field == null) {
            return;
        }
        BillMetaAscends metaAscends = parentBill.getMetaTable().MetaAscends;
        BillMetaAscends ascends;

        boolean isAscendLinkField = field.Expand && field.getLinkDataFld() != null;
        if (isAscendLinkField) {
            ascends = metaAscends.selectAscends(field.getLinkDataFld());
        } else {
            ascends = metaAscends.selectAscends(field);
        }

        if (ascends.Count() == 0) {
            return;
        }
        // getDefault may yield null, and then nothing runs.
        BillMetaAscend ascend = ascends.getDefault();
        if (ascend != null) {
            // SetCurFld returns the previously current field, and RestoreCurFld puts it back once
            // the condition is evaluated.
            BillMetaField curFld = parentBill.SetCurFld(field);// 设置当前字段
            if (!parentBill.getUIExp().evaluateBoolean(ascend.EnableWhen, "计算" + ascend.EnableWhen)) {
                ascend = null;
            }
            parentBill.RestoreCurFld(curFld);
        }

        if (ascend != null) {
            // Detail tables never run the trigger.
            if (parentBill.getMetaTable().TableType != EBillTableType.ebttDetail) {
                BillMetaField fld = parentBill.GetCurFld();
                String oldField = fld == null ? "" : fld.getKey();
                String dstField = field.getKey();
                // 切换到目标字段执行触发脚本后再切回原字段
                String script = "SetCurField(" + dstField + ")+" + ascend.Trigger + "+SetCurField(" + oldField + ")";
                parentBill.getUIExp().evaluate(script, "计算" + script);
            }
        }
    }

    /**
     * field is dereferenced without a check, so it must not be null.
     */
    public static void GridRightClick(BillUIForm parentForm, BillViewer parentBill, BillMetaField field) throws Throwable {

        BillMetaAscends metaAscends = parentBill.getMetaTable().MetaAscends;
        if (metaAscends == null) {
            return;
        }

        BillMetaAscends ascends;
        boolean isAscendLinkField = field.Expand && field.getLinkDataFld() != null;
        if (isAscendLinkField) {
            ascends = metaAscends.selectAscends(field.getLinkDataFld());
        } else {
            ascends = metaAscends.selectAscends(field);
        }

        if (ascends.Count() == 0) {
            return;
        }
        BillMetaField oldField = parentBill.SetCurFld(field);// 设置当前字段

        BillViewer bill = parentBill;

        JPopupMenu menu = new JPopupMenu();

        // One listener serves every item; each item carries its ascend's Key as its name.
        AscendActionListener listener = new AscendActionListener(bill, ascends, field);

        for (BillMetaAscend ascend : ascends.values()) {
            // A GridIndex of -99 shows the action on every grid.
            if (ascend.GridIndex != bill.getActiveGrid() && ascend.GridIndex != -99) {
                continue; // 不是当前Grid
            }

            boolean visible = true;
            // A null or empty condition counts as true.
            if (ascend.VisibleWhen != null && ascend.VisibleWhen.length() > 0) {
                visible = bill.getUIExp().evaluateBoolean(ascend.VisibleWhen, "计算" + ascend.VisibleWhen);
            }
            // Hidden actions are left out, while disabled ones still appear greyed out.
            if (!visible)
                continue;

            boolean enabled = true;
            if (ascend.EnableWhen != null && ascend.EnableWhen.length() > 0) {
                enabled = bill.getUIExp().evaluateBoolean(ascend.EnableWhen, "计算" + ascend.EnableWhen);
            }

            JMenuItem item = new JMenuItem(ascend.Caption);
            item.setEnabled(enabled);
            item.setName(ascend.Key);
            item.addActionListener(listener);
            menu.add(item);
        }

        BillFormGrid2 uiGrid = parentForm.getBillForm().getGrid(bill.getActiveGrid());
        // The menu appears only when the active grid exists and reports a mouse position.
        if ((uiGrid != null) && (uiGrid.getMousePosition() != null) && (uiGrid.getMousePosition() != null)) {
            menu.show(uiGrid.toHostComponent(), uiGrid.getMousePosition().x, uiGrid.getMousePosition().y);
        }
        // JPopupMenu.show does not block, so the original field is restored before any menu item
        // is chosen.
        parentBill.RestoreCurFld(oldField);// 恢复现场

    }
}
