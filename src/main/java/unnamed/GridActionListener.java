package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

/**
 * Buttons of the reserved column grid: column 5 clears a row's bill field and description, or
 * deletes a row whose reserved column no longer exists. Rows 0 (header) and 1 (InstanceID) have
 * no such button.
 */
final class GridActionListener extends BillFormUnitAdapter {
	private ReservedColumnEditorDialog dialog;

	GridActionListener(ReservedColumnEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void buttonClicked(int sectionIndex, int row, int column) {
		if (column != 5 || row < 2) {
			return;
		}

		BillFormTableModel2 model = this.dialog.grid.getModel();
		// Orphaned settings carry their reserved column as extended data and are deleted; the
		// others only lose their mapping.
		if (model.getExtendedData(row, 3) != null) {
			this.dialog.grid.setSelectedRow(-1);
			model.removeRow(row);
		} else {
			model.setValueAt("", row, 3);
			model.setValueAt("", row, 4);
		}
		this.dialog.grid.redraw();
	}
}
