/*
 * An undoable command that splits every merged area inside a rectangle of grid cells. doCmd first
 * records the span of each merged head cell in the range, then unmerges the whole range and
 * redraws. undoCmd merges each recorded span again, using its top-left corner and its row and
 * column counts.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;

import java.util.Iterator;
import java.util.LinkedList;

public final class MergeCellsCmd implements IBaseCmd {
	private BillFormGrid2 grid = null;
	private CellSpan2 span = null;
	private LinkedList mergedSpans = null;

	public MergeCellsCmd(BillForm form, BillFormGrid2 grid,
			CellSpan2 span) {
		this.grid = grid;
		this.span = span;
	}

	public final boolean doCmd() {
		BillFormTableModel2 model = this.grid.getModel();

		// remember the merged areas inside the range so that undo can merge them again
		for (int row = this.span.top; row <= this.span.bottom; ++row) {
			for (int column = this.span.left; column <= this.span.right; ++column) {
				BillFormCell2 cell = model.getCell(row, column);
				if ((cell.isMerged()) && (cell.isMergedHead())) {
					if (this.mergedSpans == null) {
						this.mergedSpans = new LinkedList();
					}
					CellSpan2 csp = cell.getSpan(row, column);
					// Bottom and right are lowered by one before the span is saved, and undo later
					// merges using this saved span's row and column counts.
					csp.bottom -= 1;
					csp.right -= 1;
					this.mergedSpans.add(csp);
				}
			}

		}

		// If the range holds no merged head, there is nothing to split: the grid is left
		// untouched, nothing is redrawn, and false is returned.
		if (this.mergedSpans == null) {
			return false;
		}
		this.grid.unmergeCells(this.span.left, this.span.top, this.span.right,
				this.span.bottom);

		this.grid.redraw();
		return true;
	}

	public final boolean undoCmd() {
		if (this.mergedSpans != null) {
			for (Iterator it = this.mergedSpans.iterator(); it.hasNext();) {
				CellSpan2 span = (CellSpan2) it.next();
				this.grid.mergeCell(span.top, span.left, span.getRowCount(), span.getColumnCount());
			}
		}

		this.grid.redraw();
		return true;
	}
}
