/*
 * OK button handler that accepts the typed key only when it is non-empty and not already present,
 * then marks the dialog confirmed and closes it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class IdentifierOkListener2 implements ActionListener {
    private CreateKeyDialog dialog;

    IdentifierOkListener2(CreateKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
	public final void actionPerformed(ActionEvent event) {
        dialog.resultKey = dialog.keyField.getText();
        // The duplicate check uses the key joined by a comma to the reference item's text, for
        // example "A1,Sales".
        dialog.initialKey = dialog.resultKey + "," + dialog.referenceItem.getText();
        // Empty input and a duplicate both show a message and leave the dialog open for another
        // try.
        if (dialog.resultKey.isEmpty()) {
            JOptionPane.showMessageDialog(dialog, "标识不能为空!");
            return;
        }
        
        if (dialog.referenceItem.hasInput(dialog.initialKey)) {
            JOptionPane.showMessageDialog(dialog, "标识重复，请重新输入!");
        } else {
            dialog.confirmed = true;
            dialog.dispose();
        }
    }
}
