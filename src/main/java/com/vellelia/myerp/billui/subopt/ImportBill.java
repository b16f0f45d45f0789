/*
 * Runs the generic bill import for the current viewer. Web mode is rejected at once. An optional
 * first parameter decides whether UI rules are checked. The import form opens only for bill, view,
 * dictionary and multi-bill tables, and the UI form, when present, is then flagged to reset its
 * status.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.io.BillImportForm;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

/**
 * 通用单据导入, 参数:是否校验界面规则(可选)
 */
public class ImportBill implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		if (App.isWebMid()) {
			// web端不支持通用单据导入
			throw new BKError("请到Applet版中导入");
		}
		String[] sParas = StringUtil.split(opt.getParas(), ",");
		BillViewer ui = context.getBillViewer();
		// The flag falls back to true only when splitting the parameters gives no element; any
		// first element, even an empty one, is converted as given.
		boolean bCheckUIRule = (sParas.length > 0) ? VariantConvertor.toBoolean(sParas[0]) : true;
		BillMetaLinkedTable oTable = ui.getBillDoc().getMetaTable();

		if (oTable.TableType == EBillTableType.ebttBill
				|| oTable.TableType == EBillTableType.ebttView
				|| oTable.TableType == EBillTableType.ebttDictionary
				|| oTable.TableType == EBillTableType.ebttMultiBill) {
			// The form is built only for what its constructor does; no reference to it is kept.
			new BillImportForm(ui, bCheckUIRule);
			BillUIForm uiForm = ui.getBillUIForm();
			// With no UI form there is no status to reset, so the method just returns.
			if(uiForm == null){
				return;
			}
			
			// 标记界面状态需要重新设置
			uiForm.setWillSetUIStatus();
		}// else 只支持视图编辑框,单据编辑框,字典设置表导入
	}

}
