/*
 * Undoable command that inserts a row into a BillFormGrid2 and fills defaults by type. Type 0
 * attaches a BillMetaExpFormula, type 1 a BillMetaAscend with GridIndex -99, and type 6 a
 * BillMetaTimerTask in a row added at the end. Column 0 holds row numbers, renumbered from the new
 * row down. Any other type inserts nothing but still repaints.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaTimerTask;
import com.vellelia.myerp.billmeta.EBillFieldLocation;

public final class GridInsertRowCmd implements IBaseCmd {

	private BillFormGrid2 grid = null;
	private int row = -1;
	private int type = -1;
	// 定时计划初始key
	private static int taskKeyBase = 1000;

	public GridInsertRowCmd(BillFormGrid2 grid, int cmdType, int _row) {
		this.grid = grid;
		this.row = _row;
		this.type = cmdType;
	}

	@Override
	public final boolean doCmd() {
		if (type == 0) {
			// insertRow returns the real index of the new row. The rows below it have shifted, so
			// column 0 is rewritten from there to the end.
			int row = grid.getModel().insertRow(this.row, true);

			for (int i = row; i < grid.getRowCount(); i++) {
				grid.setCellValue(i, 0, i);
			}
			grid.setCellValue(row, 4, "公式输入");

			// Row 0 gets no extended data.
			if (row > 0) {
				BillMetaExpFormula expr0 = new BillMetaExpFormula();
				grid.getModel().setExtendedData(expr0, row, 0);
			}
		} else if (type == 1) {
			int row = grid.getModel().insertRow(this.row, true);

			if (row > 0)// 第一行不设置扩展内容
			{
				BillMetaAscend asc0 = new BillMetaAscend();
				asc0.GridIndex = -99;
				asc0.UILocation = EBillFieldLocation.ebflUIGrid;
				grid.getModel().setExtendedData(asc0, row, 0);
			}

			for (int i = row; i < grid.getRowCount(); i++) {
				grid.setCellValue(i, 0, i);
			}
			grid.setCellValue(row, 3, -99);

			grid.setCellValue(row, 8, "公式输入");
			grid.setCellValue(row, 10, "公式输入");
			grid.setCellValue(row, 4, "UIGrid");
		} else if (type == 6) {
			// Type 6 ignores the stored row and always adds at the end.
			int row = grid.getModel().insertRow(-1, true);
			for (int i = row; i < grid.getRowCount(); i++) {
				grid.setCellValue(i, 0, i);
			}
			int taskKey = taskKeyBase + grid.getRowCount();

			// 添加行 设置默认值
			grid.setCellValue(row, 1, taskKey);
			grid.setCellValue(row, 4, "公式输入");
			grid.setCellValue(row, 2, 30); // 时长默认值
			grid.setCellValue(row, 6, "公式输入");

			if (row > 0) {
				BillMetaTimerTask task = new BillMetaTimerTask();
				task.TaskKey = taskKey;
				// The 30 here matches the default written to column 2 of the row.
				task.Period = 30;
				grid.getModel().setExtendedData(task, row, 0);
			}
		}
		grid.repaint();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		// Removes the row after the stored row and renumbers from there. With -1, or for type 6,
		// it removes the last row.
		if (row != -1 && type != 6) {
			grid.getModel().removeRow(row + 1);
			for (int i = (row + 1); i < grid.getRowCount(); i++) {
				grid.setCellValue(i, 0, i);
			}
		} else {
			grid.getModel().removeRow(grid.getRowCount() - 1);
		}

		grid.repaint();
		return true;
	}
}
