/*
 * Toolbar action that, when the managed table exists and exactly one print cell is selected, runs
 * a CellMergeCmd through the shared command invoker, so it can be undone, and then repaints the
 * design pane.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class NewPrintCellAction implements ActionListener
{
    private JToolBarTableManage manage;
    
    public NewPrintCellAction(final JToolBarTableManage manage) {
        this.manage = manage;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent e) {
        if (this.manage.table != null) {
            final CellSelection selectedPrintCell;
            // Any selection size other than one, including an empty selection, makes the click do
            // nothing.
            if ((selectedPrintCell = this.manage.table.getSelectedPrintCell()).selectedCells.size() != 1) {
                return;
            }
            final CellMergeCmd cellMergeCmd = new CellMergeCmd(this.manage.table);
            this.manage.cmdInvoker.execute(cellMergeCmd);
            this.manage.designPane.repaint();
        }
    }
}
