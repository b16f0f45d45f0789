/*
 * Confirm action for the panel's dialog: commits any open cell edit and rejects the grid if two
 * rows name the same migration field. It then saves the fields, the bill managements and the field
 * mapping into the table, and closes the dialog with dirty set only if every step succeeds.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class MigrateFieldCheckListener implements ActionListener {
	private BillTableDialogPanel owner;

	MigrateFieldCheckListener(BillTableDialogPanel panel) {
		this.owner = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BillTableDialogPanel panel = this.owner;
		// Ends editing first so that a value still in an open cell editor is included in both the
		// check and the save.
		panel.grid.endEditing();
		BillMetaLinkedTable table = panel.table;
		boolean noDuplicate = true;
		BillFormTableModel2 model = panel.grid.getModel();
		HashMapKeyIgnoreCase fieldNames = new HashMapKeyIgnoreCase();
		BalanceFieldTableBuilder helper = panel.layoutHelper;
		// Scanning starts after the builder's fixed row definitions; column 11 holds the field
		// name, names are compared ignoring case, and blank names are skipped.
		int index = helper.rowDefs.length;
		while (index < model.getRowCount()) {
			String fieldName;
			if (!StringUtil.isBlankOrNull(fieldName = StringUtil.CStr(model.getValueAt(index, 11)))) {
				if (fieldNames.containsKey(fieldName)) {
					JOptionPane.showMessageDialog(panel, "迁移字段 " + fieldName + " 重复!", "提示", JOptionPane.ERROR_MESSAGE);
					noDuplicate = false;
					break;
				}
				fieldNames.put(fieldName, null);
			}
			index++;
		}
		// Each failing save step returns early, leaving the dialog open and dirty unchanged.
		if (noDuplicate && panel.saveFieldsToTable(table)) {
			if (!panel.saveBillMgts(table)) {
				return;
			}
			if (!panel.applyMgtFieldMapping(table)) {
				return;
			}
			panel.table = table;
			panel.dirty = true;
			panel.dialog.dispose();
		}
	}
}
