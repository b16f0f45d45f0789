/*
 * Calls the owner's moveRowDown with the grid's selected row index, then has the dialog renumber
 * the rows.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveNodeListener implements ActionListener {
    private LinkFormulaDialog owner;

    RemoveNodeListener(LinkFormulaDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        this.owner.moveRowDown(this.owner.grid.getSelectedRow());
        this.owner.updateRowIndexes();
    }
}
