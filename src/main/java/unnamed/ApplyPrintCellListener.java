/*
 * Opens a SplitColumnsDialog for the design pane's designer when exactly one print cell is
 * selected. No command goes through the invoker and the pane is not repainted here.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyPrintCellListener
  implements ActionListener
{
  private PrintTableContextMenu host;

  ApplyPrintCellListener(PrintTableContextMenu host)
  {
    this.host = host;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    CellSelection selection = this.host.table.getSelectedPrintCell();

    if (selection.selectedCells.size() == 1)
      SplitColumnsDialog.create(this.host.designPane.getDesigner());
  }
}
