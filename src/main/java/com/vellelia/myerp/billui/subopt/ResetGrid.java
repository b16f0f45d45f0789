/*
 * Sets the viewer's active grid from the first comma-separated parameter; an empty parameter
 * string splits to one empty entry and selects grid 0.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class ResetGrid implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		String[] paras = opt.getParas().split(",");
		if (paras.length > 0 && !paras[0].isEmpty()) {
			context.getBillViewer().setActiveGrid(Integer.parseInt(paras[0]));
		} else {
			context.getBillViewer().setActiveGrid(0);
		}
	}
}
