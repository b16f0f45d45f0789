/*
 * Focus handler for a dictionary combo UI. It forwards each event to the UI's own focusListener
 * when one is set, and on focus gain it selects all editor text unless suppressSelectAll is set.
 * On focus loss it commits edited text and closes an open popup before forwarding.
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicComboUI;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class ComboFocusListener implements FocusListener
{
    private DicComboUI ui;

    public ComboFocusListener(final DicComboUI comboUI) {
        this.ui = comboUI;
    }

    @Override
    public final void focusGained(final FocusEvent focusEvent) {
        if (this.ui.focusListener != null) {
            this.ui.focusListener.focusGained(focusEvent);
        }
        if (!this.ui.suppressSelectAll && focusEvent.getComponent() == this.ui.editor) {
            this.ui.editor.selectAll();
        }
    }

    @Override
    public final void focusLost(final FocusEvent focusEvent) {
        // The commit runs before the forward, so the outer listener already sees the committed
        // value.
        if (this.ui.editor.isTextChanged()) {
            this.ui.commitText(true, true);
        }
        if (this.ui.isPopupVisible()) {
            this.ui.showPopup(false);
        }
        if (this.ui.focusListener != null) {
            this.ui.focusListener.focusLost(focusEvent);
        }
    }
}
