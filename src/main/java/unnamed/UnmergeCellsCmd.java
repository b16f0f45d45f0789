/*
 * Undoable command that splits every merged block whose head lies inside a selected span. doCmd
 * first records those blocks, then unmerges the whole span and redraws. undoCmd merges each
 * recorded block again, so it depends on a prior doCmd that returned true.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.Iterator;
import java.util.LinkedList;

public final class UnmergeCellsCmd implements IBaseCmd {
	private BillFormGrid2 grid = null;

	private CellSpan2 span = null;

	// 被取消合并的单元格区域，形式为：List<CellSpan2>
	private LinkedList mergedSpans = null;

	/**
	 * 取消合并指定选择框中的所有单元格
	 */
	public UnmergeCellsCmd(BillForm billForm, BillFormGrid2 grid, CellSpan2 span) {
		this.grid = grid;
		this.span = span;
	}

	@Override
	public final boolean doCmd() {
		boolean canUnmergeSelection = true;
		BillFormTableModel2 model = this.grid.getModel();
		BillFormCell2 cell = null;

		// Only head cells are recorded, so a block met at several of its cells is stored once. A
		// block whose head lies outside the span is not recorded.
		for (int row = this.span.top; row <= this.span.bottom; row++) {
			for (int col = this.span.left; col <= this.span.right; col++) {
				cell = model.getCell(row, col);

				// 如果当前单元格已被合并
				if (cell.isMerged()) {
					// 记录此次取消合并的单元格
					if (cell.isMergedHead()) {
						if (this.mergedSpans == null) {
							this.mergedSpans = new LinkedList();
						}
						CellSpan2 cellSpan = cell.getSpan(row, col);
						// The stored span has bottom and right lowered by one. undoCmd rebuilds
						// each merge from top, left and the span's row and column counts.
						cellSpan.bottom--;
						cellSpan.right--;
						this.mergedSpans.add(cellSpan);
					}
				}
			}
		}

		// With no merged cell in the span, the grid is left untouched and false is returned.
		if (this.mergedSpans == null) {
			return false;
		}

		this.grid.unmergeCells(this.span.left, this.span.top, this.span.right, this.span.bottom);
		this.grid.redraw();
		return canUnmergeSelection;
	}

	@Override
	public final boolean undoCmd() {
		if (this.mergedSpans != null) {
			Iterator iterator = this.mergedSpans.iterator();
			CellSpan2 cellSpan = null;
			while (iterator.hasNext()) {
				cellSpan = (CellSpan2) iterator.next();
				this.grid
						.mergeCell(cellSpan.top, cellSpan.left, cellSpan.getRowCount(), cellSpan.getColumnCount());
			}
		}
		this.grid.redraw();
		return true;
	}
}
