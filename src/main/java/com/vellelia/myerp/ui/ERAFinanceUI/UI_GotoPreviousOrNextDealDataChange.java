package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

import java.util.ArrayList;

/**
 * Moves a viewer to the next or previous bill among those listed in its parent's data, reloading
 * it from the server.
 */
class UI_GotoPreviousOrNextDealDataChange {
	final UIFormula formula;

	UI_GotoPreviousOrNextDealDataChange(UIFormula formula) {
		this.formula = formula;
	}

	public void gotoNext(BillViewer oViewer) throws Throwable {
		pDataChange("GotoNext", oViewer);
	}

	public void gotoPrevious(BillViewer oViewer) throws Throwable {
		pDataChange("GotoPrevious", oViewer);
	}

	private void pDataChange(String sOptKey, BillViewer oViewer) throws Throwable {
		// An empty parent list leaves the current bill shown.
		if (oViewer.getBillParent().getBillDoc().rstData().bkSize() == 0) {
			return;
		}

		BKRowSet rst = oViewer.getBillParent().getBillDoc().rstData();

		// 收集父单据数据中不重复的单据ID
		rst.bkBeforeFirst();
		// Distinct bill IDs, in row order.
		ArrayList<Integer> list = new ArrayList<>();
		while (rst.bkNext()) {
			int nBillID = rst.bkGetInt("billid");
			if (!list.contains(nBillID)) {
				list.add(nBillID);
			}
		}
		// Leaves the parent rowset on its first row after the scan.
		rst.bkFirst();

		int nCurBillID = oViewer.getBillDoc().rstHead().bkGetInt("billid");
		// If the current bill is not listed, its ID is kept and the same bill is reloaded.
		if (list.contains(nCurBillID)) {
			int idx = list.indexOf(nCurBillID);

			if (sOptKey.equalsIgnoreCase("GotoFirst")) {
				if (idx < 0) {
					return;
				}

				nCurBillID = list.get(0);
			} else if (sOptKey.equalsIgnoreCase("GotoNext")) {
				// At either end of the list, or for an unknown key, returns without reloading.
				if (idx == list.size() - 1) {
					return;
				}

				nCurBillID = list.get(idx + 1);
			} else if (sOptKey.equalsIgnoreCase("GotoPrevious")) {
				if (idx <= 0) {
					return;
				}

				nCurBillID = list.get(idx - 1);
			} else {
				if (!sOptKey.equalsIgnoreCase("GotoLast")) {
					return;
				}

				nCurBillID = list.get(list.size() - 1);
			}
		}

		Env env = App.getEnv(oViewer);
		BillMetaLinkedTable linkedTable = oViewer.getMetaTable();
		BillDocument oNewBillDoc = new BillDocument(env, linkedTable);
		// The new document shares the parent's parameter dictionary.
		oNewBillDoc.paraDictionary = oViewer.getBillParent().getBillDoc().paraDictionary;
		oViewer.setBillDoc(oNewBillDoc);

		oViewer.getBillDoc().setTableFilter(0, "BillID=" + nCurBillID);

		String sSrcDoc = oViewer.getBillDoc().saveToStr();
		// 调用服务端加载单据
		sSrcDoc = BillMidLib.MBillContext_MidSubOperation(sSrcDoc, "LoadObject", env);
		oViewer.getBillDoc().loadFromStr(linkedTable.getParentMetaData(), sSrcDoc);

		// 接着刷新表格和表单
		oViewer.showBill(true, true);
	}

}
