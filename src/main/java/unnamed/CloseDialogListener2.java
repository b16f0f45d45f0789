/*
 * Action listener that closes the settings dialog it was given by disposing it, without saving
 * anything.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener2 implements ActionListener {
    private ConfigSettingsDialog dialog = null;

    CloseDialogListener2(ConfigSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.dispose();
    }
}
