/*
 * Fills the table-name editor whenever the table combo selection changes. Entry 0 maps to no
 * table, and the entries after it map to tables index - 1. The last entry stands for a new table
 * and gets a name built from the bill's table type.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class TableNameSelectionListener implements ItemListener {
    private TableSetupDialog owner;

    TableNameSelectionListener(TableSetupDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Entry 0 and the last entry are excluded, so getTable receives indexes 0 to itemCount -
        // 3.
        if (this.owner.tableIndexBox.getItemCount() > 0 && this.owner.tableIndexBox.getSelectedIndex() > 0 && this.owner.tableIndexBox.getSelectedIndex() < this.owner.tableIndexBox.getItemCount() - 1) {
            this.owner.setTableName(this.owner.billMeta.getTable(this.owner.tableIndexBox.getSelectedIndex() - 1).TableName);
        } else if (this.owner.tableIndexBox.getSelectedIndex() == this.owner.tableIndexBox.getItemCount() - 1) {
            // the last entry stands for a new table: suggest a name from the bill key
            if (this.owner.billMeta.linkedTable.TableType == EBillTableType.ebttBill) {
                // E.g. bill key "PO" with the new-table entry at index 3 suggests "SCM_PO3".
                this.owner.setTableName("SCM_" + this.owner.billMeta.linkedTable.Key + this.owner.tableIndexBox.getSelectedIndex());
            } else if (this.owner.billMeta.linkedTable.TableType == EBillTableType.ebttDictionary) {
                this.owner.setTableName("CP_" + this.owner.billMeta.linkedTable.Key + this.owner.tableIndexBox.getSelectedIndex());
            } else {
                this.owner.setTableName("");
            }
        } else {
            this.owner.setTableName("");
        }
    }
}
