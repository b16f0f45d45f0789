/*
 * Renumbers the formula order of bill fields from their current row positions in the target grid,
 * then flags the grid model as modified.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FormulaOrderListener implements ActionListener {
	FormulaOrderListener(FieldOrderPanel owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event) {
		GridFieldSyncer syncer = this.owner.gridEditor;
		BillFormTableModel2 model = syncer.targetGrid.getModel();
		int rowCount = model.getRowCount();
		int order = 0;

		// row 0 is skipped; rows carrying a field get consecutive formula orders
		for(int row = 1; row < rowCount; ++row) {
			// Column 2 carries the field as user data. Rows without it use no number, so fields on
			// rows 1, 3 and 4 get orders 1, 2 and 3.
			BillFormCell2 cell = model.getCell(row, 2);
			Object data;
			if ((data = cell.userData) != null) {
				BillMetaField field = (BillMetaField)data;
				order++;
				field.FormulaOrder = order;
			}
		}

		// The flag is set even when no row carries a field.
		model.setModifiedFlag(true);
	}

	private FieldOrderPanel owner;
}
