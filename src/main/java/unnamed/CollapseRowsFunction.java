/*
 * UI function that collapses every expanded row with children in the viewer's first grid, then
 * resets the grid's scroll position.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class CollapseRowsFunction implements IUIFunctionImpl {
	private CollapseRowsFunction(DesignerFormula formula) {
	}

	public final Object eval(BillViewer viewer, String name, Object[] args) {
		BillFormGrid2 grid = viewer.BFUI().getGrid(0);
		int rowCount = grid.getRowCount();

		// Rows are visited from the last one up to the first data row, so rows above that are
		// never touched; eval always returns true.
		for (int row = rowCount - 1; row >= viewer.getFirstDataRow(); --row) {
			if (grid.getChildrenCount(row) > 0 && grid.isRowExpand(row)) {
				grid.collapseRow(row);
			}
		}

		grid.resetScrollPos();
		return true;
	}

	public CollapseRowsFunction(DesignerFormula formula, byte unused) {
		this(formula);
	}
}
