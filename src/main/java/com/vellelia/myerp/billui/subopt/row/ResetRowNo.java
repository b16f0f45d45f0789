/*
 * Renumbers the row-number column of every detail grid so that its data rows read 1, 2, 3 in grid
 * order. resetRowNo makes each grid active in turn and takes the key of the first detail field
 * typed ebftRowNo. It then walks the data rows from the first data row up to the trailing post-fix
 * rows, writing the running number only where the stored value is empty or differs. Each grid's
 * active row and the original active grid are put back afterwards, and the last-row flag is left
 * true.
 */
package com.vellelia.myerp.billui.subopt.row;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.EBillFieldType;

import java.util.Iterator;

public class ResetRowNo implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.resetRowNo(context.getBillViewer());
		return;
	}

	public void resetRowNo(BillViewer billViewer) throws Throwable {
		int iGridCount = billViewer.getBillDoc().getMetaTable().GetGridCount();
		// With no grids the active grid is never touched, so nothing needs restoring.
		if (iGridCount == 0) {
			return;
		}
		int iOldGrid = billViewer.getActiveGrid();
		String sRowNo = "";
		BillMetaField field;
		for (int iGrid = 0; iGrid < iGridCount; iGrid++) {
			billViewer.setActiveGrid(iGrid);
			// Cleared for each grid so that a key found in an earlier grid is not reused for a
			// grid without a row-number field.
			sRowNo = "";
			for (Iterator<BillMetaField> it = billViewer.getBillDoc().getMetaTable().getDtlFields(iGrid).values().iterator(); it.hasNext();) {
				field = it.next();
				if(field.FieldType == EBillFieldType.ebftRowNo){
					sRowNo = field.Key;
					break;
				}					
			}

			if (billViewer == null || billViewer.getBillUIForm() == null
					|| billViewer.getBillUIForm().getBillForm() == null) {
				continue;
			}

			if (billViewer.getBillDoc().getMetaTable().getDtlFields(iGrid).exists(sRowNo)) {
				// Example: 12 grid rows with 2 post-fix rows give iCount 10, so with a first data
				// row of 1, rows 1 to 9 receive the numbers 1 to 9.
				int iCount = billViewer.getBillUIForm().getBillForm().getGridRowCount(iGrid)
						- billViewer.getBillDoc().getMetaTable().MetaGrids.Item(iGrid).rows
								.postFixRowCount();
				int iOldRow = billViewer.getActiveRow();
				for (int i = billViewer.getFirstDataRow(), j = 1; i < iCount; i++, j++) {
					billViewer.setActiveRow(i);
					billViewer.setActiveRowIsLastRow(i == iCount - billViewer.getFirstDataRow());
					if (billViewer.getValue(sRowNo).equals("")
							|| Integer.parseInt(billViewer.getValue(sRowNo).toString()) != j) {
						billViewer.setValue(sRowNo, false, false, false, j);
					}
				}
				billViewer.setActiveRow(iOldRow);
			}
		}

		billViewer.setActiveGrid(iOldGrid);
		billViewer.setActiveRowIsLastRow(true);
	}
}
