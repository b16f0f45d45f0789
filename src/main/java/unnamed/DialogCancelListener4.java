/*
 * Cancel handler for a dictionary property dialog: it marks the dialog not confirmed and disposes
 * it, leaving dictSource and filterCondition unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCancelListener4
  implements ActionListener
{
  private DictPropertyDialog dialog;

  DialogCancelListener4(DictPropertyDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    this.dialog.confirmed = false;
    this.dialog.dispose();
  }
}
