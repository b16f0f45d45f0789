/*
 * Removes the selected grid row and renumbers the rows that remain, but leaves the fixed rows and
 * a balance table's CorpID row in place; listening is off during the change and is turned back on
 * at every exit.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.EBillTableType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveRowListener implements ActionListener {
	private BillTableDialogPanel owner;

	RemoveRowListener(BillTableDialogPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BillTableDialogPanel panel = this.owner;
		panel.listening = false;
		int selectedRow = panel.grid.getSelectedRow();
		BalanceFieldTableBuilder helper = panel.layoutHelper;
		// e.g. with 3 fixed row definitions, rows 0 to 3 and no selection (-1) are left alone.
		if (selectedRow >= (helper.rowDefs.length + 1)) {
			String fieldName;
			BillFormTableModel2 model = panel.grid.getModel();
			if (((fieldName = (String) model.getValueAt(selectedRow, 11)) != null) && fieldName.equalsIgnoreCase("CorpID") && (panel.table.TableType == EBillTableType.ebttBalance)) {
				panel.listening = true;
				return;
			}
			panel.grid.removeRow(selectedRow);
			panel.renumberRows();
			panel.grid.redraw();
		}
		panel.listening = true;
	}
}
