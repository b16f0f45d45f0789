/*
 * Commits the table-name dialog. It first saves the field text, then writes every stored name back
 * onto the existing tables. When the last combo entry "*新增*" is selected with a non-empty name, it
 * adds a table. Finally it records the selected index and closes the dialog.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTablePropItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmListener2 implements ActionListener {
	private TableNameDialog owner;

	ConfirmListener2(TableNameDialog dialog) {
		this.owner = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		// Combo index i stands for table i-1, because entry 0 is not a table.
		this.owner.tableNames.put(this.owner.tableIndexCombo.getSelectedIndex() - 1,
				this.owner.tableNameField.textField.getText());
		for (int i = 0; i < this.owner.tableCount; i++) {
			this.owner.dataSource.getTable(i).TableName = ((String) this.owner.tableNames.get(i));
		}
		// Key tableCount holds the new table's name; with 3 tables that is key 3.
		String newTableName = (String) this.owner.tableNames.get(this.owner.tableCount);
		if ((newTableName != null) && (newTableName.length() > 0) && ("*新增*".equalsIgnoreCase(
				(String) this.owner.tableIndexCombo.getSelectedItem()))) {
			BillMetaTablePropItem newTableItem = new BillMetaTablePropItem();
			// The new table's key continues the numbering, for example "4" after 3 tables.
			newTableItem.Key = "" + (this.owner.tableCount + 1);
			newTableItem.TableName = newTableName;
			this.owner.dataSource.addTable(newTableItem);
		}
		this.owner.lastSelectedIndex = this.owner.tableIndexCombo.getSelectedIndex();
		this.owner.dispose();
	}
}
