/*
 * Disposes the CellColorDialog given at construction whenever its action fires, without reading
 * any chosen colors from it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelDialogListener6 implements ActionListener {
    private CellColorDialog dialog;

    CancelDialogListener6(CellColorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.dispose();
    }
}
