/*
 * Button handler that asks the owning LinkFormulaDialog to create a new row, then redraws its grid
 * so the new row shows.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddRowListener4 implements ActionListener {
    private LinkFormulaDialog owner;

    AddRowListener4(LinkFormulaDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        this.owner.createNewRow();
        this.owner.grid.redraw();
    }
}
