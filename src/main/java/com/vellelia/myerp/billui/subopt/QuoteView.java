/*
 * Opens a new, empty bill document for the meta table named by the parameter and stores it one
 * slot after the current index. It then replaces the context's viewer with a child viewer whose
 * parent is the previous viewer.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.core.App;

/**
 * QuoteView
 * 
 */
public class QuoteView implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.pQuoteView(context, opt.getParas());
	}

	private void pQuoteView(SubOperationContext context, String sPara) throws Throwable {
		BillViewer oViewer = context.getBillViewer();

		if (oViewer.getMetaTable().GetGridCount() >= 1) { // 默认定焦位置
			// Focus resets to grid 0, after its last data row, only when grid 1 or no grid is
			// active.
			if (oViewer.getActiveGrid() == 1 || oViewer.getActiveGrid() == -1) {
				oViewer.setActiveGrid(0);
				oViewer.setActiveRow(oViewer.getLastDataRow() + 1);
			}
		}

		BillDocument oBillDoc = new BillDocument(App.getEnv(oViewer),
				BillUIHelp.getBillMetaData().MetaTables.Item(sPara).getLinkedTable());
		context.getBillDocArray().setDocument(context.getCurDocIndex() + 1, oBillDoc); // 要先设置此doc，再处理Quote
		// 根据新创建的单据构建新的BillViewer
		BillViewer billViewer = new BillViewer(oViewer.getInstanceViewerMgr(), oBillDoc);
		billViewer.setBillParent(oViewer);
		context.setBillViewer(billViewer);
	}
}
