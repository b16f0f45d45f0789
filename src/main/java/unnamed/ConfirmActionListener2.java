package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.common.datatype.VarUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Collects the tables of every checked row (column 0) into the dialog's tables, in grid order,
 * and closes the dialog. With nothing checked, tables is an empty collection.
 */
final class ConfirmActionListener2 implements ActionListener {
	private BillSelectDialog3 dialog;

	ConfirmActionListener2(BillSelectDialog3 dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BillMetaTableCollection tables = new BillMetaTableCollection();
		// Row 0 is the header row.
		for (int row = 1; row < this.dialog.grid.getRowCount(); row++) {
			if (VarUtil.toBoolean(this.dialog.grid.getCellValue(row, 0))) {
				tables.addMetaTable((BillMetaTable) this.dialog.grid.getExtendedData(row, 0));
			}
		}
		this.dialog.tables = tables;
		this.dialog.dispose();
	}
}
