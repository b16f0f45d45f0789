/*
 * Removes the selected row of the trigger dialog's grid, then renumbers and redraws it. Any index
 * below 1 is ignored, so row 0 is never removed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 规则参数的删除按钮监听器
 */
final class RowDeleteListener2 implements ActionListener {

    private FieldTriggerDialog owner;

    RowDeleteListener2(final FieldTriggerDialog owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        final int row;
        if ((row = owner.grid.getSelectedRow()) > 0) {
            owner.grid.removeRow(row);
            owner.renumberRows();
            owner.grid.redraw();
        }
    }
}
