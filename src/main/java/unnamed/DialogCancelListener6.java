package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCancelListener6 implements ActionListener {
    private ControlPropertyDialog dialog;

    @Override
    public final void actionPerformed(ActionEvent event) {
        ControlPropertyDialog dialog = this.dialog;
        // Cleared before dispose, so a caller that reads confirmed after the dialog closes sees a
        // cancel.
        dialog.confirmed = false;
        dialog.dispose();
    }

    DialogCancelListener6(ControlPropertyDialog dialog) {
        this.dialog = dialog;
    }
}
