/*
 * Neither doOpt nor the package-private helper changes any state, because the helper only tests a
 * local flag that is set to 0.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class CheckHasStartedUse implements SubOpt{

    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {

    }
 void pCheckHasStartedUse(BillViewer oViewer){
    int  m_HasStartUseed = 0;
    if(m_HasStartUseed == 1){
        return;
    }
 }
 
}
