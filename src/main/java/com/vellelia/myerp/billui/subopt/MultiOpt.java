/*
 * Starts a multi-bill operation, which is allowed only on a view-type (list) table. In web-middle
 * mode it evaluates one chained expression. It records the selected bill IDs from grid 0 and their
 * count, plus the bill key, then runs ShowMulti, a middle-tier LoadObject and ShowBill. On the
 * desktop it shows an error dialog for other table types. Otherwise it makes sure a grid is active
 * and opens BillUIMultiOptDialog with the operation's parameters.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIMultiOptDialog;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import javax.swing.JOptionPane;

public class MultiOpt implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		pMultiOpt(context.getBillViewer(), opt);
	}

	private void pMultiOpt(BillViewer oViewer, Opt opt) throws Throwable {
		if (App.isWebMid())
		{
			// The web path throws a BKError for non-view tables instead of showing a dialog.
			if (oViewer.getBillDoc().getMetaTable().TableType != EBillTableType.ebttView)
			{
				throw new BKError(12345, "MultiOpt", "本操作只能在序时簿上使用。");
			}
			else
			{
				String exp = "AddVariable({_MultiOptBillIDCount},GetSelDtlFldValue(0,{"+oViewer.getMetaTable().getBillIDField().Key+"},{:},True,True,{_MultiOptBillID}))" +
						"+AddVariable({_MultiOptBillKey},BillKey())" +
						"+AddVariable({_MultiOptBillID},ExtraValue({_MultiOptBillID}))" +
						"+ShowMulti({MultiOpt})" +
						"+MidEvalExp({LoadObject()})" +
						"+ShowBill()";
				oViewer.evaluate(exp,"MultiOpt");
			}
		}
		else
		{
			if (oViewer.getBillDoc().getMetaTable().TableType != EBillTableType.ebttView)
			{
				JOptionPaneEx.showMessageDialog(oViewer.BFDIALOG(), "本操作只能在序时簿上使用。", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		
			// Falls back to grid 0, row 1, so the dialog always has an active grid to read from.
			if (oViewer.getActiveGrid() < 0)
			{
				oViewer.setActiveGrid(0);
				oViewer.setActiveRow(1);
			}
			new BillUIMultiOptDialog(oViewer, opt.getParas());	
		}
	}

}
