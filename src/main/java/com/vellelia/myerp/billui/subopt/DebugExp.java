/*
 * Opens an expression debug window on a bill viewer through a static form shared by all instances;
 * each constructor call replaces that form, and action needs one created first.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIExpDebug;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class DebugExp
implements SubOpt {
    public static BillUIExpDebug oFrm;

    public DebugExp() {
        oFrm = new BillUIExpDebug();
        oFrm.setBounds(100, 100, 500, 500);
    }

    public static void action(BillViewer ui) {
        // With no active grid, grid 0 row 1 is selected.
        if (ui.getActiveGrid() == -1 && ui.getBillDoc().getMetaTable().GetGridCount() > 0) {
            ui.setActiveGrid(0);
            ui.setActiveRow(1);
        }
        oFrm.mBillUI = ui;
        oFrm.action();
    }

    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        DebugExp.action(context.getBillViewer());
    }
}
