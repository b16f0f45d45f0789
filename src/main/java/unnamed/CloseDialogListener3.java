/*
 * Hides the print preview dialog when its action fires; setVisible(false) hides the dialog without
 * disposing it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener3 implements ActionListener
{

    public final void actionPerformed(ActionEvent e)
    {
        this.dialog.setVisible(false);
    }

    CloseDialogListener3(PrintPreviewDialog dialog)
    {
        this.dialog = dialog;
    }

    private PrintPreviewDialog dialog;
}
