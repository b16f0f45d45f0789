/*
 * Opens print template selection for the NewPrePrintSelect operation. Under web middleware it
 * evaluates a UI expression that sets _OptPrint to _NewPrePrintSelect and then shows the
 * PrintManage4Business bill. Otherwise it opens a ManagePrintDialog with mode 888.
 */
package com.vellelia.myerp.billui.subopt.print;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.core.App;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class NewPrePrintSelect implements SubOpt {

	public NewPrePrintSelect() {
		super();
	}

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		final BillViewer billViewer = context.getBillViewer();
		if (App.isWebMid()) {
			billViewer.getUIExp().evaluate(
					"AddVariable({_OptPrint},{_NewPrePrintSelect})+ShowMulti({PrintManage4Business})", "其它模版选择");
		} else {
			JDialog parentDlg = billViewer.getDialog();
			ManagePrintDialog d = null;
			// The dialog's owner is the viewer's dialog when one exists, otherwise the Frame
			// enclosing the UI form, which is null if there is no form.
			if (parentDlg != null) {
				d = new ManagePrintDialog(parentDlg, "打印模板管理", context, 888);
			} else {
				BillUIForm uiForm = billViewer.getBillUIForm();
				Frame frame = null;
				if (uiForm != null) {
					frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
							uiForm.toHostComponent());
				}
				d = new ManagePrintDialog(frame, "打印模板管理", context, 888);
			}
			d.setVisible(true);
		}
	}

}
