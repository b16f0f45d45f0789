/*
 * Handles one action for its PrintTableContextMenu host. It builds a PrintCellMergeCommand on the
 * host's table, runs it through the host's command invoker, then repaints the design pane.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddClearCellListener
  implements ActionListener
{
  private PrintTableContextMenu host;

  AddClearCellListener(PrintTableContextMenu host)
  {
    this.host = host;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    CellSelection selection = this.host.table.getSelectedPrintCell();

    // Any selection size other than exactly one cell, including none, leaves the action a no-op
    // with no repaint.
    if (selection.selectedCells.size() == 1)
    {
      PrintCellMergeCommand cmd = new PrintCellMergeCommand(this.host.table);
      this.host.cmdInvoker.execute(cmd);
      this.host.designPane.repaint();
    }
  }
}
