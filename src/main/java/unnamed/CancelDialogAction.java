/*
 * Action listener that clears the enabled flag of a PanelTitlePropDialog and then disposes it;
 * ConfirmDialogAction does the same but sets the flag to true.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelDialogAction implements ActionListener {

    private PanelTitlePropDialog dialog;

    CancelDialogAction(PanelTitlePropDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.dialog.enabled = false;
        this.dialog.dispose();
    }
}
