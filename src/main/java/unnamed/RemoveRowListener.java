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
		BillTableDialogPanel panel;
		BillTableDialogPanel panel2 = panel = this.owner;
		BillTableDialogPanel panel3 = panel;
		panel.listening = false;
		int selectedRow = panel2.grid.getSelectedRow();
		BalanceFieldTableBuilder helper = panel2.layoutHelper;
		// Rows up to and including index rowDefs.length cannot be removed.
		if (selectedRow >= (helper.rowDefs.length + 1)) {
			String str3;
			BillFormTableModel2 model2 = panel2.grid.getModel();
			// On balance tables the CorpID row is never removed.
			if (((str3 = (String) model2.getValueAt(selectedRow, 11)) != null) && str3.equalsIgnoreCase("CorpID") && (panel2.table.TableType == EBillTableType.ebttBalance)) {
				return;
			}
			panel2.grid.removeRow(selectedRow);
			// Numbering is rebuilt after every removal.
			panel2.renumberRows();
			panel2.grid.redraw();
		}
		panel2.listening = true;
	}
}
