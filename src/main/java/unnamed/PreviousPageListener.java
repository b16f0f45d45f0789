/*
 * Moves the print preview back one page, then writes the page field from the view's page index and
 * page count, joined by a slash.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

final class PreviousPageListener
    implements ActionListener
{

    public final void actionPerformed(ActionEvent e)
    {
        this.dialog.pageView.movePage(-1);
        // The text is read after movePage, so it uses the index that call left.
        this.pageLabel.setText((this.dialog.pageView.pageIndex - 1) + "/"
            + this.dialog.pageView.pageBook.getNumberOfPages());
    }

    PreviousPageListener(PrintPreviewDialog dialog,JTextField pageLabel)
    {
        this.dialog = dialog;
        this.pageLabel=pageLabel;
    }

    private PrintPreviewDialog dialog;
    private JTextField pageLabel;
}
