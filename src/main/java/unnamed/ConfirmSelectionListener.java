/*
 * Confirm handler for BillSelectDialog4 that sets enabled to true, copies the column 0 String of
 * the selected grid row into selectedKey, then disposes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmSelectionListener
  implements ActionListener
{
  private BillSelectDialog4 selectDialog;
  
  ConfirmSelectionListener(BillSelectDialog4 dialog)
  {
    this.selectDialog = dialog;
  }
  
  @Override
  public final void actionPerformed(ActionEvent event)
  {
    this.selectDialog.enabled = true;
    int i;
    // A row index from 1 up to one below the row count is copied; -1 for no selection leaves
    // selectedKey as it was.
    if (((i = this.selectDialog.grid.getSelectedRow()) > 0) && (i < this.selectDialog.grid.getRowCount())) {
      this.selectDialog.selectedKey = ((String)this.selectDialog.grid.getModel().getValueAt(i, 0));
    }
    this.selectDialog.dispose();
  }
}
