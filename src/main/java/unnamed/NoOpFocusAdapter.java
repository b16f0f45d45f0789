/*
 * Focus adapter that ignores both focus events; the ComboBoxEditorWrapper passed to it is not
 * kept.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class NoOpFocusAdapter
extends FocusAdapter {
    NoOpFocusAdapter(ComboBoxEditorWrapper owner) {
    }

    @Override
    public final void focusLost(FocusEvent focusEvent) {
    }

    @Override
    public final void focusGained(FocusEvent focusEvent) {
    }
}
