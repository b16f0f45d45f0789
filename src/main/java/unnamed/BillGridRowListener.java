/*
 * Keeps a bill grid ready for entry after each cell edit: it can add a row, renumbers column 0 and
 * marks the host's meta context as dirty.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.IGridDataListener;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

final class BillGridRowListener implements IGridDataListener {
	private BillFormGrid2 grid;
	private BillFormMetaSync host;
	
	BillGridRowListener(BillFormMetaSync host, BillFormGrid2 grid) {
		this.host = host;
		this.grid = grid;
	}

	@Override
	public final void fireCellDataChanged(int row, int column) {
		Object rv = this.grid.getModel().getValueAt(row, column);
		// A non-blank value typed into the last row inserts another row, so the grid grows as its
		// last row is filled.
		if (row == this.grid.getRowCount() - 1 && (!StringUtil.isBlankOrNull(rv))) {
			this.grid.insertRow(-1, true);
		}
		int sn = VariantConvertor.toInt(this.grid.getCellValue(row, 0));
		// Column 0 must equal the row index, and it is written only when it differs: a cell
		// reading 5 in row 3 becomes 3.
		if (sn != row) {
			this.grid.setCellValue(row, 0, row);
		}
		if (this.host.metaContext != null && (!this.host.modified)) {
			this.host.metaContext.dirty = true;
		}
	}
}
