/*
 * Toggles the panel's editable flag and rebuilds its formula grid from the current table's formula
 * collection. The loading flag is raised around the rebuild, so grid listeners that check it
 * ignore these writes made from code.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaExpFormulaCollection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FormulaTableRefresh implements ActionListener {
		private BillOptPanel panel;

		FormulaTableRefresh(BillOptPanel panel) {
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			panel.editable = !panel.editable;
			// Column 3 holds the formula text, so its rows adapt their height only while editable
			// is true.
			panel.formulaGrid.getModel().setColumnAdaptRowHeight(3, panel.editable);
			panel.loading = true;
			BillOptPanel.clearGridRows(panel.formulaGrid);
			panel.addFormulaRow();
			BillMetaExpFormulaCollection fms = panel.context.getCurrentTable().expFunctions; //公式集合
			if (fms != null) {
				// Row 1 is the first data row. Each pass fills the target row, and the index
				// returned by addFormulaRow becomes the next target, which leaves a blank row
				// after the data.
				int row = 1;
				for (int i = 0, len = fms.Count(); i < len; i++) {
					panel.formulaGrid.setCellValue(row, 1, fms.Item(i).Key);
					
					panel.formulaGrid.setCellValue(row, 2, fms.Item(i).para);
					panel.formulaGrid.setCellValue(row, 3, fms.Item(i).Formula);
					panel.formulaGrid.setCellValue(row, 5, fms.Item(i).Description);
					panel.formulaGrid.getModel().setExtendedData(fms.Item(i), row, 0);
					row = panel.addFormulaRow();
				}
			}
			panel.loading = false;
		}
	}
