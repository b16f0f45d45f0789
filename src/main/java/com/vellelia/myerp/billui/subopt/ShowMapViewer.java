/*
 * Forwards the operation's unparsed parameter string straight to showMapViewer on the bill viewer
 * taken from the context.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class ShowMapViewer implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer oDoc = context.getBillViewer();
		oDoc.showMapViewer(opt.getParas());
	}
}
