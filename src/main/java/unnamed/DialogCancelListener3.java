/*
 * Cancels the field selection dialog: it clears the owner's confirmed flag and disposes the dialog
 * without touching the owner's result.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that cancels a field selection dialog.
 */
final class DialogCancelListener3 implements ActionListener {
    private FieldSelectDialog owner;

    DialogCancelListener3(FieldSelectDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.owner.confirmed = false;
        this.owner.dispose();
    }
}
