/*
 * Closes the owning property dialog as cancelled: it sets the dialog's result flag to false and
 * then disposes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener3 implements ActionListener {
   private PanelPropertyDialog dialog;

   CancelButtonListener3(PanelPropertyDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.result = false;
      this.dialog.dispose();
   }
}
