/*
 * Exports only an Excel template for the current bill and then shows a success message. Tables
 * other than dictionaries ask in a dialog whether to export in batch form and choose a relational
 * key. Dictionary tables always export in batch, keyed on "Code", with no save-UI-opt key.
 * Cancelling the dialog returns without a message.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.common.JExportTypeDialog;
import com.vellelia.myerp.billui.io.ModExcel;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import javax.swing.JOptionPane;

/*
 * 只提供模板
 */
public class ExportExcelTemplate implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		
		// The whole parameter string is the override for the batch relational key.
		String primaryKey = opt.getParas();
		boolean bBatch = false;
		String sSaveUIOpt = "";
		if (context.getBillViewer().getMetaTable().SaveUIOptKey != null)
			sSaveUIOpt = context.getBillViewer().getMetaTable().SaveUIOptKey;
		
		BillMetaLinkedTable oTable = context.getBillViewer().getMetaTable();
		if (oTable.TableType != EBillTableType.ebttDictionary) {
			JExportTypeDialog dlg = new JExportTypeDialog(null, "导出模板类型选择：");
			dlg.init();

			dlg.setVisible(true);
			if (dlg.isCobfirmed()) {
				bBatch = dlg.isBatchExport();
				// A non-batch export keys on the bill ID field. A batch export uses the parameter
				// if one is given, else "No" when the head fields contain it, else the bill ID
				// field. For example, a batch export with no parameter on a head that has "No"
				// gives "No".
				String relationalKey = oTable.getBillIDField().Key;
				if (bBatch) { 
					if (!StringUtil.isBlankOrNull(primaryKey)) { 
						relationalKey = primaryKey;
					} else {
						if (context.getBillViewer().getMetaTable().TableType == EBillTableType.ebttDictionary)
							relationalKey = "Code";
						else if (context.getBillViewer().getMetaTable().HeadFields.exists("No"))
							relationalKey = "No";
					}
				}

				ModExcel.setDelBlankRow(false);		  
				ModExcel.setTotal(false);
				ModExcel.exportExcelTemplate(context.getBillViewer(), null, bBatch, relationalKey, sSaveUIOpt, "");
			} else {
				return;
			}
		} else {
			ModExcel.setDelBlankRow(false);		  
			ModExcel.setTotal(false);
			ModExcel.exportExcelTemplate(context.getBillViewer(), null, true, "Code", "", "");
		}
		
		JOptionPaneEx.showMessageDialog(null, App.t("导出成功。"),
		        App.t("提示"), JOptionPane.INFORMATION_MESSAGE);
	}
	
}
