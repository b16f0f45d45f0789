package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Leaving the date editor commits the shown date to the unit listener, while the editor is still
 * attached.
 */
final class DateFocusLostListener implements FocusListener {
    private DateInplaceComponent owner;

    DateFocusLostListener(DateInplaceComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void focusGained(FocusEvent e) {
    }

    @Override
    public final void focusLost(FocusEvent e) {
        if (this.owner.editor != null) {
            this.owner.notifyDataChanged();
        }
    }
}
