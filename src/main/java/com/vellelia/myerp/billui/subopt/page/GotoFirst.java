/*
 * Loads the first bill of the viewer's row set by passing the context's bill viewer to a new
 * PageChange; the opt argument is not used.
 */
package com.vellelia.myerp.billui.subopt.page;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class GotoFirst implements SubOpt {

	@SuppressWarnings("deprecation")
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		PageChange pageChange = new PageChange();
		pageChange.gotoFirst(context.getBillViewer());
	}

}
