package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billmeta.BillMetaField;

/**
 * Undo record of one property change of a grid cell, row (col -1) or column (row -1).
 * oldMetaField holds the field the cell was bound to before a cell type change.
 */
final class CellChangeRecord {
	final EControlProperty property;
	final int row;
	final int col;
	final Object oldValue;
	final Object newValue;
	BillMetaField oldMetaField;

	CellChangeRecord(EControlProperty property, int row, int col, Object oldValue, Object newValue) {
		this.property = property;
		this.row = row;
		this.col = col;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
}
