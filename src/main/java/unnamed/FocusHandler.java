/*
 * Commits the owner PasswordInplaceEditor's value whenever focus is lost, provided its editor
 * field is set; gaining focus does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusHandler
implements FocusListener {
    private PasswordInplaceEditor owner;

    FocusHandler(PasswordInplaceEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void focusGained(FocusEvent e) {
    }

    @Override
    public final void focusLost(FocusEvent e) {
        if (this.owner.editor == null) return;
        this.owner.commitValue();
    }
}
