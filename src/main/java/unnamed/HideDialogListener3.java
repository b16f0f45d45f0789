/*
 * Hides the settings dialog when its action fires, without disposing of it, so the dialog and its
 * state stay available.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideDialogListener3 implements ActionListener {
   private SaveFieldSettingsDialog dialog;

   HideDialogListener3(SaveFieldSettingsDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.setVisible(false);
   }
}
