/*
 * Cancel handler: sets the owning dialog's formulaText to null and disposes the dialog, so code
 * reading formulaText afterwards sees no result.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener8 implements ActionListener {
    private LinkFormulaDialog owner;

    CloseDialogListener8(LinkFormulaDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        LinkFormulaDialog thisDialog = this.owner;
    	LinkFormulaDialog thatDialog = this.owner;
    	
        thisDialog.formulaText = null;
        thatDialog.dispose();
    }
}
