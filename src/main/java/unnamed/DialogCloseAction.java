/*
 * Closes the dialog without confirming, setting items to null first so the dialog carries no item
 * result.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseAction implements ActionListener {
    private DropDownItemDialog2 dialog = null;

    DialogCloseAction(DropDownItemDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        dialog.items = null;
        dialog.dispose();
    }
}
