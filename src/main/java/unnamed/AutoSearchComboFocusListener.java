/*
 * Commits the wrapped auto-search combo's selection whenever it loses focus, then hides its popup
 * if that popup is still showing; gaining focus does nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.autocombo.AutoSearchComboUI;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class AutoSearchComboFocusListener implements FocusListener {
    private AutoSearchComboUI combo;

    public AutoSearchComboFocusListener(AutoSearchComboUI autoSearchComboUI) {
        this.combo = autoSearchComboUI;
    }

    @Override
    public final void focusGained(FocusEvent event) {
    }

    @Override
    public final void focusLost(FocusEvent event) {
        event.getOppositeComponent();
        AutoSearchComboUI.doApplySelection(this.combo);
        if (AutoSearchComboUI.isPopupVisibleOf(this.combo)) {
            this.combo.hidePopupIfVisible(false);
        }

    }
}
