/*
 * Handles OK in the table setup dialog. It stores the edited name under the chosen table, writes
 * every stored name back to the existing tables, and may add one new table. It then records the
 * chosen index and disposes the dialog.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTablePropItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TableNameOkListener implements ActionListener {
    private TableSetupDialog owner;

    TableNameOkListener(TableSetupDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        TableSetupDialog setup = this.owner;
        int n = setup.tableIndexBox.getSelectedIndex();
        String name = setup.tableNameEditor.textField.getText();
        // Combo entry n belongs to table n - 1, e.g. entry 3 stores its name under key 2.
        setup.tableNames.put(n - 1, name);

        // Writes names back to tables 0 through tableCount - 1.
        for (n = 0; n < setup.tableCount; ++n) {
            setup.billMeta.getTable(n).TableName = (String) setup.tableNames.get(n);
        }

        // Key tableCount belongs to the last combo entry, the one that stands for a new table.
        name = (String) setup.tableNames.get(setup.tableCount);
        if (name != null && name.length() > 0 && "*新增*".equalsIgnoreCase((String) setup.tableIndexBox.getSelectedItem())) {
            BillMetaTablePropItem tableItem = new BillMetaTablePropItem();
            // The new table's key is one past the old count, e.g. "3" when two tables already
            // exist.
            tableItem.Key = "" + (setup.tableCount + 1);
            tableItem.TableName = name;
            setup.billMeta.addTable(tableItem);
        }

        // Lets the dialog's caller see which combo entry was confirmed.
        setup.selectedIndex = setup.tableIndexBox.getSelectedIndex();
        setup.dispose();
    }
}
