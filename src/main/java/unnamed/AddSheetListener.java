/*
 * Handles one action for its PrintTableContextMenu host. It always runs a PrintRowsCmd on the
 * host's table through the command invoker and repaints, with no check on the selection.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddSheetListener
  implements ActionListener
{
  private PrintTableContextMenu host;

  AddSheetListener(PrintTableContextMenu host)
  {
    this.host = host;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    PrintRowsCmd cmd = new PrintRowsCmd(this.host.table);
    this.host.cmdInvoker.execute(cmd);
    this.host.designPane.repaint();
  }
}
