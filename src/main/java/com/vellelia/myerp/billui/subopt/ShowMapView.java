/*
 * Hands the operation's raw parameter string unchanged to the current bill viewer's showMapView;
 * nothing is parsed here.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class ShowMapView implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer oDoc = context.getBillViewer();
		oDoc.showMapView(opt.getParas());
	}
}
