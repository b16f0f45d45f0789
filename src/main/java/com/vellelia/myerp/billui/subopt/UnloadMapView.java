/*
 * Removes the map view from the current bill viewer by calling its unloadMapView; parameters are
 * ignored.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class UnloadMapView implements SubOpt{
	
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer oDoc = context.getBillViewer();
		oDoc.unloadMapView();
	}
}
