/*
 * Shows the export-model dialog for the current bill viewer; doOpt does nothing further after
 * making the dialog visible.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.common.JExportModelDialog;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

public class ExportExcelModel implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable 
	{	
		String path = "";
		boolean bBatch = false;
		String relationKey = "";
		String fields = "";
		String exportName = "";
		BillMetaLinkedTable metaTable = context.getBillViewer().getMetaTable();		
		if (!StringUtil.isBlankOrNull(metaTable.CaptionFormula)) {
			if (BillNormal.IsFormula(metaTable.CaptionFormula)) {	
				exportName = App.t(context.getBillViewer().getUIExp().evaluateString(metaTable.CaptionFormula.substring(1)));				
			}
			else 
				exportName = App.t(metaTable.CaptionFormula);
		}
		else {			
			exportName = App.t(metaTable.Caption);
		}
		
		// The bill viewer is the only value handed to the dialog, and nothing is read back from
		// the dialog afterwards.
		JExportModelDialog dlg = new JExportModelDialog(null, "导出模板类型选择：", context.getBillViewer());
		dlg.setVisible(true);
	}
}
