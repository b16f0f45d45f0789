/*
 * A table whose cells are editable only in column 0; the dialog passed to the constructor is
 * ignored.
 */
package unnamed;

import javax.swing.JTable;

final class CellEditTable extends JTable {

    CellEditTable(ShapePropertyDialog bf) {
        super();
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        if (column == 0) {
            return true;
        } else {
            return false;
        }
    }

}
