/*
 * Undoable command that inserts a row into a BillFormGrid2 and fills it with defaults chosen by
 * kind: 0 gives a formula row, 1 a grid-located ascend row, and 6 a timer task row appended at the
 * end. After the insert, column 0 is renumbered from the new row down so each row shows its own
 * index. undoCmd removes a row again, using the row value the constructor received.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaTimerTask;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class InsertRowCmd implements IBaseCmd {
	private BillFormGrid2 grid;
	private int row;
	private int kind;
	/**
	 * Shared by all instances: a timer task's key is this base plus the grid's row count after the
	 * insert, e.g. 1000 + 5 rows = 1005.
	 */
	private static int taskKeyBase = 1000;

	public InsertRowCmd(BillFormGrid2 grid, int kind, int row) {
		super();
		this.grid = null;
		this.row = -1;
		this.kind = -1;
		this.grid = grid;
		this.row = row;
		this.kind = kind;
	}

	@Override
	public final boolean doCmd() {
		if (this.kind == 0) {
			int newrow = this.grid.getModel().insertRow(this.row, true);

			int i;

			for (i = newrow; i < this.grid.getRowCount(); ++i) {
				this.grid.setCellValue(i, 0, i);
			}

			this.grid.setCellValue(newrow, 4, "\u516c\u5f0f\u8f93\u5165");
			// Row 0 gets no extended data; only later rows carry a BillMetaExpFormula.
			if (newrow > 0) {
				BillMetaExpFormula exp = new BillMetaExpFormula();
				this.grid.getModel().setExtendedData(exp, newrow, 0);
			}
		} else if (this.kind == 1) {
			int newrow = this.grid.getModel().insertRow(this.row, true);
			if (newrow > 0) {
				BillMetaAscend Ascend = new BillMetaAscend();
				// Uses the same -99 that is written to column 3 below.
				Ascend.GridIndex = -99;
				Ascend.UILocation = EBillFieldLocation.ebflUIGrid;
				this.grid.getModel().setExtendedData(Ascend, newrow, 0);
			}

			int i;
			for (i = newrow; i < this.grid.getRowCount(); ++i) {
				this.grid.setCellValue(i, 0, i);
			}

			this.grid.setCellValue(newrow, 3, -99);
			this.grid.setCellValue(newrow, 8, "\u516c\u5f0f\u8f93\u5165");
			this.grid.setCellValue(newrow, 10, "\u516c\u5f0f\u8f93\u5165");
			this.grid.setCellValue(newrow, 4, "UIGrid");
		} else if (this.kind == 6) {
			// Inserts with -1 regardless of the row given to the constructor.
			int newrow = this.grid.getModel().insertRow(-1, true);

			int i;
			for (i = newrow; i < this.grid.getRowCount(); ++i) {
				this.grid.setCellValue(i, 0, i);
			}

			i = taskKeyBase + this.grid.getRowCount();
			this.grid.setCellValue(newrow, 1, i);
			this.grid.setCellValue(newrow, 4, "\u516c\u5f0f\u8f93\u5165");
			this.grid.setCellValue(newrow, 2, 30);
			this.grid.setCellValue(newrow, 6, "\u516c\u5f0f\u8f93\u5165");
			if (newrow > 0) {
				BillMetaTimerTask j2ee_tt = new BillMetaTimerTask();
				j2ee_tt.TaskKey = i;
				j2ee_tt.Period = 30;
				this.grid.getModel().setExtendedData(j2ee_tt, newrow, 0);
			}
		}

		this.grid.repaint();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		if (this.row != -1) {
			// Removes the row just after the stored row and renumbers column 0 from there on; with
			// row -1 the last row is removed instead.
			this.grid.getModel().removeRow(this.row + 1);

			for (int i = this.row + 1; i < this.grid.getRowCount(); ++i) {
				this.grid.setCellValue(i, 0, i);
			}
		} else {
			this.grid.getModel().removeRow(this.grid.getRowCount() - 1);
		}

		this.grid.repaint();
		return true;
	}
}
