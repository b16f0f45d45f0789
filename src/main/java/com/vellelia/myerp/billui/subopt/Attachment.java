/*
 * Sub-operation that asks the viewer's UI form to run its "OpenAttachment" operation; the Opt
 * argument is not read.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class Attachment implements SubOpt{

    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        context.getBillViewer().getBillUIForm().doOpt("OpenAttachment");
    }

}
