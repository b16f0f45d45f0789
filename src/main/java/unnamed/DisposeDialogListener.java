/*
 * Cancels a ProcessSelectDialog by marking that no row was chosen and then closing it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 关闭对话框.
 */
final class DisposeDialogListener implements ActionListener {

    /** The dialog. */
    private ProcessSelectDialog dialog;

    /**
     * Close listener.
     *
     * @param dialog the dialog
     */
    DisposeDialogListener(final ProcessSelectDialog dialog) {
        this.dialog = dialog;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(final ActionEvent e) {
        // The -1 is stored before dispose, so anything reading selectedRow once the dialog has
        // closed sees that no row was chosen.
        this.dialog.selectedRow = -1;
        this.dialog.dispose();
    }
}
