/*
 * Starts a new bill for the viewer and stores the resulting viewer back into the context. On a
 * view or report table the current viewer stays open. A fresh, reset document built from the
 * underlying meta table goes into the document array at the next index, and a new child viewer is
 * returned for it. On any other table the current document is reset in place and rebound to the
 * same viewer.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.core.App;

public class NewBill implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		context.setBillViewer(pNewBill(context.getBillViewer(),context.getBillDocArray(),context.getCurDocIndex()));
	}

	private BillViewer pNewBill(BillViewer oViewer,BillDocumentArray oDocArray,int nCurDoc) throws Throwable {
		BillMetaLinkedTable metaTable = oViewer.getBillDoc().getMetaTable();
		if ((metaTable.TableType == EBillTableType.ebttView) || metaTable.TableType == EBillTableType.ebttReport ) {
			BillDocument oNewDoc = new BillDocument(App.getEnv(oViewer),
					metaTable.getMetaTable());
			oNewDoc.reset();
			// The new document goes one slot after the current index and does not replace the list
			// document at nCurDoc.
			oDocArray.setDocument(nCurDoc+1, oNewDoc);

			BillViewer oNewViewer = new BillViewer(oViewer.getInstanceViewerMgr(),oNewDoc);
			oNewViewer.setBillParent(oViewer);
			oViewer = oNewViewer;
			return oNewViewer;
		} else {
			oDocArray.getDocument(nCurDoc).reset();
			oViewer.setBillDoc(oDocArray.getDocument(nCurDoc));
		}

		return oViewer;
	}	

}
