package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddInsertTypeTwoListener
  implements ActionListener
{
  private PrintTableContextMenu host;

  AddInsertTypeTwoListener(PrintTableContextMenu paramPrintTableContextMenu)
  {
    this.host = paramPrintTableContextMenu;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    CellSelection cellselection = this.host.table.getSelectedPrintCell();

    // Runs only when exactly one cell is selected. Otherwise nothing happens.
    if (cellselection.selectedCells.size() == 1)
    {
      // Argument 2 is what sets this apart from AddInsertTypeOneListener, which passes 1.
      InsertCellCommand cmd = new InsertCellCommand(this.host.table, 2);

      this.host.cmdInvoker.execute(cmd);
      this.host.designPane.repaint();
    }
  }
}
