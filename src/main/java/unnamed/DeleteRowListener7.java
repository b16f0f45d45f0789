/*
 * Deletes the grid's selected row, has the dialog renumber the remaining rows, and redraws the
 * grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteRowListener7 implements ActionListener {
    private LinkFormulaDialog owner;

    DeleteRowListener7(LinkFormulaDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        int row = this.owner.grid.getSelectedRow();
        // Only rows above 0 are deleted, so row 0 always stays and a negative selection does
        // nothing.
        if(row > 0) {
            this.owner.grid.removeRow(row);
            this.owner.updateRowIndexes();
            this.owner.grid.redraw();
        }
    }
}
