/*
 * Switches a bill form between read-only and editable, using the operation's reverse flag as the
 * target read-only state.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class EditBill
implements SubOpt {
    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        EditBill.pEditBill(context.getBillViewer(), opt.isReverse());
    }

    public static void pEditBill(BillViewer oViewer, boolean bReserve) throws Throwable {
        // Acts only when a form exists and its state changes; UI status and a new row are then
        // flagged to be redone.
        if (oViewer.getBillUIForm() != null && oViewer.getBillUIForm().isReadOnly() != bReserve) {
            oViewer.getBillUIForm().setReadOnly(bReserve);
            oViewer.getBillUIForm().setWillSetUIStatus();
            oViewer.getBillUIForm().setWillAddNewRow();
        }
    }
}
