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
		BillTableDialogPanel panel;
		BillTableDialogPanel panel2 = panel = this.owner;
		BillTableDialogPanel panel3 = panel;
		// Commits any pending cell edit so the duplicate check sees it.
		panel.grid.endEditing();
		BillMetaLinkedTable table = panel2.table;
		boolean flag = true;
		BillTableDialogPanel panel4 = panel2;
		BillFormTableModel2 model2 = panel2.grid.getModel();
		HashMapKeyIgnoreCase ignoreCase2 = new HashMapKeyIgnoreCase();
		BalanceFieldTableBuilder helper = panel4.layoutHelper;
		// Only rows after the fixed row definitions are checked. Column 11 holds the migrate field
		// name, which is compared ignoring case, and blank names are skipped.
		int index = helper.rowDefs.length;
		while (index < model2.getRowCount()) {
			String str2;
			if (!StringUtil.isBlankOrNull(str2 = model2.getValueAt(index, 11).toString())) {
				// The first duplicate shows a message and stops the save.
				if (ignoreCase2.containsKey(str2)) {
					JOptionPane.showMessageDialog(panel4, "迁移字段 " + str2 + " 重复!", "提示", 0);
					flag = false;
					break;
				}
				ignoreCase2.put(str2, null);
			}
			index++;
		}
		// Each save step must succeed in order; the dialog closes and dirty is set only if all of
		// them do.
		if (flag && panel2.saveFieldsToTable(table)) {
			if (!panel2.saveBillMgts(table)) {
				return;
			}
			if (!panel2.applyMgtFieldMapping(table)) {
				return;
			}
			panel2.table = table;
			panel2.dirty = true;
			panel2.dialog.dispose();
		}
	}
}
