/*
 * OK handler for a dictionary property dialog. It marks the dialog confirmed, copies the source
 * and filter field texts into the dialog's fields, then disposes it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmEditListener
  implements ActionListener
{
  private DictPropertyDialog dialog;

  ConfirmEditListener(DictPropertyDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    this.dialog.confirmed = true;
    this.dialog.dictSource = this.dialog.dictSourceField.getText();
    this.dialog.filterCondition = this.dialog.filterField.getText();
    this.dialog.dispose();
  }
}
