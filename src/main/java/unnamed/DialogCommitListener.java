/*
 * Hides the print preview dialog first and then prints through its toolbar, so the preview is
 * already hidden while printing runs.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCommitListener
    implements ActionListener
{

    public final void actionPerformed(ActionEvent e)
    {
        dialog.setVisible(false);
        dialog.toolBar.print();
    }

    DialogCommitListener(PrintPreviewDialog dialog)
    {
        this.dialog = dialog;
    }

    private PrintPreviewDialog dialog;
}
