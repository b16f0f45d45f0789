/*
 * A table in which only column 0 is editable, for every row.
 */
package unnamed;

import javax.swing.JTable;

final class FirstColumnEditableTable4
        extends JTable {
    FirstColumnEditableTable4(BatchCreateStep1Dialog batchCreateStep1Dialog) {
    }

    public final boolean isCellEditable(int row, int column) {
        if (column == 0) {
            return true;
        }
        return false;
    }
}
