/*
 * Makes a grid active and moves focus to a row in it. The row comes from the operation's
 * parameters, or from the newly active grid when no row is given. The chosen row is also recorded
 * in the bill document's parameter dictionary under "GridTreeModifyRow".
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.datatype.VariantConvertor;

public class SetTreeFocusRow implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt)
			throws Throwable {
		
		BillViewer oViewer = context.getBillViewer();

		String[] paras = opt.getParas().split(",");
		
		// paras[0] is the grid index. The grid is activated before the fallback below, so
		// getActiveGridRows reads this grid and not the one active earlier.
		int gridIndex = VariantConvertor.toInt(paras[0]);
		oViewer.setActiveGrid(gridIndex);
		int lFocusRow = 0; //聚焦行号
		// "1,5" focuses row 5 of grid 1. A bare "1" falls back to whatever getActiveGridRows
		// returns.
		if(paras.length > 1) {
			lFocusRow = VariantConvertor.toInt(paras[1]);
		} else {
			lFocusRow = oViewer.getActiveGridRows();
		}
		
		oViewer.setActiveRow(lFocusRow);

		// The value is added with put the first time and replaced with set after that, depending
		// on whether the key already exists.
		if(! oViewer.getBillDoc().paraDictionary.exists("GridTreeModifyRow"))
		{
			oViewer.getBillDoc().paraDictionary.put("GridTreeModifyRow",lFocusRow);
		} else {
			oViewer.getBillDoc().paraDictionary.set("GridTreeModifyRow",lFocusRow);
		}
	}

}
