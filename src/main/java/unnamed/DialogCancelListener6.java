/*
 * Cancel button handler: clears the dialog's confirmed flag, then disposes the dialog, so code
 * reading confirmed afterwards sees a rejected edit.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCancelListener6 implements ActionListener {
    private ControlPropertyDialog dialog;

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.confirmed = false;
        this.dialog.dispose();
    }

    DialogCancelListener6(ControlPropertyDialog dialog) {
        this.dialog = dialog;
    }
}
