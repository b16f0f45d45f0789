/*
 * Asks the user to confirm a deletion and signals refusal by setting the bill document's result
 * code to -1. Web mode runs the confirmation as a UI expression, while desktop mode shows a Yes/No
 * dialog.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;

import javax.swing.JOptionPane;

/**
 * 功能：删除单据前确认
 * 参数：不能带参数
 */
public class Kill implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		if (App.isWebMid()) {
			// The code is reset to 0 first, so only the expression's refusal branch leaves -1
			// behind.
			context.getBillViewer().getBillDoc().ResultCode = 0;
			BillViewer oViewer = context.getBillViewer();
			oViewer.evaluate("if(MsgBox({确认要删除吗?},1)=1,true,setbilldocresult({-1}))", "Kill");//向用户确认是否删除单据
		}else {
			Object[] options = { App.t("Yes"), App.t("No") };
			int option = 0;
			option = JOptionPaneEx.showOptionDialog(context.getBillViewer().BFDIALOG(), (App.t("Are you sure to DELETE this bill")+"?"), App.t("提示"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

			// Index 1 is the "No" option, and -1 is JOptionPane's closed-dialog value, so both
			// count as refusal.
			if (option == 1 || option == -1) {
				context.getBillViewer().getBillDoc().ResultCode = -1;
			}
		}
		
	}

}
