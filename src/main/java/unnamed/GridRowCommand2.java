/*
 * Undoable command that deletes one grid row and can put it back. The constructor captures the
 * row's extended data, doCmd removes the row and renumbers column 0, and undoCmd reinserts a row
 * and rewrites its cells from the captured object. Type 0 reads that object as a formula row and
 * type 1 as an ascend row; any other type only repaints on undo. The command must be built before
 * doCmd runs, because the data is read from the grid at construction.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;

public final class GridRowCommand2 implements IBaseCmd {
	private BillFormGrid2 grid = null;
	private int rowIndex = -1;
	private int type = -1;
	private Object rowData = null;

	public GridRowCommand2(BillFormGrid2 grid, int type, int row) {
		this.grid = grid;
		this.rowIndex = row;
		this.type = type;
		// A row of -1 stands for the last row, so the data is captured from row getRowCount()-1.
		this.rowData = grid.getModel().getExtendedData(row == -1 ? grid.getRowCount() - 1 : row, 0);
	}

	@Override
	public final boolean doCmd() {
		if (this.rowIndex != -1) {
			this.grid.getModel().removeRow(this.rowIndex);

			// Rows below the removed one shift up and each gets its own index written to column 0;
			// after removing row 3, the old row 4 now shows 3.
			for (int i = this.rowIndex; i < this.grid.getRowCount(); ++i) {
				this.grid.setCellValue(i, 0, i);
			}
		} else {
			// With -1 the last row goes, so no rows follow it and none need renumbering.
			this.grid.getModel().removeRow(this.grid.getRowCount() - 1);
		}

		this.grid.repaint();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		int row;
		int i;
		if (this.type == 0) {
			// The index returned by insertRow, not rowIndex, is where every later cell write
			// lands.
			row = this.grid.getModel().insertRow(this.rowIndex - 1, true);
			BillMetaExpFormula formula = (BillMetaExpFormula) this.rowData;
			for (i = row; i < this.grid.getRowCount(); i++) {
				this.grid.setCellValue(i, 0, i);
			}
			this.grid.setCellValue(row, 4, "\u516c\u5f0f\u8f93\u5165");
			this.grid.setCellValue(row, 1, formula.Key);
			this.grid.setCellValue(row, 2, formula.para);
			this.grid.setCellValue(row, 3, formula.Formula);
			// The captured object is stored back as the row's extended data, so a later command
			// built on this row can capture it again.
			this.grid.getModel().setExtendedData(this.rowData, row, 0);

		} else if (this.type == 1) {
			BillMetaAscend item = (BillMetaAscend) this.rowData;
			row = this.grid.getModel().insertRow(this.rowIndex - 1, true);
			for (i = row; i < this.grid.getRowCount(); ++i) {
				this.grid.setCellValue(i, 0, i);
			}
			this.grid.setCellValue(row, 3, -99);
			this.grid.setCellValue(row, 8, "\u516c\u5f0f\u8f93\u5165");
			this.grid.setCellValue(row, 10, "\u516c\u5f0f\u8f93\u5165");
			this.grid.setCellValue(row, 0, row);				
			this.grid.setCellValue(row, 2, item.Caption);
			this.grid.setCellValue(row, 1, item.Key);
			this.grid.setCellValue(row, 3, item.GridIndex);
			// Column 4 is written only when UILocation is present; otherwise it keeps the inserted
			// row's default.
			if (item.UILocation != null) {
				this.grid.setCellValue(row, 4, item.UILocation.toUIString());
			}
			this.grid.setCellValue(row, 5, item.TraceFields);
			this.grid.setCellValue(row, 7, item.EnableWhen);
			this.grid.setCellValue(row, 9, item.Trigger);
			this.grid.getModel().setExtendedData(this.rowData, row, 0);
		}

		this.grid.repaint();
		return true;
	}
}
