/*
 * Moves the selected row of the trigger dialog's grid up one place according to row levels, then
 * renumbers the rows. Rows at index 1 or below do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 规则参数向上移动的按钮监听器
 */
final class RowUpListener implements ActionListener {

    private FieldTriggerDialog owner;

    RowUpListener(final FieldTriggerDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        int row = owner.grid.getSelectedRow();
        {
            if (row - 1 > 0) {
                // When the row above sits deeper, the move is applied to that row's parent, and
                // the parent's index becomes the selection.
                if (owner.grid.getRowLevel(row - 1) > owner.grid.getRowLevel(row)) {
                    int newrow = owner.grid.getParentRowIndex(row - 1);
                    owner.moveRowDown(newrow);
                    owner.grid.setSelectedRow(newrow);
                }
                else if (owner.grid.getRowLevel(row - 1) < owner.grid.getRowLevel(row)) {
                    // When the row above is shallower, a new row is inserted there and filled from
                    // the original. After the insert the original sits at row + 1, and it is then
                    // removed.
                    int newrow = owner.grid.insertRow(row - 1, false);
                    for (int col = 0; col < owner.grid.getModel().getColumnCount(); col++) {
                        Object value = owner.grid.getModel().getValueAt(row + 1, col);
                        owner.grid.setCellValue(newrow, col, value);
                    }
                    owner.grid.removeRow(row + 1);
                    owner.grid.setSelectedRow(newrow);
                    owner.grid.repaint();
                }
                else {
                    owner.moveRowDown(row - 1);
                    owner.grid.setSelectedRow(row - 1);
                }
            }
        }
        owner.renumberRows();
    }
}
