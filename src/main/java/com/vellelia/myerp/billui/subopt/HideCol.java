/*
 * Opens the column-hiding form for the current viewer; on the web middle tier it throws a
 * BKException instead.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIHideCol;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;

public class HideCol implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		if(App.isWebMid()){
			throw new BKException("Web版未实现此功能");
		}
		BillViewer ui = context.getBillViewer();

		action(ui);

	}

	public static void action(BillViewer ui) {
		// When no grid is active but the bill has grids, grid 0 and row 1 are activated before the
		// form opens.
		if (ui.getActiveGrid() == -1 && ui.getBillDoc().getMetaTable().GetGridCount() > 0) {
			ui.setActiveGrid(0);
			ui.setActiveRow(1);
		}

		BillUIHideCol oFrm = new BillUIHideCol();
		oFrm.mBillUI = ui;
		oFrm.action();
	}
}
