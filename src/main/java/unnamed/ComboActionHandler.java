/*
 * Clears the filter on the model that AutoSearchComboUI.getModelOf returns for the held UI on each
 * action, then toggles that UI's popup.
 */
package unnamed;

import com.vellelia.myerp.billform.autocombo.AutoSearchComboUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ComboActionHandler implements ActionListener {
    private AutoSearchComboUI ui;

    private ComboActionHandler(AutoSearchComboUI ui) {
        this.ui = ui;
    }

    /**
     * The byte argument is ignored; this constructor only stores the UI.
     */
    public ComboActionHandler(AutoSearchComboUI ui, byte marker) {
        this(ui);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The filter is cleared before the toggle, so the popup is toggled with the filter already
        // reset.
        AutoSearchComboUI.getModelOf(this.ui).clearFilter();
        this.ui.togglePopup();
    }
}
