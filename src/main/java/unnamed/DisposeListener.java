/*
 * Closes the font chooser dialog it was given when its action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeListener implements ActionListener {
  private FontChooserDialog4 dialog = null;

  DisposeListener(FontChooserDialog4 dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent ae) {
    this.dialog.dispose();
  }
}
