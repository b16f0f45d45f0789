/*
 * Hides the import dialog on action without disposing it, so the same dialog can be shown again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogHideListener2 implements ActionListener {
   private DefaultConfigImportDialog dialog;

   DialogHideListener2(DefaultConfigImportDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.dialog.setVisible(false);
   }
}
