package unnamed;

import com.vellelia.myerp.printvo.ICellAction;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintMergedCell;
import com.vellelia.myerp.printvo.PrintMergedlist;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.Iterator;
import java.util.List;

/**
 * PrintTable 中的 Cell 对象的行为。
 * 
 */
public final class PrintTableCellActions {

	/** The pt. */
	private PrintTable pt = null;

	/**
	 * Instantiates a new prints the table cell actions.
	 *
	 * @param bpt the bpt
	 */
	public PrintTableCellActions(PrintTable bpt) {
		this.pt = bpt;
	}

	/**
	 * 遍历表格中的选中的所有单元格.
	 *
	 * @param action 对所有选中单元格执行的动作
	 */
	public final void forEachCell(ICellAction action) {
		CellSelection sps = this.pt.getSelectedPrintCell();

		// Each selection entry is a row and column pair.
		Iterator iterator = sps.cells.iterator();
		while (iterator.hasNext()) {
			// The action runs on the origin cells in this cell's merged list, not on the selected
			// cell. An empty list means no call, and an origin shared by several selected cells is
			// visited once for each.
			PrintCell cell = cellOf((IntPair2) iterator.next());

			PrintMergedlist plist = cell.getMergedlist();
			List<PrintMergedCell> mcellList = plist.getCell();
			for (PrintMergedCell mc : mcellList) {
				action.doAction(mergedCellOf(mc));
			}
		}
	}

	/**
	 * 给出行列的位置的Cell的对象.
	 *
	 * @param p
	 *            行列的位置
	 * @return Cell的对象
	 */
	public final PrintCell cellOf(IntPair2 p) {
		// first is the row index and second is the column.
		return this.pt.getRow(p.first).getCell(p.second);
	}

	/**
	 * 给出行列的位置的Cell的对象.
	 *
	 * @param rowIndex
	 *            行的位置
	 * @param cellIndex
	 *            列的位置
	 * @return Cell的对象
	 */
	public final PrintCell getCell2(int rowIndex, int cellIndex) {
		return this.pt.getRow(rowIndex).getCell(cellIndex);
	}

	/**
	 * 给出合并区域的Cell的原始Cell对象.
	 *
	 * @param mc
	 *            合并区域
	 * @return 原始Cell
	 */
	public final PrintCell mergedCellOf(PrintMergedCell mc) {
		Integer irow = mc.getRowindex();
		Integer icol = mc.getCellindex();
		// A null row or column index fails on unboxing.
		return this.pt.getRow(irow.intValue()).getCell(icol.intValue());
	}

	/**
	 * Cell的原始Cell对象的位置.
	 *
	 * @param cell
	 *            Cell对象
	 * @return 代表Cell的行列位置
	 */
	public static IntPair2 toCellIndex(PrintCell cell) {
		int col = cell.getCellIndex();
		// Gives (row, column) in the same order cellOf reads them.
		return new IntPair2(cell.getRowIndex(), col);
	}
}
