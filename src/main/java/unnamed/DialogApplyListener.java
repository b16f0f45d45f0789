/*
 * Removes a feedback row from the EdgeSettingDialog when its action fires; removeFeedbackRow
 * decides which row.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogApplyListener implements ActionListener {
    private EdgeSettingDialog dialog;

    DialogApplyListener(EdgeSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.removeFeedbackRow();
    }
}
