package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Registered on the combo's text editor like the wrapper editor's adapter; the leave listener
 * given to the editor does the work, so gaining or losing focus does nothing here.
 */
final class FocusHandler3
extends FocusAdapter {
    FocusHandler3(ComboTextEditor owner) {
    }

    @Override
    public final void focusLost(FocusEvent focusEvent) {
    }

    @Override
    public final void focusGained(FocusEvent focusEvent) {
    }
}
