/*
 * Toolbar action that opens the cell color dialog for the designer when the managed table exists
 * and has at least one selected print cell.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ProcessSelectedCellsAction implements ActionListener
{
    private JToolBarTableManage manage;
    
    public ProcessSelectedCellsAction(final JToolBarTableManage manage) {
        this.manage = manage;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent e) {
        if (this.manage.table != null) {
            final CellSelection selectedPrintCell;
            // An empty selection returns early, so the dialog never opens without cells to act on.
            if ((selectedPrintCell = this.manage.table.getSelectedPrintCell()).selectedCells.size() == 0) {
                return;
            }
            CellColorDialog.create(this.manage.designPane.getDesigner());
        }
    }
}
