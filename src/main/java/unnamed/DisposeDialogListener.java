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
     * @param arg0 the arg0
     */
    DisposeDialogListener(final ProcessSelectDialog arg0) {
        this.dialog = arg0;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(final ActionEvent arg0) {
        // -1 is set before dispose so code reading selectedRow after the dialog closes sees a
        // cancel.
        this.dialog.selectedRow = -1;
        this.dialog.dispose();
    }
}
