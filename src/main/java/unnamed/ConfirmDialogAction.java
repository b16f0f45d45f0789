/*
 * Action listener that sets the enabled flag of a PanelTitlePropDialog to true and disposes it;
 * CancelDialogAction is the counterpart that sets the flag to false.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmDialogAction implements ActionListener {

    private PanelTitlePropDialog dialog;

    ConfirmDialogAction(PanelTitlePropDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.dialog.enabled = true;
        this.dialog.dispose();
    }
}
