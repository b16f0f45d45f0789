/*
 * Fills the dialog's name field when the combo selection changes. A middle entry i shows the name
 * of existing table i-1. The last entry suggests a new name from a type prefix, the data source's
 * main-table key and the index. Anything else clears the field.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class TableNameUpdater implements ItemListener {
	private TableNameDialog owner;

	TableNameUpdater(TableNameDialog dialog) {
		this.owner = dialog;
	}

	public final void itemStateChanged(ItemEvent e) {
		// Entry 0 and the last entry are excluded here.
		if ((this.owner.tableIndexCombo.getItemCount() > 0) && (this.owner.tableIndexCombo.getSelectedIndex() > 0)
				&& (this.owner.tableIndexCombo.getSelectedIndex() < this.owner.tableIndexCombo.getItemCount() - 1)) {
			this.owner.setTableName(
					this.owner.dataSource.getTable(this.owner.tableIndexCombo.getSelectedIndex() - 1).TableName);
		} else if (this.owner.tableIndexCombo.getSelectedIndex() == this.owner.tableIndexCombo.getItemCount() - 1) {
			if (this.owner.dataSource.table.TableType == EBillTableType.ebttBill) {
				// For example, key "SO" with index 3 gives "SCM_SO3".
				this.owner.setTableName("SCM_" + this.owner.dataSource.table.Key
						+ this.owner.tableIndexCombo.getSelectedIndex());
			} else if (this.owner.dataSource.table.TableType == EBillTableType.ebttDictionary) {
				this.owner.setTableName("CP_" + this.owner.dataSource.table.Key
						+ this.owner.tableIndexCombo.getSelectedIndex());
			} else {
				String tn = "";
				this.owner.setTableName(tn);
			}
		} else {
			// Reached when the selection is entry 0 of a combo with two or more entries.
			String tn = "";
			this.owner.setTableName(tn);
		}
	}
}
