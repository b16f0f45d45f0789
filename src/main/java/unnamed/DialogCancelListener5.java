/*
 * Cancel handler for the panel properties dialog: it marks the dialog as not confirmed and closes
 * it, leaving the other results unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCancelListener5 implements ActionListener {
  private PanelPropertiesDialog dialog;

  DialogCancelListener5(final PanelPropertiesDialog dllg) {
    this.dialog = dllg;
  }

  @Override
  public final void actionPerformed(final ActionEvent evt) {
    this.dialog.confirmed = false;
    this.dialog.dispose();
  }
}
