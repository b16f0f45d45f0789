package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saves and exits: marks the dialog confirmed so the caller reads getSelectedFont, and closes it.
 */
final class ConfirmDialogListener3 implements ActionListener {
    private FontChooserDialog3 dialog;

    ConfirmDialogListener3(FontChooserDialog3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.confirmed = true;
        dialog.dispose();
    }
}
