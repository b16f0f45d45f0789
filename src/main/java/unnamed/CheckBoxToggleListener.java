/*
 * Keeps the dialog's auto-create status combo enabled exactly while the auto-create checkbox is
 * selected, re-checked on each checkbox action.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * @注释 复选框切换监听器
 */
final class CheckBoxToggleListener implements ActionListener {
    private EdgeSettingDialog dialog;

    CheckBoxToggleListener(EdgeSettingDialog diag) {
        this.dialog = diag;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        this.dialog.autoCreateStatusCombo.setEnabled(this.dialog.autoCreateCheck.isSelected());
    }
}
