package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Exits without saving: closes the dialog unconfirmed.
 */
final class CancelDialogListener5 implements ActionListener {
    private FontChooserDialog3 dialog;

    CancelDialogListener5(FontChooserDialog3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.confirmed = false;
        dialog.dispose();
    }
}
