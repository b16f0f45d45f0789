/*
 * Cancel handler for BillSelectDialog4 that sets the dialog's enabled flag to false and disposes
 * the dialog, leaving selectedKey untouched.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelDialogListener
  implements ActionListener
{
  private BillSelectDialog4 selectDialog;
  
  CancelDialogListener(BillSelectDialog4 dialog)
  {
    this.selectDialog = dialog;
  }
  
  @Override
  public final void actionPerformed(ActionEvent event)
  {
    this.selectDialog.enabled = false;
    this.selectDialog.dispose();
  }
}
