/*
 * Keeps the wizard's controls in step with its type combo box whenever the selection changes.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ComboStateListener2 implements ItemListener {
    private BillFormWizardPane panel = null;

    ComboStateListener2(BillFormWizardPane panel) {
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        BillFormWizardPane pane = this.panel;
        if (pane.typeComboBox.getSelectedIndex() == 1) {
            pane.withoutViewCheckBox.setEnabled(true);
        } else {
            // Any type other than index 1 disables the without-view box and also clears it, so no
            // stale tick remains.
            pane.withoutViewCheckBox.setEnabled(false);
            pane.withoutViewCheckBox.setSelected(false);
        }

        // Only index 2 shows the SQL hint and the SQL field.
        boolean selected = (pane.typeComboBox.getSelectedIndex() == 2);
        pane.sqlHintLabel.setVisible(selected);
        pane.sqlTextField.setVisible(selected);
    }
}
