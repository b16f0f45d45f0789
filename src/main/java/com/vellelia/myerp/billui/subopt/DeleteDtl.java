/*
 * Deletes a row of the current bill viewer; the viewer picks which row.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class DeleteDtl
implements SubOpt {
    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        context.getBillViewer().deleteRow();
    }
}
