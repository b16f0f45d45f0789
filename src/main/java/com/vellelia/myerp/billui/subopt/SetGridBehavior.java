/*
 * Parses a grid index and a deny-add-new flag from the comma-separated parameters and records them
 * in the viewer's grid behavior; both parameters are required.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

/**
 * 设置表格的行为<br>
 * 参数： <br>
 * 1、表格索引 <br>
 * 2、设置其相应的行为<br>
 * 1、禁止新增行(跟空白行的配置有冲突，只能扩展了)
 */
public class SetGridBehavior implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) {
		this.pSetGridBehavior(context.getBillViewer(), opt.getParas());
	}

	public void pSetGridBehavior(BillViewer oViewer, String sParas) {
		String[] paras = sParas.split(",");
		// The index goes through Double, so "1.0" gives grid 1; the flag is true only for the text
		// "true", in any letter case.
		int nGridIndex = Double.valueOf(paras[0]).intValue();
		boolean denyGridAddNew = Boolean.valueOf(paras[1]);
		oViewer.getGridBehavior().setDenyGridAddnew(nGridIndex, denyGridAddNew);
		if (!denyGridAddNew) {
			oViewer.getBillUIForm().setWillAddNewRow();
			try {
				oViewer.getBillUIForm().doWillAddNewRow();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
