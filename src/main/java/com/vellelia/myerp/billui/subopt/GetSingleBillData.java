/*
 * Takes a single-bill document from the current viewer, stores it in the slot after the current
 * document index, wraps it in a new BillViewer whose parent is the old one and makes that the
 * context's viewer. When getSingleBill returns null, the context is left unchanged.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class GetSingleBillData implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer newViewer = pGetSingleBillData(context.getBillViewer(),context.getBillDocArray(),context.getCurDocIndex());
		if (newViewer != null) {
			context.setBillViewer(newViewer);
		}
	}

	private BillViewer pGetSingleBillData(BillViewer oViewer, BillDocumentArray oDocArray, int lCurDoc) throws Throwable {
		BillDocument oBillDoc = oViewer.getSingleBill();
		if (oBillDoc != null) {
			oDocArray.setDocument(lCurDoc + 1, oBillDoc);
			BillViewer newViewer = new BillViewer(oViewer.getInstanceViewerMgr(),oBillDoc);
			newViewer.setBillParent(oViewer);
			return newViewer;
		} else {
			return null;
		}

	}

}
