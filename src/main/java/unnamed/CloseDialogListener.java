package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel: closes the dialog without applying the edited text.
 */
final class CloseDialogListener implements ActionListener {
    private TextConfirmDialog dialog = null;

    CloseDialogListener(TextConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.dispose();
    }
}
