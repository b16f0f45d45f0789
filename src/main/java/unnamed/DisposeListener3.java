/*
 * Disposes the tab property dialog on action, without applying the edits or setting its applied
 * flag.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeListener3 implements ActionListener {
   private TabPropertyDialog dialog;

   DisposeListener3(TabPropertyDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.dispose();
   }
}
