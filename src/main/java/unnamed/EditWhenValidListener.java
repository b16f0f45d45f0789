/*
 * Handles one action for its PrintTableContextMenu host. A CellMergeEditor is built only to ask
 * canMerge; when that is true, a MergeCellsCommand runs through the invoker and the design pane
 * repaints.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditWhenValidListener
  implements ActionListener
{
  private PrintTableContextMenu host;

  EditWhenValidListener(PrintTableContextMenu host)
  {
    this.host = host;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    CellMergeEditor editor = new CellMergeEditor(this.host.table);

    if (editor.canMerge())
    {
      MergeCellsCommand cmd = new MergeCellsCommand(this.host.table);
      this.host.cmdInvoker.execute(cmd);
      this.host.designPane.repaint();
    }
  }
}
