package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.IGridDataListener;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

/**
 * Keeps the dictionary layer grid editable: a non-blank value in the last row appends an empty
 * row, and column 0 is kept equal to the row's layer number. Edits made after the layers have
 * been loaded mark the designer dirty.
 */
final class LayerGridDataListener implements IGridDataListener {
	private BillFormGrid2 grid;
	private FormMetaBuilder builder;

	LayerGridDataListener(FormMetaBuilder builder, BillFormGrid2 grid) {
		this.builder = builder;
		this.grid = grid;
	}

	@Override
	public final void fireCellDataChanged(int row, int column) {
		Object rv = this.grid.getModel().getValueAt(row, column);
		if (row == this.grid.getRowCount() - 1 && (!StringUtil.isBlankOrNull(rv))) {
			this.grid.insertRow(-1, true);
		}
		int sn = VariantConvertor.toInt(this.grid.getCellValue(row, 0));
		if (sn != row) {
			this.grid.setCellValue(row, 0, row);
		}
		if (this.builder.designPanel != null && !this.builder.initialized) {
			this.builder.designPanel.dirty = true;
		}
	}
}
