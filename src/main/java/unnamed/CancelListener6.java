/*
 * Cancel button handler: it clears the dialog's result key, marks the dialog unconfirmed and
 * closes it, so callers read a null key.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener6 implements ActionListener {
    private CreateKeyDialog dialog;

    CancelListener6(CreateKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
	public final void actionPerformed(ActionEvent event) {
        this.dialog.resultKey = null;
        this.dialog.confirmed = false;
        this.dialog.dispose();
    }
}
