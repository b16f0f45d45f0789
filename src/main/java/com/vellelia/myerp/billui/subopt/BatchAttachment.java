/*
 * Sub-operation that asks the viewer's UI form to run its "OpenBatchAttachment" operation and
 * ignores the Opt argument.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class BatchAttachment implements SubOpt{

    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        context.getBillViewer().getBillUIForm().doOpt("OpenBatchAttachment");
    }

}
