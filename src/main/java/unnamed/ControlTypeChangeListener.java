/*
 * Reacts to a change in the dialog's control type combo. Grid types disable the identifier and
 * name fields, every other type re-enables them, and the dialog then repaints.
 */
package unnamed;

import com.vellelia.myerp.common.EControlType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ControlTypeChangeListener implements ActionListener {
    private ControlPropertyDialog dialog;

    @Override
    public final void actionPerformed(ActionEvent event) {
        ControlPropertyDialog dialog = this.dialog;
        KeyedValue selected;
        // A null selection leaves the fields as they are; combo items must be KeyedValue entries
        // whose data is an EControlType.
        if ((selected = (KeyedValue)dialog.typeCombo.getSelectedItem()) != null) {
            EControlType controlType;
            // A grid needs no field identifier or name
            if ((controlType = (EControlType)selected.data) == EControlType.etGRID) {
                dialog.idField.setEnabled(false);
                dialog.nameField.setEnabled(false);
            } else {
                dialog.idField.setEnabled(true);
                dialog.nameField.setEnabled(true);
            }

            dialog.repaint();
        }

    }

    ControlTypeChangeListener(ControlPropertyDialog dialog) {
        this.dialog = dialog;
    }
}
