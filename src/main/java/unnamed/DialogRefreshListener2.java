/*
 * Adds a feedback row to the EdgeSettingDialog when its action fires; addFeedbackRow decides the
 * row's content.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogRefreshListener2 implements ActionListener {
    private EdgeSettingDialog dialog;

    DialogRefreshListener2(EdgeSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.addFeedbackRow();
    }
}
