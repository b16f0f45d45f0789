/*
 * Restores focus in a tree grid to the row saved under GridTreeModifyRow in the document's
 * parameter dictionary, with the first parameter choosing the grid. If the form already focuses
 * that row, the grid's click events are run again on it. Otherwise the focus cell is moved back to
 * the saved row.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;

import java.util.ArrayList;

/**
 * 设置树表定焦 <br>
 * 参数： <br>
 * 1、表格索引 <br> 
 * 修改树表子节点，关闭之后，会直接回到父节点中，重新编辑此父节点，发现树结构没避开，光标定在父节点，此方法可避开
 */
public class SetGridTreeFocus implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.pSetGridTreeFocus(context.getBillViewer(), opt.getParas());
	}

	private void pSetGridTreeFocus(BillViewer oViewer, String paras) throws Throwable {
		String[] asPara = paras.split(",");
		int nLastActiveRow;

		if (!oViewer.getBillDoc().paraDictionary.exists("GridTreeModifyRow")) {
			return;
		}

		if (StringUtil.isBlankOrNull(oViewer.getBillDoc().paraDictionary.get("GridTreeModifyRow"))) {
			return;
		}

		nLastActiveRow = Integer.parseInt(oViewer.getBillDoc().paraDictionary.get("GridTreeModifyRow"));
		// Only a positive saved row acts; zero or negative values are ignored.
		if (nLastActiveRow > 0) {
			int lIndex;

			ArrayList<BillMetaField> asFld = oViewer.getBillDoc().getMetaTable()
					.getUIGrid(Integer.parseInt(asPara[0])).getColFields();
			int lColCount = asFld.size();
			// 找到树形列的位置，没有时为列数
			for (lIndex = 0; lIndex < lColCount; lIndex++) {
				if (asFld.get(lIndex).FieldType == EBillFieldType.ebftGTree) {
					break;
				}
			}

			int lFocusRow = oViewer.getBillForm().getFocusRow(Integer.parseInt(asPara[0]));
			if (lFocusRow == nLastActiveRow) {
				String sEvent = oViewer.getBillDoc().getMetaTable().getUIGrid(Integer.parseInt(asPara[0])).EventClick;

				if (sEvent.length() > 0) {
					oViewer.setActiveGrid(Integer.parseInt(asPara[0]));
					oViewer.setActiveRow(nLastActiveRow);
					// EventClick holds expressions separated by ';', and each is evaluated in
					// order on the restored row.
					String[] asEvent = sEvent.split(";");
					for (int l = 0; l < asEvent.length; l++) {
						oViewer.getUIExp().evaluate(asEvent[l], "error");
					}
				}
			} else {
				// The focus column is the tree column index plus 2, so a tree field at index 1
				// puts focus on column 3.
				if (oViewer.getActiveGrid() >= 0 && oViewer.getLastDataRow() > 1) {
					oViewer.BFUI().setFocusCell(Integer.parseInt(asPara[0]), nLastActiveRow, lIndex + 2, false);
				}
			}
		}

	}

}
