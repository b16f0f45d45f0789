/*
 * Moves the field grid's selected row up through the dialog's moveRowUp, passing 0 and the
 * selected row index.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RowSelectListener implements ActionListener {
    private EdgeSettingDialog dialog;

    RowSelectListener(EdgeSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.moveRowUp(0, this.dialog.fieldGrid.getSelectedRow());
    }
}
