/*
 * Button handler that removes the grid's selected row, has the dialog renumber the remaining rows,
 * then redraws the grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteRowListener6 implements ActionListener {

    private LinkFormulaDialog2 owner;

    DeleteRowListener6(LinkFormulaDialog2 dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        int currentRow = this.owner.grid.getSelectedRow();
        // Only indexes above 0 are removed, so row 0 and a negative index are left alone.
        if (currentRow > 0) {
            this.owner.grid.removeRow(currentRow);
            this.owner.renumberRows();
            this.owner.grid.redraw();
        }
    }
}
