/*
 * Cancels the table setup dialog: selectedIndex -1 tells the caller nothing was chosen, and the
 * dialog is then disposed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TableNameCancelListener implements ActionListener {
    private TableSetupDialog owner;

    TableNameCancelListener(TableSetupDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        TableSetupDialog dialog = this.owner;
        dialog.selectedIndex = -1;
        dialog.dispose();
    }
}
