/*
 * Handles leaving the current bill. From the form's state and the user's answer, it decides which
 * slot of the bill document array receives the viewer's document, or it stops the script. doOpt
 * passes the viewer, the array and the current index to pQueryUnload. That method calls
 * showConfirm only for an editable form that is modified or has a pasted row. Each slot is an
 * offset from the current index.
 */
package com.vellelia.myerp.billui.subopt;

import javax.swing.JOptionPane;

import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

public class QueryUnload implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.pQueryUnload(context.getBillViewer(), context.getBillDocArray(), context.getCurDocIndex());
	}

	private void pQueryUnload(BillViewer oViewer, BillDocumentArray oDocArray, int lCurDoc) throws Throwable {
		if (oViewer.getBillUIForm() == null) {
			return;
		}
		// Read-only forms skip the prompt and are handled like unmodified ones.
		if (!oViewer.getBillUIForm().isReadOnly()
				&& (oViewer.getBillUIForm().BillModified || oViewer.getBillUIForm().mbPasteRow)) {
			int opt = this.showConfirm(oViewer);
			// Answer 0, the first option labelled Yes, saves. Any error text from the form aborts
			// with a BKError before anything is stored.
			if (opt == 0) {
				String sErrDes = BillFormHelp.getFirstError(oViewer.getBillForm(), 0);
				if (sErrDes.trim().length() > 0) {
					throw new BKError(12345, "", App.t(sErrDes));
				}

				// cancel != false, 保存当前单据到单据数组中
				oDocArray.setDocument(lCurDoc + 2, oViewer.getBillDoc());
				// The extra slot is written only when the array already reaches it; with index 0,
				// Count() must be at least 6.
				if (oDocArray.Count() > lCurDoc + 5) {
					oDocArray.setDocument(lCurDoc + 5, oViewer.getBillDoc());
				}
			} else if (opt == 1) { // cancel == false
				// 保存当前单据到单据数组中
				oDocArray.setDocument(lCurDoc + 3, oViewer.getBillDoc());
			} else { // cancel == true
				// 终止操作脚本的执行,ResultCode = -1
				oViewer.getBillDoc().ResultCode = -1;
			}
		} else { // 未被修改
			oDocArray.setDocument(lCurDoc + 1, oViewer.getBillDoc());
			if (oDocArray.Count() > lCurDoc + 4) {
				oDocArray.setDocument(lCurDoc + 4, oViewer.getBillDoc());
			}
		}
	}

	protected int showConfirm(BillViewer oViewer) throws Throwable {
		if (App.isWebMid()) {
			// In web-mid mode no dialog is shown and NO_OPTION (value 1) is returned, which takes
			// the opt == 1 branch.
			return JOptionPane.NO_OPTION;
		} else {
			Object[] options = { App.t("Yes"), App.t("No"), App.t("Cancel") };
			return JOptionPaneEx.showOptionDialog(oViewer.BFDIALOG(),
					App.t("The bill has changed.Do you want to save the changes?"), App.t("提示"),
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, null);
		}
	}
}
