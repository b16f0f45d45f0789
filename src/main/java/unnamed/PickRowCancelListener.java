/*
 * Cancel handler for the bill selection dialog: it clears the dialog's initialized flag and closes
 * it without touching the selected bill key.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PickRowCancelListener implements ActionListener {
  private BillSelectDialog dialog;

  PickRowCancelListener(final BillSelectDialog dlg) {
    this.dialog = dlg;
  }

  @Override
  public final void actionPerformed(final ActionEvent evt) {
    this.dialog.initialized = false;
    this.dialog.dispose();
  }
}
