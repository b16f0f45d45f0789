/*
 * Button handler that asks the owning dialog to append a new row, then redraws the dialog's grid
 * so the new row appears.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddRowListener3 implements ActionListener {

    private LinkFormulaDialog2 owner;

    AddRowListener3(LinkFormulaDialog2 dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
    	this.owner.createNewRow();
        this.owner.grid.redraw();
    }
}
