/*
 * Handles the dialog's cancel action: clears the dialog's result, marks it unconfirmed and closes
 * it, so callers read a null result after a cancel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener2 implements ActionListener {
    private IdentifierDialog dialog;

    CancelListener2(IdentifierDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.dialog.result = null;
        this.dialog.confirmed = false;
        this.dialog.dispose();
    }
}
