/*
 * Action listener that disposes a CellBorderDialog without reading any of its fields, unlike
 * ConfirmAction, which parses and applies the border values first.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseWindowAction implements ActionListener {

    private CellBorderDialog dialog;

    CloseWindowAction(CellBorderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.dialog.dispose();
    }
}
