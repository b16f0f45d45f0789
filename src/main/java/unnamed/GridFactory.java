package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;

/**
 * Sets up the header of a list grid: row 0 becomes the fixed, read-only title row showing the
 * titles, and the columns get the layout (fractions of the width, or pixels for values above 1).
 */
final class GridFactory {

	private GridFactory() {
	}

	static BillFormGrid2 applyHeaders(BillFormGrid2 grid, String[] titles, double[] layout) {
		BillFormTableModel2 model = grid.getModel();
		int colCount = model.getColumnCount();
		for (int i = 0; i < colCount; i++) {
			IUnitType type = grid.getCellInternalType(0, i);
			if (type == null) {
				grid.setCellType(0, i, model.getEmptyLabelType());
			}
			grid.setCellEnabled(0, i, false);
		}
		model.setFixedRowCount(1);
		grid.setColumnLayout(layout);
		for (int i = 0; i < titles.length && i < colCount; i++) {
			grid.setCellValue(0, i, titles[i]);
		}
		grid.setSelectMode(1);
		grid.setEnableEnterTraversal(false);
		return grid;
	}
}
