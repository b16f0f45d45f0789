/*
 * Confirms the field selection dialog: it marks it confirmed, copies the list's selected value
 * into result before disposing it, then closes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that confirms the selection in a field selection dialog.
 */
final class DialogConfirmListener implements ActionListener {
    private FieldSelectDialog owner;

    DialogConfirmListener(FieldSelectDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.owner.confirmed = true;
        this.owner.result = this.owner.fieldList.comboUi.getSelectedValue();
        this.owner.dispose();
    }
}
