/*
 * Moves the viewer to the next bill in its row set through a new PageChange, which stays put when
 * the current bill is already the last one.
 */
package com.vellelia.myerp.billui.subopt.page;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class GotoNext  implements SubOpt{

	public GotoNext() {
		super();

	}


	@SuppressWarnings("deprecation")
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        PageChange pageChange = new PageChange();
        pageChange.gotoNext(context.getBillViewer());
	}




}
