/*
 * Handles one action for its PrintTableContextMenu host. It runs a PrintRowInsertCmd with argument
 * 2 through the host's command invoker, then repaints the design pane.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddTypeTwoCellListener
  implements ActionListener
{
  private PrintTableContextMenu host;

  AddTypeTwoCellListener(PrintTableContextMenu host)
  {
    this.host = host;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    CellSelection selection = this.host.table.getSelectedPrintCell();
    // The check is on merged row indexes rather than selected cells, so the selection must span
    // exactly one such row.
    if (selection.getMergedRowIndexes().size() == 1)
    {
      PrintRowInsertCmd cmd = new PrintRowInsertCmd(this.host.table, 2);
      this.host.cmdInvoker.execute(cmd);
      this.host.designPane.repaint();
    }
  }
}
