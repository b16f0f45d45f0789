/*
 * Resizes a property panel's row or column grid to a count typed as text.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;

class GridRowCountUpdater {
	// 行网格还是列网格
	int gridType;

	/**
	 * Only types 3 (rowGrid) and 4 (columnGrid) act. Text "5" on a 3-row grid gives 6 rows, and
	 * rows 3 to 5 get their index and "20.00". Non-numeric text throws NumberFormatException.
	 */
	public void setRowCountFromText(String text) {
		if (this.gridType == 3 || this.gridType == 4) {
			int count = Integer.parseInt(text);
			BillFormGrid2 desGrid = this.owner.rowGrid;
			if (gridType == 4) {
				desGrid = this.owner.columnGrid;
			}

			int oldRowCount = desGrid.getRowCount();
			desGrid.setRowCount(count + 1);
			for (int i = oldRowCount; i <= count; i++) {
				desGrid.setCellValue(i, 0, i);
				desGrid.setCellValue(i, 1, "20.00");
			}
			desGrid.repaint();
		}
	}

	public GridRowCountUpdater(final BillFormPropPanel owner, int gridType) {
		this.gridType = -1;
		this.owner = owner;
		this.gridType = gridType;
	}

	final BillFormPropPanel owner;
}
