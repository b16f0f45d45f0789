/*
 * Handles one action for its PrintTableContextMenu host. It builds a CellMergeCmd on the host's
 * table, runs it through the host's command invoker, then repaints the design pane.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddDeleteCellListener
  implements ActionListener
{
  private PrintTableContextMenu host;

  AddDeleteCellListener(PrintTableContextMenu host)
  {
    this.host = host;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    CellSelection selection = this.host.table.getSelectedPrintCell();

    // Nothing runs unless exactly one cell is selected, so an empty or multi-cell selection is
    // ignored.
    if (selection.selectedCells.size() == 1)
    {
      CellMergeCmd cmd = new CellMergeCmd(this.host.table);

      this.host.cmdInvoker.execute(cmd);
      this.host.designPane.repaint();
    }
  }
}
