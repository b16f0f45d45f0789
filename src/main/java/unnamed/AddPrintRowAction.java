/*
 * Toolbar handler that inserts into the print table when exactly one print cell is selected. It
 * passes 1 to InsertCellCommand, where AddPrintColumnAction passes 2.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class AddPrintRowAction implements ActionListener {
  private JToolBarTableManage tableManager;
  public AddPrintRowAction(JToolBarTableManage tableManager) {
    this.tableManager = tableManager;
  }
  @Override
  public final void actionPerformed(final ActionEvent e) {
    if (tableManager.table != null) { 
      CellSelection selectCells = tableManager.table.getSelectedPrintCell();
      // An empty or multi-cell selection is ignored.
      if (selectCells.selectedCells.size() == 1) {
        InsertCellCommand cmd = new InsertCellCommand(tableManager.table, 1);
        tableManager.cmdInvoker.execute(cmd);
        tableManager.designPane.repaint();        
      }
    }
  }
}
