/*
 * Advances the print preview one page, then writes the page field as one-based page index over
 * page count; for example, index 2 of 5 shows "3/5".
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

final class NextPageListener
    implements ActionListener
{

    public final void actionPerformed(ActionEvent e)
    {
        this.dialog.pageView.movePage(1);
        // The text is read after movePage, so it shows the index that call left.
        this.pageLabel.setText((this.dialog.pageView.pageIndex + 1) + "/"
            + this.dialog.pageView.pageBook.getNumberOfPages());
    }

    NextPageListener(PrintPreviewDialog dialog,JTextField pageLabel)
    {
        this.dialog = dialog;
        this.pageLabel=pageLabel;
    }

    private PrintPreviewDialog dialog;
    private JTextField pageLabel;
}
