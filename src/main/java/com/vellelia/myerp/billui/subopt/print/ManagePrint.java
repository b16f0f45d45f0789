/*
 * Opens print template management for the current bill viewer. Under web middleware it shows the
 * "PrintManage" bill modally through ModUIHelper and makes the returned viewer the context's
 * viewer. Before that bill loads, it stores the viewer's meta key in the "PrintBillKey" variable.
 * Otherwise it opens a ManagePrintDialog with mode 777, owned by the viewer's dialog if there is
 * one, or else by the Frame that encloses its UI form.
 */
package com.vellelia.myerp.billui.subopt.print;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.ModUIHelper;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.VariableFacade;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class ManagePrint implements SubOpt {

	@Override
	public void doOpt(final SubOperationContext context, Opt opt) throws Throwable {
		final BillViewer viewer = context.getBillViewer();
		final Env env = context.getEnv();
		if (App.isWebMid()) {
			final String metaKey = viewer.getMetaKey();
			final BillViewer newUI = ModUIHelper.showModalMulti(env, viewer, viewer,
					viewer.getInstanceViewerMgr(), new Object[] { "PrintManage" }, false,
					new ModUIHelper.ICallback(){

						@Override
						public void dealBeforeLoad(BillViewer newUI) throws Throwable {
							// Setting the variable in the before-load callback ensures it exists
							// by the time the PrintManage bill loads.
							VariableFacade.addVariable(env, "PrintBillKey", metaKey);
						}

						@Override
						public void dealAfterLoad(BillViewer newUI) throws Throwable {
						}
						
					});
			context.setBillViewer(newUI);
			return;
		} else {
			JDialog parentDlg = viewer.getDialog();
			ManagePrintDialog d = null;
			if (parentDlg != null) {
				d = new ManagePrintDialog(parentDlg, "打印模板管理", context, 777);
			} else {
				BillUIForm uiForm = viewer.getBillUIForm();
				// With no UI form, the frame stays null and the dialog is built with a null frame.
				Frame frame = null;
				if (uiForm != null) {
					frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
							uiForm.toHostComponent());
				}
				d = new ManagePrintDialog(frame, "打印模板管理", context, 777);
			}
			d.setVisible(true);
		}
	}

}
