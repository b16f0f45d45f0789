/*
 * Closes the CopyAddDialog it was built with when its action fires, so nothing is created.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener implements ActionListener {
    private CopyAddDialog dialog;

    DialogCloseListener(CopyAddDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        dialog.dispose();
    }
}
