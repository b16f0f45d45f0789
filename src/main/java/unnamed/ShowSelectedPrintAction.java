/*
 * Toolbar action that opens the split columns dialog for the designer when the managed table
 * exists and exactly one print cell is selected.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ShowSelectedPrintAction implements ActionListener
{
    private JToolBarTableManage manage;
    
    public ShowSelectedPrintAction(final JToolBarTableManage manage) {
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
            SplitColumnsDialog.create(this.manage.designPane.getDesigner());
        }
    }
}
