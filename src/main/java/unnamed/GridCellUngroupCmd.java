/*
 * Undoable command that ungroups merged cells inside a selected span of a BillFormGrid2. doCmd
 * visits each cell of the selection, records a span for every cell whose link reports empty, and
 * then ungroups the whole selection in one call. undoCmd groups each recorded span again and
 * redraws.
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

public final class GridCellUngroupCmd implements IBaseCmd {
	private BillFormGrid2 grid = null;
	private CellSpan2 selection = null;

	/**
	 * Created on the first qualifying cell. It stays null when none is found, so doCmd then
	 * returns false without changing the grid.
	 */
	private LinkedList ungroupedSpans = null;

	public GridCellUngroupCmd(BillForm billForm, BillFormGrid2 grid, CellSpan2 selection) {
		this.grid = grid;
		this.selection = selection;
	}

	public final boolean doCmd() {
		BillFormTableModel2 model = this.grid.getModel();

		for (int i = this.selection.top; i <= this.selection.bottom; i++) {
			for (int j = this.selection.left; j <= this.selection.right; j++) {
				BillFormCell2 cell = model.getCell(i, j);
				if (cell.hasCellLink()) {
					if (cell.isCellLinkEmpty()) {
						if (this.ungroupedSpans == null)
							this.ungroupedSpans = new LinkedList();
						CellSpan3 cellLink = cell.getCellLink();
						// A cell with no link is treated as spanning one row and one column.
						int rowSpan = 1;
						int columnSpan = 1;

						if (cellLink != null) {
							rowSpan = cellLink.rowSpan;
							columnSpan = cellLink.columnSpan;
						}

						// The computed end is one past the last cell, so right and bottom are
						// reduced by 1 to make the span inclusive; a one-cell link ends where it
						// starts.
						CellSpan2 span = new CellSpan2(j, i, j + columnSpan, i + rowSpan);

						span.bottom -= 1;
						span.right -= 1;

						this.ungroupedSpans.add(span);
					}
				}
			}

		}

		if (this.ungroupedSpans == null) {
			return false;
		}

		// The whole selection is ungrouped, not just the recorded spans.
		this.grid.unGroupCells(this.selection.left, this.selection.top, this.selection.right, this.selection.bottom);
		this.grid.redraw();
		return true;
	}

	/**
	 * Each recorded span is grouped again from its top-left cell with its row and column counts.
	 * The grid is redrawn and true is returned even when nothing was recorded.
	 */
	public final boolean undoCmd() {
		if (this.ungroupedSpans != null) {
			for (Iterator iterator = this.ungroupedSpans.iterator(); iterator.hasNext();) {
				CellSpan2 span = (CellSpan2) iterator.next();
				this.grid.groupCell(span.top, span.left, span.getRowCount(), span.getColumnCount());
			}

		}

		this.grid.redraw();
		return true;
	}
}
