/*
 * Moves the viewer to the previous bill in its row set through a new PageChange, which stays put
 * when the current bill is already the first one.
 */
package com.vellelia.myerp.billui.subopt.page;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class GotoPrevious implements SubOpt {


	@SuppressWarnings("deprecation")
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        PageChange pageChange = new PageChange();
        pageChange.gotoPrevious(context.getBillViewer());
	}

	


}
