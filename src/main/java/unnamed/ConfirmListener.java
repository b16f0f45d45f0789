/*
 * Validates the identifier typed into the dialog on confirm. It builds the pending name from the
 * name field, adding the target text in mode 2, and rejects an empty or already-used name with a
 * message. Otherwise it marks the dialog confirmed and closes it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ConfirmListener implements ActionListener {
    private IdentifierDialog dialog;

    ConfirmListener(IdentifierDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        IdentifierDialog dialog = this.dialog;
        dialog.result = dialog.nameField.getText();
        // Mode 1 checks the bare name. Mode 2 checks "name,targetText", so name "A" with target
        // text "T" gives "A,T". Any other mode leaves pendingName as it was.
        if (dialog.mode == 1) {
            dialog.pendingName = dialog.result;
        } else if (dialog.mode == 2) {
            dialog.pendingName = dialog.result + "," + dialog.target.getText();
        }

        // The empty check uses result, not pendingName, so in mode 2 an empty name is rejected
        // even though the combined string is not empty.
        if (dialog.result.isEmpty()) {
            JOptionPane.showMessageDialog(dialog, "标识不能为空!");
        } else if (dialog.target.hasInput(dialog.pendingName)) {
            JOptionPane.showMessageDialog(dialog, "标识重复，请重新输入!");
        } else {
            dialog.confirmed = true;
            dialog.dispose();
        }
    }
}
