/*
 * Commits the status field key typed in the settings dialog. If the text differs from the form's
 * value, it records an undo operation with both values, stores the new text and pushes the
 * operation onto the form's history. The dialog is hidden in either case.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// 确认输入的文本，文本有变化时记录撤销操作
final class TextCommitListener implements ActionListener {
    
    private SaveFieldSettingsDialog dialog;

    TextCommitListener(SaveFieldSettingsDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        String oldValue = this.dialog.formObject.statusFieldKey;
        String newValue = this.dialog.fieldText.getText();
        // Unchanged text adds no history entry.
        if (!oldValue.equals(newValue)) {
            TextUndoOperation undoOperation = new TextUndoOperation(this.dialog);
            undoOperation.oldValue = oldValue;
            undoOperation.newValue = newValue;
            this.dialog.formObject.statusFieldKey = this.dialog.fieldText.getText();
            this.dialog.formObject.pushHistory(undoOperation);
        }

        this.dialog.setVisible(false);
    }
}
