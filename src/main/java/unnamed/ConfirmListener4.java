/*
 * Confirms the EdgeSettingDialog: for an editable dialog it commits pending grid edits, checks the
 * field rows and runs validation, then applies edge and feedback settings. The dialog is disposed
 * afterwards, or straight away when it is not editable.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ConfirmListener4 implements ActionListener {
    private EdgeSettingDialog dialog;

    ConfirmListener4(EdgeSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (this.dialog.editable) {
            this.dialog.fieldGrid.endEditing();
            this.dialog.feedbackGrid.endEditing();
            // A field grid with one row or none is rejected with an error message, and the dialog
            // stays open.
            if (this.dialog.fieldGrid.getRowCount() <= 1) {
                JOptionPane.showMessageDialog(this.dialog.fieldGrid
                        .toHostComponent(), "未设置下推字段！", "提示信息", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (!this.dialog.validateSettings()) {
                return;
            }

            this.dialog.applyEdgeSettings();
            this.dialog.applyFeedbackSettings();
        }

        this.dialog.dispose();
    }
}
