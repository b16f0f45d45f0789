/*
 * Hides the settings dialog without saving; setVisible(false) keeps the dialog alive, so it can be
 * shown again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideDialogListener implements ActionListener
{
    private StatusRecordSettingDialog owner;

    HideDialogListener(final StatusRecordSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        this.owner.setVisible(false);
    }
}
