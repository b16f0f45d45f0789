package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billmeta.BillMetaField;

/**
 * One property change of a grid cell, row (column -1) or column (row -1), kept for undo.
 * metaField holds the field the cell was bound to before a cell type change.
 */
final class CellChange {
	final EControlProperty property;
	final int row;
	final int column;
	final Object oldValue;
	final Object newValue;
	BillMetaField metaField;

	CellChange(EControlProperty property, int row, int column, Object oldValue, Object newValue) {
		this.property = property;
		this.row = row;
		this.column = column;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
}
