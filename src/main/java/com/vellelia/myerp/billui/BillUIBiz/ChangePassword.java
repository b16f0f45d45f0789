/*
 * Handles a password change. When App.isWebMid() is true, it evaluates a UI expression that opens
 * the SetPassWord form. Otherwise it shows a dialog, and if the dialog reports a change, it writes
 * the encrypted new password into the current document's mima field.
 */
package com.vellelia.myerp.billui.BillUIBiz;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.PwdEncryptor;

/**
 * 修改密码
 */
public class ChangePassword implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		if (App.isWebMid()) {
			context.getBillViewer().getUIExp()
					.evaluate("addVariable({unCurOperator},{true})+ShowMulti(SetPassWord)", "设置密码");
		} else {
			ChangePasswordDialog dlg = new ChangePasswordDialog(context.getEnv());
			boolean changed = dlg.getChanged();
			String newPassword = dlg.getNewPassword();
			if (changed) {
				BillViewer billViewer = context.getBillViewer();
				BillDocument doc = billViewer.getBillDoc();
				// The plain text is encrypted with the context's environment before it is written
				// to the field.
				newPassword = PwdEncryptor.encryptPWD(newPassword, context.getEnv());
				doc.SetFieldValueByKey("mima", newPassword);
			}
		}
	}

}
