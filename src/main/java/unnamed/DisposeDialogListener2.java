/*
 * Closes the table selection dialog without a result: metaTables is set to null before dispose,
 * whereas SelectTablesListener fills it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeDialogListener2
  implements ActionListener
{
  private BillSelectDialog2 dialog;

  DisposeDialogListener2(BillSelectDialog2 dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    this.dialog.metaTables = null;
    this.dialog.dispose();
  }
}
