/*
 * Removes a field row from the EdgeSettingDialog when its action fires; removeFieldRow decides
 * which row.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogInitListener implements ActionListener {
    private EdgeSettingDialog dialog;

    DialogInitListener(EdgeSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.removeFieldRow();
    }
}
