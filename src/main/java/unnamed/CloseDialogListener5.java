/*
 * Button listener that closes a SlopeAngleDialog as cancelled.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener5 implements ActionListener {
    private SlopeAngleDialog dialog;

    CloseDialogListener5(SlopeAngleDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Cleared before dispose so code reading the dialog afterwards sees a cancel.
        this.dialog.confirmed = false;
        this.dialog.dispose();
    }
}
