/*
 * Handles one action for its PrintTableContextMenu host. It runs an InsertCellCommand, with 1 as
 * its second argument, through the host's command invoker and then repaints the design pane.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddInsertTypeOneListener
  implements ActionListener
{
  private PrintTableContextMenu host;

  AddInsertTypeOneListener(PrintTableContextMenu host)
  {
    this.host = host;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    CellSelection selection = this.host.table.getSelectedPrintCell();

    // The command runs only when exactly one cell is selected; otherwise nothing happens.
    if (selection.selectedCells.size() == 1)
    {
      InsertCellCommand cmd = new InsertCellCommand(this.host.table, 1);

      this.host.cmdInvoker.execute(cmd);
      this.host.designPane.repaint();
    }
  }
}
