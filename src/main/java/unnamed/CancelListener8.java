/*
 * Closes the EdgeSettingDialog by disposing it when its action fires, without applying any
 * settings.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener8 implements ActionListener {
    private EdgeSettingDialog dialog;

    CancelListener8(EdgeSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.dispose();
    }
}
