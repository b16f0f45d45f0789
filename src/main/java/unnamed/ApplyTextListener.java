/*
 * Stores the text pane's contents in the owning dialog's text field when the apply action fires,
 * then disposes the dialog, so the value is set before the dialog closes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyTextListener implements ActionListener {
    private TextConfirmDialog owner;

    ApplyTextListener(TextConfirmDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        TextConfirmDialog dialog = this.owner;
        String text = this.owner.textPane.getText();
        dialog.text = text;
        this.owner.dispose();
    }
}
