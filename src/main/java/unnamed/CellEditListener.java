/*
 * Responds to an action by marking the owning report panel as editing, enabling column 2 of the
 * grid's selected row and starting an edit in that cell.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CellEditListener implements ActionListener
{
    private RenamePopupListener owner;

    CellEditListener(final RenamePopupListener renamePopupListener) {
        this.owner = renamePopupListener;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final ReportManagerPanel report = this.owner.owner;
        report.editing = true;
        final int row;
        report.grid.setCellEnabled(row = report.grid.getSelectedRow(), 2, true);
        report.grid.editCellAt(row, 2);
    }
}
